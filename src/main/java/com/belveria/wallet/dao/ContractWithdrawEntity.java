/*
 * One asset's withdrawal terms as decoded from JSON, held by ContractWithdrawDao.Result.result.
 * The rates (rate, feeRate, formerProRate, penalRate, exRate), the first fee, principal and
 * earnings are all text, while isExpire and calFee are booleans. The class does not extend
 * BaseErr.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractWithdrawEntity {

    @Expose
    @SerializedName("assetType")
    public String assetType;
    @Expose
    @SerializedName("rate")
    public String rate;
    @Expose
    @SerializedName("coinName")
    public String coinName;
    @Expose
    @SerializedName("createTime")
    public String createTime;
    @Expose
    @SerializedName("feeRate")
    public String feeRate;
    @Expose
    @SerializedName("assetName")
    public String assetName;
    @Expose
    @SerializedName("formerProRate")
    public String formerProRate;
    @Expose
    @SerializedName("proId")
    public String proId;
    @Expose
    @SerializedName("earnings")
    public String earnings;
    @Expose
    @SerializedName("exRate")
    public String exRate;
    @Expose
    @SerializedName("financialType")
    public String financialType;
    @Expose
    @SerializedName("isExpire")
    public boolean isExpire;
    @Expose
    @SerializedName("totalEarnings")
    public String totalEarnings;
    @Expose
    @SerializedName("settleTime")
    public String settleTime;
    @Expose
    @SerializedName("intervalDays")
    public String intervalDays;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("proType")
    public String proType;
    /**
     * Rates are text such as "0.05" and must be parsed as decimals before any arithmetic.
     */
    @Expose
    @SerializedName("penalRate")
    public String penalRate;
    @Expose
    @SerializedName("firstFee")
    public String firstFee;
    @Expose
    @SerializedName("principal")
    public String principal;
    /**
     * This is a primitive boolean, so a missing key reads false, and a reply that omits calFee
     * looks the same as one that sets it false.
     */
    @Expose
    @SerializedName("calFee")
    public boolean calFee;
    @Expose
    @SerializedName("intervalMsg")
    public String intervalMsg;// 锁仓期tip
}
