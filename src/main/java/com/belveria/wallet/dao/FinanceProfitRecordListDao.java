package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class FinanceProfitRecordListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * count and earningAll are text, so parse them before doing arithmetic. list stays null
         * until it is assigned.
         */
        @a_2
        @c_2(a = "count")
        public String count;
        @a_2
        @c_2(a = "earningAll")
        public String earningAll;
        @a_2
        @c_2(a = "url")
        public String url;
        @a_2
        @c_2(a = "list")
        public List<FinanceProfitRecordEntity> list;

    }
}
