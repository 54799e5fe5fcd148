package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class ContractProductProfitListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "total")
        public String total;
        @a_2
        @c_2(a = "url")
        public String url;
        /**
         * Named list but its c_2 value is "result", nested under the outer "result".
         */
        @a_2
        @c_2(a = "result")
        public List<ContractProductProfitEntity> list;
    }
}
