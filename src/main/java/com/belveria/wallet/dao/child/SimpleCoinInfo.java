/*
 * Holds a reduced view of a coin: name, icon, amount, follow state, id, rate, transfer fees and
 * fiat amounts. It is built either from separate values or by copying the matching fields of a
 * CoinBalance, and it can be stored through LitePal.
 */
package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.CoinBalanceDao;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class SimpleCoinInfo extends LitePalSupport implements Serializable {

    /**
     * Leaves every reference field null and followStatus false.
     */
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

    /**
     * A null argument leaves all fields at their defaults instead of throwing. Only nine fields
     * are copied, so the transfer-in fee fields stay null and followStatus stays false.
     */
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
        // Assigns the reference, so this object and the CoinBalance share one
        // CoinBalanceDao.CoinAmountMap instance, and a change made through either one shows in the
        // other.
        this.coinAmountMap = coinBalance.coinAmountMap;
    }

    @Expose
    @SerializedName("coin")
    public String coin;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("amount")
    public String amount;
    @Expose
    @SerializedName("followStatus")
    public boolean followStatus;
    @Expose
    @SerializedName("coinId")
    public String coinId;


    @Expose
    @SerializedName("rateToRmb")
    public String rateToRmb;

    @Expose
    @SerializedName("transferInWalletPercentFee")
    public String transferInWalletPercentFee;
    @Expose
    @SerializedName("transferInWalletFee")
    public String transferInWalletFee;


    @Expose
    @SerializedName("transferOutWalletPercentFee")
    public String transferOutWalletPercentFee;
    @Expose
    @SerializedName("transferOutWalletFee")
    public String transferOutWalletFee;

    @Expose
    @SerializedName("limitOutMinAmount")
    public String limitOutMinAmount;

    @Expose
    @SerializedName("coinAmountMap")
    public CoinBalanceDao.CoinAmountMap coinAmountMap;

}
