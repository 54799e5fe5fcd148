/*
 * Decides whether a password mixes at least three of four ASCII character classes: uppercase,
 * lowercase, digit and punctuation. isLegal only delegates to that check.
 */
package com.belveria.wallet.utils;

public class PasswordUtil {


    /**
     * 强密码：大写字母、小写字母、数字、符号中至少包含 3 种。
     */
    public static boolean isPasswordComplex(String password) {

        if (null == password || password.length() == 0) {
            return false;
        }

        int upper = 0;// 大写字母
        int lower = 0;// 小写字母
        int dn = 0;// 数字
        int de = 0;// 特殊字符

        char[] ch = password.toCharArray();

        // Each class counter is held at 1 by its == 0 guard, so the sum counts distinct classes,
        // and the loop returns true as soon as it reaches three. For example, "abc123!" returns at
        // '!', while "abc123" ends with a sum of 2 and returns false.
        for (int i = 0; i < ch.length; i++) {
            if (upper == 0 && ch[i] >= 'A' && ch[i] <= 'Z') {
                upper++;
            }

            if (lower == 0 && ch[i] >= 'a' && ch[i] <= 'z') {
                lower++;
            }

            if (dn == 0 && ch[i] >= '0' && ch[i] <= '9') {
                dn++;
            }

            // These four ranges are the printable ASCII punctuation. Space and non-ASCII
            // characters count toward no class.
            if (de == 0 && ((ch[i] >= '!' && ch[i] <= '/') || (ch[i] >= ':' && ch[i] <= '@') || (ch[i] >= '[' && ch[i] <= '`') || (ch[i] >= '{' && ch[i] <= '~'))) {
                de++;
            }

            if (upper + lower + dn + de >= 3) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLegal(String password) {
        return isPasswordComplex(password);
    }

}
