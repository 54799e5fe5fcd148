/*
 * Maps a lighter balance reply that also carries the rules for red packets. Result pairs a coin
 * list, where each CoinBalanceSimple gives a coin id, name, amount and rate as text, with a
 * RedPacketRule holding send, receive, per-minute and monthly limits. The outer class and its
 * three nested classes implement Serializable, so a parsed reply can be passed whole through Java
 * serialization.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CoinBalanceSimpleDao extends BaseErr implements Serializable {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result implements Serializable {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        /**
         * Initialised to a fresh RedPacketRule when the object is built with new, so such code can
         * read the rule's fields without a null check.
         */
        @Expose
        @SerializedName("appRedenvlpRule")
        public RedPacketRule appRedenvlpRule = new RedPacketRule();
        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("url")
        public String url;
        /**
         * The field name differs from its SerializedName value "coinList". Starts empty rather than null.
         */
        @Expose
        @SerializedName("coinList")
        public ArrayList<CoinBalanceSimple> coinBalances = new ArrayList<>();
    }

    public class CoinBalanceSimple implements Serializable {

        @Expose
        @SerializedName("amount")
        public String amount;
        @Expose
        @SerializedName("coinId")
        public String coinId;
        @Expose
        @SerializedName("coin")
        public String coin;
        @Expose
        @SerializedName("rateToRmb")
        public String rateToRmb;

    }

    /**
     * Every limit except numLimit is text such as "100", so callers parse it before any
     * comparison.
     */
    public class RedPacketRule implements Serializable {

        @Expose
        @SerializedName("amountMax")
        public String amountMax;
        @Expose
        @SerializedName("amountMin")
        public String amountMin;
        @Expose
        @SerializedName("createTime")
        public String createTime;
        @Expose
        @SerializedName("dailyRecvLimit")
        public String dailyRecvLimit;
        @Expose
        @SerializedName("dailySendLimit")
        public String dailySendLimit;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("minuteLimit")
        public String minuteLimit;
        @Expose
        @SerializedName("monthLimitRmb")
        public String monthLimitRmb;
        @Expose
        @SerializedName("monthUsedRmb")
        public String monthUsedRmb;
        /**
         * numLimit is a primitive long, so it reads 0 when the key is missing or null. The other
         * limits are strings and read null in that case.
         */
        @Expose
        @SerializedName("numLimit")
        public long numLimit;
        @Expose
        @SerializedName("sysUserId")
        public String sysUserId;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
    }
}
