package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

/**
 * Coins and CoinImage declare the same three coin fields, so a new coin needs a field with the
 * same name in both.
 */
public class CoinAddrDao extends BaseErr{

    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Static nested class, so it can be built without a CoinAddrDao instance.
     */
    public static class Result {

        @a_2
        @c_2(a = "coins")
        public Coins coins;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "coinImage")
        public CoinImage coinImage;
        @a_2
        @c_2(a = "url")
        public String url;
    }

    public static class Coins {

        @a_2
        @c_2(a = "ETH")
        public String ETH;
        @a_2
        @c_2(a = "BTC")
        public String BTC;
        @a_2
        @c_2(a = "SAC")
        public String SAC;
    }

    public static class CoinImage {

        @a_2
        @c_2(a = "ETH")
        public String ETH;
        @a_2
        @c_2(a = "BTC")
        public String BTC;
        @a_2
        @c_2(a = "SAC")
        public String SAC;
    }
}
