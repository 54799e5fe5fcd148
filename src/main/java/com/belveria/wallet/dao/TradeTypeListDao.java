package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TradeTypeListDao extends BaseErr implements Serializable {

    @a_2
    @c_2(a = "result")
    public TradeTypeListResult result = new TradeTypeListResult();

    /**
     * Serializable inner class: writing it also writes the enclosing TradeTypeListDao, so the
     * outer class must stay Serializable.
     */
    public class TradeTypeListResult implements Serializable{

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "list")
        public List<TradeTypeInfo> list = new ArrayList<>();
    }

    public static class TradeTypeInfo extends BaseErr implements PageContent,Serializable {

        @a_2
        @c_2(a = "transferTypeName")
        public String transferTypeName;

        @a_2
        @c_2(a = "transferTypeEname")
        public String transferTypeEname;
    }
}
