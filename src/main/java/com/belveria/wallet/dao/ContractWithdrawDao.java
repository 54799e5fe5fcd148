package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractWithdrawDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result = new Result();

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "result")
        public ContractWithdrawEntity result;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
