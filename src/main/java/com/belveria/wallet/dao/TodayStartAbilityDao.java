package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class TodayStartAbilityDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public TodayStartAbilityResult result = new TodayStartAbilityResult();

    public class TodayStartAbilityResult{

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "todayIndexUrl")
        public String todayIndexUrl;

        /**
         * list is a single TodayStartAbilityInfo, not a collection, and stays null until set.
         */
        @a_2
        @c_2(a = "list")
        public TodayStartAbilityInfo list;

    }

    public class TodayStartAbilityInfo{

        //算力指数
        @a_2
        @c_2(a = "computePowerIndex")
        public int computePowerIndex;

        //财运指数
        @a_2
        @c_2(a = "fortuneIndex")
        public int fortuneIndex;

        /**
         * Only constructor, with no no-arg one, and as an inner class it needs an outer instance:
         * dao.new TodayStartAbilityInfo(80, 60).
         */
        public TodayStartAbilityInfo(int computePowerIndex, int fortuneIndex){
            this.computePowerIndex = computePowerIndex;
            this.fortuneIndex = fortuneIndex;
        }
    }
}
