/*
 * Static string checks: whether text contains an ASCII letter, whether an account looks like a
 * phone number or an email address, and how many characters follow the decimal point. Only
 * isValidAccount guards against null. The other methods throw on null input.
 */
package com.belveria.wallet.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * 验证是否包含字母
     *
     * @param word
     */
    public static boolean containsLetter(String word) {
        String regex = ".*[a-zA-Z]+.*";
        // matches() must cover the whole string, hence the leading and trailing .*.
        Matcher m = Pattern.compile(regex).matcher(word);
        return m.matches();
    }

    /**
     * 验证是否为有效的登录名 和 用户名
     * 规则 ： 手机号为  1[1234567890]\\d{9}
     * 邮箱地址为  ^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$"
     *
     * @param account 输入的邮箱地址或手机号
     */
    public static boolean isValidAccount(String account) {
        boolean flag = false;
        if (TextUtils.isEmpty(account)) {
            return flag;
        }
        // 先匹配11位数字手机号
        String regex1 = "[1][1234567890]\\d{9}";
        // String.matches anchors the whole input, so this accepts exactly 11 digits starting with
        // 1, such as "13800000000". Anything else falls through to the email pattern, which
        // accepts an address like "a.b@x-y.com".
        if (account.matches(regex1)) {
            flag = true;
        } else { // 再匹配邮箱
            String regex2 = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
            if (account.matches(regex2)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断输入字符串是否超过8位小数
     */
    public static boolean hasMoreThanEightDecimals(String str) {
        // Counts every character after the first dot. For "1.123456789" the length is 11 and
        // indexOf is 1, so 11 - 2 = 9 > 8 gives true. A string without a dot returns false.
        return str.contains(".") && str.length() - (str.indexOf(".") + 1) > 8;
    }

    /**
     * 判断输入字符串是否超过6位小数
     */
    public static boolean hasMoreThanSixDecimals(String str) {
        return str.contains(".") && str.length() - (str.indexOf(".") + 1) > 6;
    }

    /**
     * 判断输入字符串是否超过2位小数
     */
    public static boolean hasMoreThanTwoDecimals(String str) {
        return str.contains(".") && str.length() - (str.indexOf(".") + 1) > 2;
    }

}
