/*
 * Carries one coin's balance, icon, fiat values, exchange rates and transfer fee settings as
 * mapped by Gson, and can be stored through LitePal. Beside these it keeps a private flag that
 * only setIsDbData changes after construction.
 */
package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.CoinBalanceDao;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class CoinBalance extends LitePalSupport implements Serializable {
    @Expose
    @SerializedName("coin")
    public String coin;
    /**
     * Defaults to "0", as rmb does, so an object built with the one-argument constructor starts at
     * zero rather than null.
     */
    @Expose
    @SerializedName("amount")
    public String amount = "0";
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("coinId")
    public String coinId;
    @Expose
    @SerializedName("rmb")
    public String rmb = "0";
    @Expose
    @SerializedName("usd")
    public String usd;
    @Expose
    @SerializedName("btc")
    public String btc;
    /**
     * 定义这条数据是否入过库
     */
    private boolean isDbData = false;

    // 对应数字货币与人民币的汇率
    @SerializedName("rateToRmb")
    @Expose
    public String rateToRmb;

    @Expose
    @SerializedName("rateToUsd")
    public String rateToUsd;

    /**
     * Nested per-currency prices, read from the "rateMap" object into a RateMap.
     */
    @Expose
    @SerializedName("rateMap")
    public RateMap rateMap;

    //--------------------
    // 币种转入交易费用
    //--------------------
    @Expose
    @SerializedName("transferInWalletPercentFee")
    public String transferInWalletPercentFee;
    @Expose
    @SerializedName("transferInWalletFee")
    public String transferInWalletFee;

    @Expose
    @SerializedName("color")
    public String color;


    // 对应数字货币转出费用比列
    @Expose
    @SerializedName("transferOutWalletPercentFee")
    public String transferOutWalletPercentFee;
    @Expose
    @SerializedName("transferOutWalletFee")
    public String transferOutWalletFee;
    @Expose
    @SerializedName("limitOutMinAmount")
    public String limitOutMinAmount;

    /**
     * Typed as CoinBalanceDao.CoinAmountMap, the class nested in that DAO, not the CoinAmountMap
     * class in this package.
     */
    @Expose
    @SerializedName("coinAmountMap")
    public CoinBalanceDao.CoinAmountMap coinAmountMap;


    /**
     * Sets only coin; amount and rmb stay "0" and every other field stays null.
     */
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
