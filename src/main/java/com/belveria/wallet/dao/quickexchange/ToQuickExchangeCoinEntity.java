/*
 * Gson model for one target coin in a quick exchange, with id, name, fee, icon address and rate
 * all kept as strings from the matching JSON keys.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 要兑换的币种列表的实体类
 */
public class ToQuickExchangeCoinEntity {
    @Expose
    @SerializedName("coinId")
    public String coinId;//币种ID
    @Expose
    @SerializedName("coinName")
    public String coinName;//币种名称
    @Expose
    @SerializedName("fee")
    public String fee;//手续费
    @Expose
    @SerializedName("icon")
    public String icon;//图标地址
    @Expose
    @SerializedName("rate")
    public String rate;//与第一个币种的兑换汇率
}
