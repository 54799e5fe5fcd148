/*
 * Models the reply with today's index figures. result carries a url, a desctxt, a todayIndexUrl
 * link and, under list, one TodayStartAbilityInfo holding two integer indexes. result is
 * pre-built, so callers can read it even when the key is missing, but list has no default and is
 * null then.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodayStartAbilityDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public TodayStartAbilityResult result = new TodayStartAbilityResult();

    public class TodayStartAbilityResult{

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("todayIndexUrl")
        public String todayIndexUrl;

        @Expose
        @SerializedName("list")
        public TodayStartAbilityInfo list;

    }

    public class TodayStartAbilityInfo{

        //算力指数
        @Expose
        @SerializedName("computePowerIndex")
        public int computePowerIndex;

        //财运指数
        @Expose
        @SerializedName("fortuneIndex")
        public int fortuneIndex;

        /**
         * Builds an index pair from two given values. As an inner class it needs an enclosing
         * TodayStartAbilityDao, for example dao.new TodayStartAbilityInfo(3, 5), which sets
         * computePowerIndex to 3 and fortuneIndex to 5.
         */
        public TodayStartAbilityInfo(int computePowerIndex, int fortuneIndex){
            this.computePowerIndex = computePowerIndex;
            this.fortuneIndex = fortuneIndex;
        }
    }
}
