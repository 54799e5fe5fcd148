package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.CoinBalanceDao;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class CoinBalance extends LitePalSupport implements Serializable {
    @a_2
    @c_2(a = "coin")
    public String coin;
    @a_2
    @c_2(a = "amount")
    public String amount = "0";
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "coinId")
    public String coinId;
    @a_2
    @c_2(a = "rmb")
    public String rmb = "0";
    @a_2
    @c_2(a = "usd")
    public String usd;
    @a_2
    @c_2(a = "btc")
    public String btc;
    /**
     * 定义这条数据是否入过库
     */
    private boolean isDbData = false;

    // 对应数字货币与人民币的汇率
    @c_2(a = "rateToRmb")
    @a_2
    public String rateToRmb;

    @a_2
    @c_2(a = "rateToUsd")
    public String rateToUsd;

    @a_2
    @c_2(a = "rateMap")
    public RateMap rateMap;

    //--------------------
    // 币种转入交易费用
    //--------------------
    @a_2
    @c_2(a = "transferInWalletPercentFee")
    public String transferInWalletPercentFee;
    @a_2
    @c_2(a = "transferInWalletFee")
    public String transferInWalletFee;

    @a_2
    @c_2(a = "color")
    public String color;


    // 对应数字货币转出费用比列
    @a_2
    @c_2(a = "transferOutWalletPercentFee")
    public String transferOutWalletPercentFee;
    @a_2
    @c_2(a = "transferOutWalletFee")
    public String transferOutWalletFee;
    @a_2
    @c_2(a = "limitOutMinAmount")
    public String limitOutMinAmount;

    @a_2
    @c_2(a = "coinAmountMap")
    public CoinBalanceDao.CoinAmountMap coinAmountMap;


    public CoinBalance(String coinName) {
        this.coin = coinName;
    }

    public CoinBalance(String coinName, String amount, String icon) {
        this.coin = coinName;
        this.amount = amount;
        this.icon = icon;
    }

    public boolean isDbData() {
        return isDbData;
    }

    public void setIsDbData(boolean b) {
        isDbData = b;
    }
}
