/*
 * Gson model for one red packet's detail: result holds the main packet as a
 * RedPacketHistoryDao.RedPacketInfo, a PageDataDao page of entries, and several display strings.
 * Result and both of its object fields start as empty defaults, so after construction they are
 * non-null.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPacketDetailDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public Result result = new Result();


    public static class Result{
        @SerializedName(value = "appRedenvlpMain")
        @Expose
        public RedPacketHistoryDao.RedPacketInfo appRedenvlpMain = new RedPacketHistoryDao.RedPacketInfo();

        @SerializedName(value = "list")
        @Expose
        public PageDataDao<RedPacketDetailInfo> list = new PageDataDao(new ArrayList<RedPacketDetailInfo>());

        @SerializedName(value = "url")
        @Expose
        public String url;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "title")
        @Expose
        public String title;

        @SerializedName(value = "content")
        @Expose
        public String content;

        @SerializedName(value = "jumpUrl")
        @Expose
        public String jumpUrl;

        @SerializedName(value = "icon")
        @Expose
        public String icon;

        @SerializedName(value = "coinName")
        @Expose
        public String coinName;

        /**
         * Kept as a string as sent; convert it before using it as a number.
         */
        @SerializedName(value = "minuteLimit")
        @Expose
        public String minuteLimit;

    }

    /**
     * Static, so it can be created without an outer instance; it extends BaseErr and implements
     * PageContent and Serializable.
     */
    public static class RedPacketDetailInfo extends BaseErr implements PageContent, Serializable {

        @SerializedName(value = "toRmb")
        @Expose
        public String toRmb;

        @SerializedName(value = "createTime")
        @Expose
        public String createTime;

        @SerializedName(value = "amount")
        @Expose
        public String amount;

        @SerializedName(value = "phone")
        @Expose
        public String phone;

        @SerializedName(value = "coinName")
        @Expose
        public String coinName;

        @SerializedName(value = "tipsIcon")
        @Expose
        public String tipsIcon;

        @SerializedName(value = "updateTime")
        @Expose
        public String updateTime;

        @SerializedName(value = "id")
        @Expose
        public String id;

        @SerializedName(value = "userId")
        @Expose
        public String userId;

        @SerializedName(value = "name")
        @Expose
        public String name;

        @SerializedName(value = "status")
        @Expose
        public String status;

        @SerializedName(value = "mainRedenvlpId")
        @Expose
        public String mainRedenvlpId;
    }
}
