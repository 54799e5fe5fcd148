/*
 * Serializable Gson entity for one record: an int actionType that reads as zero when absent, plus
 * an amount and a time kept as strings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class POSRecordProEntity implements Serializable {
    @SerializedName(value = "actionType")
    @Expose
    public int actionType;

    @SerializedName(value = "amount")
    @Expose
    public String amount;

    @SerializedName(value = "createTime")
    @Expose
    public String createTime;

}
