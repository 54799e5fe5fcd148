/*
 * Holds today's treasure-dig totals: under result, the coins gained and the compute power for the
 * day, as strings, beside a url and a desctxt. result is created up front, so it is non-null when
 * the response lacks that key.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodayTreasureAbilityDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public TodayTreasureAbilityResult result = new TodayTreasureAbilityResult();

    public class TodayTreasureAbilityResult{

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        //当日挖宝获得星币
        @Expose
        @SerializedName("amount")
        public String amount;

        //当日挖宝算力
        @Expose
        @SerializedName("computePower")
        public String computePower;

    }
}
