/*
 * Gson-mapped price record for one coin: a rate, the coin name, and its price in US dollars,
 * renminbi, Hong Kong dollars, euros, pounds, yen and BTC.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoinPriceEntity implements Serializable {

    /**
     * The JSON key is "priceRate" while the field is named rate. Every value in this class is kept
     * as a string, so callers parse it before doing arithmetic.
     */
    @Expose()
    @SerializedName(value = "priceRate")
    public String rate;

    @Expose()
    @SerializedName(value = "coinName")
    public String coinName;

    @Expose()
    @SerializedName(value = "priceUsd")
    public String priceUsd;

    @Expose()
    @SerializedName(value = "priceRmb")
    public String priceRmb;

    @Expose()
    @SerializedName(value = "priceHkd")
    public String priceHkd;

    @Expose()
    @SerializedName(value = "priceEur")
    public String priceEur;

    @Expose()
    @SerializedName(value = "priceGbp")
    public String priceGbp;

    @Expose()
    @SerializedName(value = "priceJpy")
    public String priceJpy;

    @Expose()
    @SerializedName(value = "priceBtc")
    public String priceBtc;


}
