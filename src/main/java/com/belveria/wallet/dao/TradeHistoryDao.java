package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeHistoryDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public TradeHistoryAllInfo allInfo = new TradeHistoryAllInfo();

    public static class TradeHistoryAllInfo {

        /**
         * The annotation names this "list", not "pageData"; it starts as an empty page, so it is
         * never null unless replaced.
         */
        @a_2
        @c_2(a = "list")
        public PageDataDao<TradeHistoryInfo> pageData = new PageDataDao<>(new ArrayList<TradeHistoryInfo>());

        @a_2
        @c_2(a = "addr")
        public String addr;

        @a_2
        @c_2(a = "amount")
        public String amount;

        @a_2
        @c_2(a = "coinName")
        public String coinName;
        /**
         * The annotation names this coinPriceInfo; it has no default and stays null until set.
         */
        @a_2
        @c_2(a = "coinPriceInfo")
        public CoinBalanceDao.CoinAmountMap coinAmountMap;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "introduce")
        public String introduce;
    }

    /**
     * Static nested and Serializable: any field added must itself be serializable, or writing it
     * throws NotSerializableException.
     */
    public static class TradeHistoryInfo extends BaseErr implements PageContent, Serializable {
        @a_2
        @c_2(a = "coinName")
        public String coinName;
        @a_2
        @c_2(a = "coinId")
        public String coinId;
        @a_2
        @c_2(a = "transferTypeStr")
        public String transferTypeStr;
        /**
         * These codes are Strings, so compare them with equals, never ==.
         */
        @a_2
        @c_2(a = "transferType")
        public String transferType;
        @a_2
        @c_2(a = "recdStatusStr")
        public String recdStatusStr;
        @a_2
        @c_2(a = "recdStatus")
        public String recdStatus;
        @a_2
        @c_2(a = "orderNo")
        public String orderNo;
        @a_2
        @c_2(a = "thirdOrderNo")
        public String thirdOrderNo;
        @a_2
        @c_2(a = "amount")
        public String amount;
        @a_2
        @c_2(a = "version")
        public String version;
        @a_2
        @c_2(a = "sysRemark")
        public String sysRemark;
        @a_2
        @c_2(a = "isInSite")
        public String isInSite;
        @a_2
        @c_2(a = "fromCoinAddr")
        public String fromCoinAddr;
        @a_2
        @c_2(a = "userId")
        public String userId;
        @a_2
        @c_2(a = "updateTime")
        public String updateTime;
        @a_2
        @c_2(a = "recdId")
        public String recdId;
        @a_2
        @c_2(a = "payTime")
        public String payTime;
        @a_2
        @c_2(a = "isUrgent")
        public String isUrgent;
        @a_2
        @c_2(a = "fromAppid")
        public String fromAppid;
        @a_2
        @c_2(a = "userRemark")
        public String userRemark;
        @a_2
        @c_2(a = "confirmTime")
        public String confirmTime;
        @a_2
        @c_2(a = "targetAppid")
        public String targetAppid;
        @a_2
        @c_2(a = "createTime")
        public String createTime;
        @a_2
        @c_2(a = "targetUserId")
        public String targetUserId;
        @a_2
        @c_2(a = "touserName")
        public String touserName;
        @a_2
        @c_2(a = "fee")
        public String fee;
        @a_2
        @c_2(a = "targetCoinAddr")
        public String targetCoinAddr;
        @a_2
        @c_2(a = "toCoinAddr")
        public String toCoinAddr;
    }
}
