/*
 * Parses the list of transfer types: result holds a url, a desctxt and a list of TradeTypeInfo
 * entries, each with transferTypeName and transferTypeEname strings. result and its list start
 * empty, so missing keys give an empty list rather than null.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TradeTypeListDao extends BaseErr implements Serializable {

    @Expose
    @SerializedName("result")
    public TradeTypeListResult result = new TradeTypeListResult();

    /**
     * This is an inner class, so serializing it on its own also writes its enclosing
     * TradeTypeListDao, which is Serializable as well.
     */
    public class TradeTypeListResult implements Serializable{

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("list")
        public List<TradeTypeInfo> list = new ArrayList<>();
    }

    public static class TradeTypeInfo extends BaseErr implements PageContent,Serializable {

        @Expose
        @SerializedName("transferTypeName")
        public String transferTypeName;

        @Expose
        @SerializedName("transferTypeEname")
        public String transferTypeEname;
    }
}
