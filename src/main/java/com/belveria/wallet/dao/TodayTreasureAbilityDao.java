package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class TodayTreasureAbilityDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public TodayTreasureAbilityResult result = new TodayTreasureAbilityResult();

    /**
     * Inner class, so each instance holds its TodayTreasureAbilityDao; amount and computePower are
     * Strings, not numbers.
     */
    public class TodayTreasureAbilityResult{

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        //当日挖宝获得星币
        @a_2
        @c_2(a = "amount")
        public String amount;

        //当日挖宝算力
        @a_2
        @c_2(a = "computePower")
        public String computePower;

    }
}
