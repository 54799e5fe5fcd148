/*
 * Holds one brushing record row with an order number, a type string, an amount and a coin name,
 * all kept as strings.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlushOrderRecordEntity {
    /**
     * 订单号
     */
    @Expose
    @SerializedName("orderNo")
    public String orderNo;

    /**
     * 状态
     */
    @Expose
    @SerializedName("type")
    public String type;

    /**
     * The amount is a string, so it must be parsed before any summing.
     */
    @Expose
    @SerializedName("amount")
    public String amount;

    @Expose
    @SerializedName("brushCoinName")
    public String brushCoinName;

}
