package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractAssetInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Every value here is a String, including the amounts. Parse them with BigDecimal to keep
     * decimal digits exact, and expect null when a value is absent.
     */
    public static class Result {

        @a_2
        @c_2(a = "currentEarn")
        public String currentEarn;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "remain")
        public String remain;
        @a_2
        @c_2(a = "totalEarn")
        public String totalEarn;
        @a_2
        @c_2(a = "giveRemain")
        public String giveRemain;
        @a_2
        @c_2(a = "principal")
        public String principal;
        @a_2
        @c_2(a = "userId")
        public String userId;
        @a_2
        @c_2(a = "total")
        public String total;
        @a_2
        @c_2(a = "giveTotal")
        public String giveTotal;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
