/*
 * Expresses one amount in several currencies, each as a string under a lowercase currency key; a
 * key missing from the JSON leaves its field null.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 不同法币计价的金额
 */
public class CoinAmountMap implements Serializable {

    /*
    rmb: 人民币
    usd: 美元
    jpy: 日元
    eur: 欧元
    gbp: 英镑
    hkd: 港币
     */
    @Expose
    @SerializedName("rmb")
    public String rmb;

    @Expose
    @SerializedName("usd")
    public String usd;
    @Expose
    @SerializedName("jpy")
    public String jpy;
    @Expose
    @SerializedName("eur")
    public String eur;
    @Expose
    @SerializedName("gbp")
    public String gbp;
    @Expose
    @SerializedName("hkd")
    public String hkd;

    /**
     * Besides the fiat fields, the same amount is also carried in BTC.
     */
    @Expose
    @SerializedName("btc")
    public String btc;
}
