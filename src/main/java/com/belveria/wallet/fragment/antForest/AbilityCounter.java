/*
 * Keeps a daily activity count in shared preferences under three keys (date, last count time,
 * count) and turns it into a level from 1 to 5. Each call to updateAbilityLevel checks the saved
 * date first and the cooldown second. So the count is reset on a new day, raised at most once per
 * cooldown, and otherwise only read.
 */
package com.belveria.wallet.fragment.antForest;

import android.content.Context;

import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import java.util.Date;

/**
 * 统计活跃度
 */
public class AbilityCounter {
    /**
     * Each call counts as a visit. A new day resets the count to 1; otherwise the count grows by
     * one only after the cooldown has passed. Example: a stored count of 3 with the cooldown over
     * saves 4 and returns level 3.
     */
    public static int updateAbilityLevel(Context context) {
        if (isNewDay(context)) {
            // reset
            SpUtil.saveString(context, "last_count_ability_date", StringUtils.formatDate(new Date()));
            SpUtil.saveLong(context, "last_count_ability_time", System.currentTimeMillis());
            SpUtil.saveInt(context, "count_ability_count", 1);

            return countToAbilityLevel(1);
        }

        if (isCooldownOver(context)) {
            SpUtil.saveLong(context, "last_count_ability_time", System.currentTimeMillis());
            int sum = SpUtil.getInt2(context, "count_ability_count", 0);
            sum++;
            SpUtil.saveInt(context, "count_ability_count", sum);

            return countToAbilityLevel(sum);
        }
        return countToAbilityLevel(SpUtil.getInt2(context, "count_ability_count", 0));
    }

    private static boolean isNewDay(Context context) {
        String lastAbilityDay = SpUtil.getString2(context, "last_count_ability_date", "");
        // A missing or blank saved date counts as a new day, so the very first call always resets.
        if (StringUtils.isBlank(lastAbilityDay)) {
            return true;
        }
        // 如果当前日期与最后日期不一致，表示为新的一天
        String currDay = StringUtils.formatDate(new Date());
        return !currDay.equals(lastAbilityDay);
    }

    private static boolean isCooldownOver(Context context) {
        long lastAbilityTime = SpUtil.getLong2(context, "last_count_ability_time", 0L);
        if (lastAbilityTime <= 0) {
            return true;
        }
        // The difference is in milliseconds, not seconds.
        long reduceSeconds = System.currentTimeMillis() - lastAbilityTime;
        // Integer division leaves whole two-hour blocks, so the check needs at least four hours.
        // Example: 3h59m is 14,340,000 ms, which gives 3 hours and 1 block, so false; 4h gives 2
        // blocks, so true.
        long hours = reduceSeconds / 1000 / 60 / 60 / 2;
        return hours >= 2;
    }

    /**
     * 活跃度等级1-5
     */
    private static int countToAbilityLevel(int count) {
        // Counts 0–1 give level 1, 2–3 give 2, 4–7 give 3, 8–9 give 4, and 10 or more give 5.
        if (count < 2) {
            return 1;
        }
        if (count < 4) {
            return 2;
        }
        if (count < 8) {
            return 3;
        }
        if (count < 10) {
            return 4;
        }
        return 5;
    }
}
