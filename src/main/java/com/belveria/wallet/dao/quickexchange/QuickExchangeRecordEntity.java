/*
 * Gson model for one coin-to-coin exchange record, with every value, including amounts, rates, fee
 * and time, kept as a string exactly as sent in the JSON.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 币币兑换记录详情实体类
 */
public class QuickExchangeRecordEntity {
    @Expose
    @SerializedName("amount")
    public String amount;//兑换数量
    @Expose
    @SerializedName("createTime")
    public String createTime;//时间
    @Expose
    @SerializedName("fee")
    public String fee;//手续费
    @Expose
    @SerializedName("feeRate")
    public String feeRate;//手续费比例
    @Expose
    @SerializedName("fromCoinName")
    public String fromCoinName;//from 兑换币种名称
    @Expose
    @SerializedName("rate")
    public String rate;//兑换比例
    @Expose
    @SerializedName("status")
    public String status;//兑换订单状态
    /**
     * toAmount is read as sent; nothing here relates it to amount, rate or fee.
     */
    @Expose
    @SerializedName("toAmount")
    public String toAmount;//toAmount实际换到的数额
    @Expose
    @SerializedName("toCoinName")
    public String toCoinName;//to币种
}
