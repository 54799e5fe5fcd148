/*
 * Holds one snapshot of the user's brushing account, as named by the field comments below. Every
 * value is a String, numbers included, so callers must parse them before doing arithmetic. Any key
 * absent from the JSON leaves its field null.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, and since every field is a String, the whole object serializes with no
 * extra work.
 */
public class FlushOrderInfoEntity implements Serializable {

    /**
     * 用户拥有的刷单卡数量
     */
    @Expose
    @SerializedName("levelCard")
    public String levelCard;
    /**
     * 用户可用余额 （字符串)
     */
    @Expose
    @SerializedName("available")
    public String available;
    /**
     * 保证金 （字符串)
     */
    @Expose
    @SerializedName("margin")
    public String margin;
    /**
     * "刷单收益 （字符串)"
     */
    @Expose
    @SerializedName("profit")
    public String profit;
    /**
     * "刷单中的总金额 （字符串)"
     */
    @Expose
    @SerializedName("brushing")
    public String brushing;
    /**
     * "已完成刷单金额 （字符串)"
     */
    @Expose
    @SerializedName("brushed")
    public String brushed;
    /**
     * "刷单币种id （字符串)"
     */
    @Expose
    @SerializedName("coinId")
    public String coinId;
    /**
     * "刷单币种名称 （字符串)"
     */
    @Expose
    @SerializedName("coinName")
    public String coinName;
    /**
     * "刷单币种logo  （字符串)"
     */
    @Expose
    @SerializedName("coinLogo")
    public String coinLogo;
    /**
     * "刷单币种 liquid coinid  （字符串)"
     */
    @Expose
    @SerializedName("payCoinId")
    public String payCoinId;
    /**
     * "刷单币种 liquid coinName  （字符串)"
     */
    @Expose
    @SerializedName("payCoinName")
    public String payCoinName;
    /**
     * "状态 （字符串)"
     */
    @Expose
    @SerializedName("state")
    public String state;
    /**
     * 介绍
     */
    @Expose
    @SerializedName("coinDetail")
    public String coinDetail;
}
