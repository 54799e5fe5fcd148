/*
 * Limits money input to unsigned digits with one decimal point and at most decimalDigits places,
 * two by default. The DigitsKeyListener base filters characters first. The override then adds a
 * leading zero before a starting point, rejects digits after a lone 0, and counts the decimal
 * places the edit would produce.
 */
package com.belveria.wallet.widget.image;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * 输入类型为金额(默认小数点后两位)
 */

public class MoneyValueFilter extends DigitsKeyListener {
    private static final String TAG = "MoneyValueFilter";
    private int decimalDigits = 2;


    public MoneyValueFilter() {
        // The arguments mean no sign and a decimal point allowed.
        super(false, true);
    }


    public MoneyValueFilter setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;
        //如果长度等于0，则不需要
        if (len == 0) {
            return source;
        }
        //如果起始位置为 . ，左边补零
        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }
        //已输入0时只允许接小数点
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }

        int dlen = dest.length();
        int decIndex = 0;

        int i = 0;
        // Only characters before the cursor are scanned, so a point after the insertion position
        // is not found here.
        while (i < dstart) {
            if (dest.charAt(i) == '.') {//小数点存在
                decIndex = i + 1;
                break;
            }
            i++;
        }

        if (decIndex > 0) {
            int realLen = dlen - decIndex;
            // Example with two places: dest "1.2", cursor at 3, source "3" gives realLen 1 and
            // 1+1-2=0, so it is accepted; a further "4" gives 2+1-2=1 and is dropped.
            return realLen + len - decimalDigits > 0 ? "" : new SpannableStringBuilder(source, start, end);
        }
        i = start;
        while (i < end) {
            if (source.charAt(i) == '.') {
                decIndex = i + 1;
                break;
            }
            i++;
        }
        if (decIndex > 0) {
            // Example: dest "123", cursor at 1, source "." gives realLen 3-1+0=2, accepted as
            // "1.23"; the same edit in "1234" gives 3 and is dropped.
            int realLen = dlen - dend + (end - decIndex);
            return realLen > decimalDigits ? "" : new SpannableStringBuilder(source, start, end);
        }
        return new SpannableStringBuilder(source, start, end);
    }
}
