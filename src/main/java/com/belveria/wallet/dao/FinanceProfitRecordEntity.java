/*
 * One financial profit record as decoded from JSON, held in FinanceProfitRecordListDao's list. It
 * carries an amount, product, coin, record and user ids, a creation time, and the record type both
 * as a code (recdType) and as text (recdTypeText), all as strings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FinanceProfitRecordEntity {

    @Expose
    @SerializedName("amount")
    public String amount;
    @Expose
    @SerializedName("productId")
    public String productId;
    @Expose
    @SerializedName("coinId")
    public String coinId;
    @Expose
    @SerializedName("recdId")
    public String recdId;
    @Expose
    @SerializedName("createTime")
    public String createTime;
    @Expose
    @SerializedName("userId")
    public String userId;
    @Expose
    @SerializedName("recdTypeText")
    public String recdTypeText;
    @Expose
    @SerializedName("recdType")
    public String recdType;
}
