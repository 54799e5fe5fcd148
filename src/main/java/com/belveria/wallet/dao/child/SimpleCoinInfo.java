package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.CoinBalanceDao;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class SimpleCoinInfo extends LitePalSupport implements Serializable {

    public SimpleCoinInfo() {
    }

    public SimpleCoinInfo(String coinName) {
        this.coin = coinName;
    }

    public SimpleCoinInfo(String coinName, String icon, String amount) {
        this.coin = coinName;
        this.icon = icon;
        this.amount = amount;
    }

    public SimpleCoinInfo(CoinBalance coinBalance) {
        if (coinBalance == null) return;
        this.coin = coinBalance.coin;
        this.icon = coinBalance.icon;
        this.amount = coinBalance.amount;

        this.coinId = coinBalance.coinId;
        this.rateToRmb = coinBalance.rateToRmb;
        this.transferOutWalletFee = coinBalance.transferOutWalletFee;
        this.transferOutWalletPercentFee = coinBalance.transferOutWalletPercentFee;
        this.limitOutMinAmount = coinBalance.limitOutMinAmount;
        this.coinAmountMap = coinBalance.coinAmountMap;
    }

    @a_2
    @c_2(a = "coin")
    public String coin;
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "amount")
    public String amount;
    @a_2
    @c_2(a = "followStatus")
    public boolean followStatus;
    @a_2
    @c_2(a = "coinId")
    public String coinId;


    @a_2
    @c_2(a = "rateToRmb")
    public String rateToRmb;

    @a_2
    @c_2(a = "transferInWalletPercentFee")
    public String transferInWalletPercentFee;
    @a_2
    @c_2(a = "transferInWalletFee")
    public String transferInWalletFee;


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

}
