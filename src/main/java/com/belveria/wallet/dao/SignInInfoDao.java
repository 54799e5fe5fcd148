package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class SignInInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Static nested class, so it needs no SignInInfoDao instance; result itself starts null.
     */
    public static class Result {

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "content")
        public String content;

        @a_2
        @c_2(a = "title")
        public String title;

        @a_2
        @c_2(a = "iconUrl")
        public String iconUrl;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
    }
}
