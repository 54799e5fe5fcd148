/*
 * Maps a wallet balance reply. Result holds the total in BTC, the same total per currency key in
 * totalCoinAmountMap, amount limits, links and the per-coin CoinBalance list. Every amount arrives
 * as a string, so callers parse it and choose the precision themselves, e.g. "0.10000000" keeps
 * all its digits until it is parsed.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.CoinBalance;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoinBalanceDao extends BaseErr{
    @Expose
    @SerializedName("result")
    public Result result;

    /**
     * Text amounts keyed by lower-case currency code. A key missing from the JSON leaves its field
     * null rather than "0".
     */
    public class CoinAmountMap implements Serializable {

        @Expose
        @SerializedName("hkd")
        public String hkd;
        @Expose
        @SerializedName("eur")
        public String eur;
        @Expose
        @SerializedName("jpy")
        public String jpy;
        @Expose
        @SerializedName("gbp")
        public String gbp;
        @Expose
        @SerializedName("btc")
        public String btc;
        @Expose
        @SerializedName("usd")
        public String usd;
        @Expose
        @SerializedName("rmb")
        public String rmb;
    }

    public static class Result {

        @Expose
        @SerializedName("totalBtc")
        public String totalBtc;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("totalCoinAmountMap")
        public CoinAmountMap totalCoinAmountMap;
        @Expose
        @SerializedName("url")
        public String url;
        /**
         * Both limits are text such as "0.01" and must be parsed before they are compared with an
         * entered amount.
         */
        @Expose
        @SerializedName("limitInMaxAmount")
        public String limitInMaxAmount;
        @Expose
        @SerializedName("limitOutMinAmount")
        public String limitOutMinAmount;
        @Expose
        @SerializedName("tradeAppUrl")
        public String tradeAppUrl;
        /**
         * This is a boxed Boolean, so it stays null when the key is absent, and unboxing that null
         * in a condition throws NullPointerException; Boolean.TRUE.equals(registCoinEnable) avoids
         * this.
         */
        @Expose
        @SerializedName("registCoinEnable")
        public Boolean registCoinEnable;
        /**
         * Starts as an empty list when built with new. The field name differs from its SerializedName value
         * "list".
         */
        @Expose
        @SerializedName("list")
        public List<CoinBalance> coinBalances=new ArrayList<>();

    }
}
