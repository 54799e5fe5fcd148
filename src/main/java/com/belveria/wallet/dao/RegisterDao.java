package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class RegisterDao extends BaseErr{

    @a_2
    @c_2(a = "result")
    public Token token;

    /**
     * Static nested class, so it can be created without a RegisterDao; token has no default and
     * stays null until set.
     */
    public static class Token {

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
