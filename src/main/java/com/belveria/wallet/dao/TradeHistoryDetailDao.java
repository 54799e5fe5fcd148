/*
 * Holds the detail of a single transfer. The JSON key result fills one TradeDetailInfo with order
 * and record ids, from and to addresses, coin name, several amount strings, status and type with
 * their texts, fee, nickname, phone and links. Two boolean flags mark slow transfers and
 * treasure-dig deposits, and two further fields carry a red-envelope type and total. result has no
 * default, so it is null when the key is missing.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TradeHistoryDetailDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public TradeDetailInfo result;

    /**
     * Also extends BaseErr, so the detail object carries its own copy of those inherited fields
     * next to the outer response's.
     */
    public static class TradeDetailInfo extends BaseErr {

        @Expose
        @SerializedName("orderNo")
        public String orderNo;

        @Expose
        @SerializedName("phone")
        public String phone;

        @Expose
        @SerializedName("fromAddr")
        public String fromAddr;

        @Expose
        @SerializedName("coinName")
        public String coinName;

        /**
         * num, amount, currentAmount and receivedAmount are separate strings whose meaning is set
         * by the server; nothing here converts them or checks them against each other.
         */
        @Expose
        @SerializedName("num")
        public String num;

        @Expose
        @SerializedName("amount")
        public String amount;

        @Expose
        @SerializedName("currentAmount")
        public String currentAmount;

        @Expose
        @SerializedName("recdStatusStr")
        public String recdStatusStr;

        @Expose
        @SerializedName("createTime")
        public String createTime;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("transferTypeStr")
        public String transferTypeStr;

        @Expose
        @SerializedName("nickName")
        public String nickName;

        @Expose
        @SerializedName("recdId")
        public String recdId;

        @Expose
        @SerializedName("thirdOrderNo")
        public String thirdOrderNo;

        @Expose
        @SerializedName("receivedAmount")
        public String receivedAmount;

        @Expose
        @SerializedName("computePower")
        public String computePower;

        @Expose
        @SerializedName("transferType")
        public String transferType;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("recdStatus")
        public String recdStatus;

        @Expose
        @SerializedName("toAddr")
        public String toAddr;

        @Expose
        @SerializedName("fee")
        public String fee;
        /**
         * Each SerializedName string must match the server key letter for letter. Renaming only
         * the Java field is harmless, but changing the string leaves the field null.
         */
        @Expose
        @SerializedName("redenvlpType")
        public String redenvlpType;

        @Expose
        @SerializedName("redenvlpTotalAmout")
        public String redenvlpTotalAmout;

        //是否为慢转账
        @Expose
        @SerializedName("isUsualTransfer")
        public boolean isUsualTransfer;
        //是否为挖宝转入
        @Expose
        @SerializedName("isMining")
        public boolean isMining;

        //1:站内转账 0:站外转账
        @Expose
        @SerializedName("isInSite")
        public String isInSite;

        /**
         * addr is a third address string beside fromAddr and toAddr, filled only when the server
         * sends the addr key.
         */
        @Expose
        @SerializedName("addr")
        public String addr;

        @Expose
        @SerializedName("transferTypeId")
        public String transferTypeId;
    }
}
