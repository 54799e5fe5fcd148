package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.CoinBalance;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoinBalanceDao extends BaseErr{
    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Non-static inner class, so every instance holds a reference to an enclosing CoinBalanceDao
     * and can only be created through one, even though Result is static.
     */
    public class CoinAmountMap implements Serializable {

        @a_2
        @c_2(a = "hkd")
        public String hkd;
        @a_2
        @c_2(a = "eur")
        public String eur;
        @a_2
        @c_2(a = "jpy")
        public String jpy;
        @a_2
        @c_2(a = "gbp")
        public String gbp;
        @a_2
        @c_2(a = "btc")
        public String btc;
        @a_2
        @c_2(a = "usd")
        public String usd;
        @a_2
        @c_2(a = "rmb")
        public String rmb;
    }

    public static class Result {

        @a_2
        @c_2(a = "totalBtc")
        public String totalBtc;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "phone")
        public String phone;
        @a_2
        @c_2(a = "totalCoinAmountMap")
        public CoinAmountMap totalCoinAmountMap;
        @a_2
        @c_2(a = "url")
        public String url;
        @a_2
        @c_2(a = "limitInMaxAmount")
        public String limitInMaxAmount;
        @a_2
        @c_2(a = "limitOutMinAmount")
        public String limitOutMinAmount;
        @a_2
        @c_2(a = "tradeAppUrl")
        public String tradeAppUrl;
        /**
         * Boxed Boolean, so it can be null, and unboxing it into a boolean condition then throws
         * NullPointerException.
         */
        @a_2
        @c_2(a = "registCoinEnable")
        public Boolean registCoinEnable;
        /**
         * Starts as an empty list when built with new. The field name differs from its c_2 value
         * "list".
         */
        @a_2
        @c_2(a = "list")
        public List<CoinBalance> coinBalances=new ArrayList<>();

    }
}
