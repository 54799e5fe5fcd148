/*
 * Parses one page of transfer history for a coin. The JSON key result fills TradeHistoryAllInfo,
 * whose list key holds a PageDataDao of TradeHistoryInfo records, along with the coin's address,
 * amount, name, price map, description and links. Each TradeHistoryInfo is one transfer with ids,
 * addresses, status and type codes paired with Str texts, amounts, fee and timestamps, all kept as
 * raw strings. allInfo and its pageData start empty, so a response missing result or list yields
 * an empty page rather than null.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeHistoryDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public TradeHistoryAllInfo allInfo = new TradeHistoryAllInfo();

    public static class TradeHistoryAllInfo {

        /**
         * The key is list, not pageData, yet it fills a PageDataDao. The default wraps an empty
         * ArrayList, so an absent key still gives an empty page.
         */
        @Expose
        @SerializedName("list")
        public PageDataDao<TradeHistoryInfo> pageData = new PageDataDao<>(new ArrayList<TradeHistoryInfo>());

        @Expose
        @SerializedName("addr")
        public String addr;

        @Expose
        @SerializedName("amount")
        public String amount;

        @Expose
        @SerializedName("coinName")
        public String coinName;
        /**
         * Reuses CoinBalanceDao's CoinAmountMap type for the coinPriceInfo key. It has no default,
         * so it is null when the response omits it.
         */
        @Expose
        @SerializedName("coinPriceInfo")
        public CoinBalanceDao.CoinAmountMap coinAmountMap;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("introduce")
        public String introduce;
    }

    /**
     * One transfer record. It implements PageContent like TradeTypeInfo does, and it also inherits
     * BaseErr's fields, so each record carries its own copy of them apart from the outer
     * response's.
     */
    public static class TradeHistoryInfo extends BaseErr implements PageContent, Serializable {
        @Expose
        @SerializedName("coinName")
        public String coinName;
        @Expose
        @SerializedName("coinId")
        public String coinId;
        @Expose
        @SerializedName("transferTypeStr")
        public String transferTypeStr;
        @Expose
        @SerializedName("transferType")
        public String transferType;
        @Expose
        @SerializedName("recdStatusStr")
        public String recdStatusStr;
        @Expose
        @SerializedName("recdStatus")
        public String recdStatus;
        @Expose
        @SerializedName("orderNo")
        public String orderNo;
        @Expose
        @SerializedName("thirdOrderNo")
        public String thirdOrderNo;
        /**
         * amount and fee are strings, so any sum or comparison needs an explicit parse. Compared
         * as text, "1.50" and "1.5" are not equal.
         */
        @Expose
        @SerializedName("amount")
        public String amount;
        @Expose
        @SerializedName("version")
        public String version;
        @Expose
        @SerializedName("sysRemark")
        public String sysRemark;
        /**
         * isInSite is a string here; TradeHistoryDetailDao marks "1" as an in-site transfer and
         * "0" as an out-of-site one, so compare it against those strings and not against numbers.
         */
        @Expose
        @SerializedName("isInSite")
        public String isInSite;
        @Expose
        @SerializedName("fromCoinAddr")
        public String fromCoinAddr;
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        @Expose
        @SerializedName("recdId")
        public String recdId;
        @Expose
        @SerializedName("payTime")
        public String payTime;
        @Expose
        @SerializedName("isUrgent")
        public String isUrgent;
        @Expose
        @SerializedName("fromAppid")
        public String fromAppid;
        @Expose
        @SerializedName("userRemark")
        public String userRemark;
        @Expose
        @SerializedName("confirmTime")
        public String confirmTime;
        @Expose
        @SerializedName("targetAppid")
        public String targetAppid;
        @Expose
        @SerializedName("createTime")
        public String createTime;
        @Expose
        @SerializedName("targetUserId")
        public String targetUserId;
        @Expose
        @SerializedName("touserName")
        public String touserName;
        @Expose
        @SerializedName("fee")
        public String fee;
        @Expose
        @SerializedName("targetCoinAddr")
        public String targetCoinAddr;
        @Expose
        @SerializedName("toCoinAddr")
        public String toCoinAddr;
    }
}
