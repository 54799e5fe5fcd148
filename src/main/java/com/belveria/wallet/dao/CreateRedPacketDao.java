package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class CreateRedPacketDao extends BaseErr implements Serializable {

    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Inner and Serializable, so serializing a Result also writes its enclosing
     * CreateRedPacketDao. Both must stay Serializable.
     */
    public class Result implements Serializable {

        @a_2
        @c_2(a = "icon")
        public String icon;
        @a_2
        @c_2(a = "content")
        public String content;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "title")
        public String title;
        @a_2
        @c_2(a = "jumpUrl")
        public String jumpUrl;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
