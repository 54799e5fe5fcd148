/*
 * Gson model for a paged list of red packets. result holds a PageDataDao of RedPacketInfo items,
 * description text, a URL and a pair of received and sent counts read from the key "num". result
 * and its page start as empty defaults, and RedPacketDetailDao reuses RedPacketInfo for its main
 * packet.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPacketHistoryDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public TradeHistoryAllInfo result = new TradeHistoryAllInfo();

    public static class TradeHistoryAllInfo{
        @SerializedName(value = "list")
        @Expose
        public PageDataDao<RedPacketInfo> list = new PageDataDao(new ArrayList<RedPacketInfo>());

        @SerializedName(value = "url")
        @Expose
        public String url;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        /**
         * Here the JSON key "num" holds an object with two counts, whereas RedPacketInfo.num is a
         * plain string.
         */
        @SerializedName(value = "num")
        @Expose
        public RedPacketNumEntity redPacketNumEntity;

    }



    /**
     * Static, Serializable and a PageContent, so it fits PageDataDao lists and can be built with
     * no outer instance, as RedPacketDetailDao does for its default.
     */
    public static class RedPacketInfo extends BaseErr implements PageContent, Serializable {

        @SerializedName(value = "id")
        @Expose
        public String id;

        @SerializedName(value = "createTime")
        @Expose
        public String createTime;

        @SerializedName(value = "amount")
        @Expose
        public String amount;

        @SerializedName(value = "coinName")
        @Expose
        public String coinName;

        @SerializedName(value = "userId")
        @Expose
        public String userId;

        @SerializedName(value = "nickName")
        @Expose
        public String nickName;

        @SerializedName(value = "status")
        @Expose
        public String status;

        @SerializedName(value = "title")
        @Expose
        public String title;

        @SerializedName(value = "updateTime")
        @Expose
        public String updateTime;

        @SerializedName(value = "coinId")
        @Expose
        public String coinId;

        @SerializedName(value = "icon")
        @Expose
        public String icon;

        @SerializedName(value = "num")
        @Expose
        public String num;

        @SerializedName(value = "minute")
        @Expose
        public String minute;

        @SerializedName(value = "content")
        @Expose
        public String content;

        @SerializedName(value = "remark")
        @Expose
        public String remark;

        /**
         * Counts and amounts such as receivedNum and receivedAmount stay strings as sent.
         */
        @SerializedName(value = "receivedNum")
        @Expose
        public String receivedNum;

        @SerializedName(value = "receivedAmount")
        @Expose
        public String receivedAmount;

    }

    /**
     * Unlike the other nested types here, this one is an inner class, so Java code needs an
     * enclosing RedPacketHistoryDao to create it.
     */
    public class RedPacketNumEntity implements Serializable {

        @SerializedName(value = "receiveNum")
        @Expose
        public String receiveNum;

        @SerializedName(value = "sendNum")
        @Expose
        public String sendNum;

    }
}
