/*
 * Holds the parsed reply to a coin address request. Besides the inherited BaseErr part, result
 * carries an address string for each of ETH, BTC and SAC, a matching image string for each coin, a
 * description and a url. Coins and CoinImage share the same three keys, so a coin's address and
 * its image are read by the same field name.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinAddrDao extends BaseErr{

    /**
     * Has no initializer, so it is null when the reply has no "result" key.
     */
    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("coins")
        public Coins coins;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("coinImage")
        public CoinImage coinImage;
        @Expose
        @SerializedName("url")
        public String url;
    }

    public static class Coins {

        @Expose
        @SerializedName("ETH")
        public String ETH;
        @Expose
        @SerializedName("BTC")
        public String BTC;
        @Expose
        @SerializedName("SAC")
        public String SAC;
    }

    public static class CoinImage {

        @Expose
        @SerializedName("ETH")
        public String ETH;
        @Expose
        @SerializedName("BTC")
        public String BTC;
        @Expose
        @SerializedName("SAC")
        public String SAC;
    }
}
