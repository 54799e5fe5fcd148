/*
 * Gson model whose "result" object carries a list of profit records plus description text and a
 * URL. Each record keeps its amounts, rank values, contact fields, coin name and update time as
 * strings, and all nested classes are inner, so Java code needs an enclosing instance to create
 * them.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteProfitListDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public InviteProfitListResult result;

    public class InviteProfitListResult {
        /**
         * Read from the JSON key "map", not "list": the field name can change freely, but the
         * annotation value has to match the key the server sends.
         */
        @SerializedName(value = "map")
        @Expose
        public List<InviteProfitRecordInfo> list;
        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;
        @SerializedName(value = "url")
        @Expose
        public String url;

    }

    public class InviteProfitRecordInfo {
        @SerializedName(value = "currentAmount")
        @Expose
        public String currentAmount;

        @SerializedName(value = "rankStr")
        @Expose
        public String rankStr;

        @SerializedName(value = "phone")
        @Expose
        public String phone;

        @SerializedName(value = "coinName")
        @Expose
        public String coinName;

        @SerializedName(value = "rank")
        @Expose
        public String rank;

        @SerializedName(value = "sendAmount")
        @Expose
        public String sendAmount;

        @SerializedName(value = "updateTime")
        @Expose
        public String updateTime;

        @SerializedName(value = "nickName")
        @Expose
        public String nickName;

    }
}
