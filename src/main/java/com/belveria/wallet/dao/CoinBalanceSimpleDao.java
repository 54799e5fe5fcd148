package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every nested class here is an inner class, so serializing one also writes its enclosing
 * CoinBalanceSimpleDao. The outer class must stay Serializable for that to work.
 */
public class CoinBalanceSimpleDao extends BaseErr implements Serializable {

    @a_2
    @c_2(a = "result")
    public Result result;

    public class Result implements Serializable {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * The initializer creates the rule through this Result's enclosing CoinBalanceSimpleDao,
         * so the field is never null after construction with new.
         */
        @a_2
        @c_2(a = "appRedenvlpRule")
        public RedPacketRule appRedenvlpRule = new RedPacketRule();
        @a_2
        @c_2(a = "phone")
        public String phone;
        @a_2
        @c_2(a = "url")
        public String url;
        /**
         * The field name differs from its c_2 value "coinList". Starts empty rather than null.
         */
        @a_2
        @c_2(a = "coinList")
        public ArrayList<CoinBalanceSimple> coinBalances = new ArrayList<>();
    }

    public class CoinBalanceSimple implements Serializable {

        @a_2
        @c_2(a = "amount")
        public String amount;
        @a_2
        @c_2(a = "coinId")
        public String coinId;
        @a_2
        @c_2(a = "coin")
        public String coin;
        @a_2
        @c_2(a = "rateToRmb")
        public String rateToRmb;

    }

    public class RedPacketRule implements Serializable {

        @a_2
        @c_2(a = "amountMax")
        public String amountMax;
        @a_2
        @c_2(a = "amountMin")
        public String amountMin;
        @a_2
        @c_2(a = "createTime")
        public String createTime;
        @a_2
        @c_2(a = "dailyRecvLimit")
        public String dailyRecvLimit;
        @a_2
        @c_2(a = "dailySendLimit")
        public String dailySendLimit;
        @a_2
        @c_2(a = "id")
        public String id;
        @a_2
        @c_2(a = "minuteLimit")
        public String minuteLimit;
        @a_2
        @c_2(a = "monthLimitRmb")
        public String monthLimitRmb;
        @a_2
        @c_2(a = "monthUsedRmb")
        public String monthUsedRmb;
        /**
         * Primitive long, unlike the String limits beside it, so an absent value reads as 0.
         */
        @a_2
        @c_2(a = "numLimit")
        public long numLimit;
        @a_2
        @c_2(a = "sysUserId")
        public String sysUserId;
        @a_2
        @c_2(a = "title")
        public String title;
        @a_2
        @c_2(a = "updateTime")
        public String updateTime;
    }
}
