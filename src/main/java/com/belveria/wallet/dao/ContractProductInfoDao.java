package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractProductInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * The c_2 value "result" sits inside the outer "result", so the product sits at
         * result.result.
         */
        @a_2
        @c_2(a = "result")
        public ContractProductInfoEntity result;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
