package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class FinanceRuleDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * The field name ruleUrl differs from its c_2 value "financialRule", so search by that
         * value.
         */
        @a_2
        @c_2(a = "financialRule")
        public String ruleUrl;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
