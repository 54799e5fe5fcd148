package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class TakeTreasureDao extends BaseErr {

    /**
     * Starts non-null, but its takeTreasureReturnInfo does not, so check that before reading it.
     */
    @a_2
    @c_2(a = "result")
    public TakeTreasureResult result = new TakeTreasureResult();

    /**
     * Inner class: each instance needs an enclosing TakeTreasureDao, e.g. dao.new
     * TakeTreasureResult().
     */
    public class TakeTreasureResult {

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        //挖宝地图信息
        @a_2
        @c_2(a = "map")
        public TakeTreasureReturnInfo takeTreasureReturnInfo;
    }

    public class TakeTreasureReturnInfo {

        //本次挖宝转入资产数量
        @a_2
        @c_2(a = "treasureToSac")
        public String treasureToSac;

        //本次挖宝算力
        @a_2
        @c_2(a = "computePower")
        public String computePower;
    }
}
