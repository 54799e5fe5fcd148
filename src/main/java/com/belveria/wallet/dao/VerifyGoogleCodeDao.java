package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class VerifyGoogleCodeDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        /**
         * token stays null until set, and result has no default either.
         */
        @a_2
        @c_2(a = "token")
        public String token;

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
    }
}
