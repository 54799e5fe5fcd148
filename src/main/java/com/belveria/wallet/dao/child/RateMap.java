/*
 * Holds one set of prices in several currencies, read from JSON by Gson and stored as a database
 * row through LitePal.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class RateMap extends LitePalSupport implements Serializable {

    /**
     * Prices stay strings, keeping the exact JSON text; parse before doing arithmetic.
     */
    @Expose
    @SerializedName("priceRmb")
    public String priceRmb;
    @Expose
    @SerializedName("priceUsd")
    public String priceUsd;
    @Expose
    @SerializedName("priceEur")
    public String priceEur;
    @Expose
    @SerializedName("priceJpy")
    public String priceJpy;
    @Expose
    @SerializedName("priceGbp")
    public String priceGbp;
    @Expose
    @SerializedName("priceHkd")
    public String priceHkd;
    @Expose
    @SerializedName("priceBtc")
    public String priceBtc;
}
