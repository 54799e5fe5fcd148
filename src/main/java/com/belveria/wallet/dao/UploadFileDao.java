package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class UploadFileDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public class Result {

        /**
         * urls and url are separate fields, and either may be null.
         */
        @a_2
        @c_2(a = "urls")
        public String[] urls;

        @a_2
        @c_2(a = "url")
        public String url;
    }
}
