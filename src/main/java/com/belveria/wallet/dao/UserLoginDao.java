package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class UserLoginDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public class Result {

        @a_2
        @c_2(a = "token")
        public String token;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "update")
        public String update;

        /**
         * The field is newestVersion but its annotation says version; renaming the field leaves
         * that name unchanged.
         */
        @a_2
        @c_2(a = "version")
        public String newestVersion;
    }
}
