/*
 * Resets the stored last ability-count date by saving an empty string under its SpUtil key;
 * isEmptyString treats null as non-empty.
 */
package com.belveria.wallet.utils.ability;

import android.content.Context;

import com.belveria.wallet.utils.SpUtil;

public class AbilityCountUtils {
    public static void resetLastCountAbilityDate(Context context) {
        SpUtil.saveString(context, "last_count_ability_date", "");
    }

    private static boolean isEmptyString(String str) {
        if ("".equals(str)) return true;

        return false;
    }
}
