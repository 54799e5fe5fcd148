/*
 * Gson model for the target side of a quick exchange: coins from "coinList" plus balance,
 * minAmount, maxAmount, desctxt and url. Every amount is a string, so range checks need parsing
 * first.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 快捷兑换要兑换的币种信息实体
 */
public class ToQuickExchangeCoinListResult {
    @Expose
    @SerializedName("balance")
    public String balance;
    @Expose
    @SerializedName("desctxt")
    public String desctxt;
    @Expose
    @SerializedName("coinList")
    public List<ToQuickExchangeCoinEntity> list;
    @Expose
    @SerializedName("maxAmount")
    public String maxAmount;
    @Expose
    @SerializedName("minAmount")
    public String minAmount;
    @Expose
    @SerializedName("url")
    public String url;
}
