/*
 * One held contract or financial asset as decoded from JSON, used as the element type of
 * ContractAssetListDao's list. Amounts such as principal, earnings, frozenAmount, backfillAmount
 * and totalAmount are text, while isExpire is a boolean and isBackfill an int. Unlike the Dao
 * classes, it does not extend BaseErr and carries no error part of its own.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractAssetEntity {

    /**
     * A plain constant; no code in this class compares any field with it.
     */
    public static final String TYPE_FINANCIAL = "financial";

    @Expose
    @SerializedName("assetType")
    public String assetType;
    @Expose
    @SerializedName("recdId")
    public String recdId;
    /**
     * This is a primitive boolean, so a missing key reads false, the same as an explicit false.
     */
    @Expose
    @SerializedName("isExpire")
    public boolean isExpire;
    @Expose
    @SerializedName("assetName")
    public String assetName;
    @Expose
    @SerializedName("createTime")
    public String createTime;
    @Expose
    @SerializedName("earnings")
    public String earnings;
    @Expose
    @SerializedName("frozenAmount")
    public String frozenAmount;
    @Expose
    @SerializedName("backfillAmount")
    public String backfillAmount;
    /**
     * isBackfill is an int rather than a boolean, so a missing key reads 0 and callers test the
     * number, not true or false.
     */
    @Expose
    @SerializedName("isBackfill")
    public int isBackfill;
    @Expose
    @SerializedName("totalAmount")
    public String totalAmount;
    @Expose
    @SerializedName("settleTime")
    public String settleTime;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("asType")
    public String asType;
    @Expose
    @SerializedName("proType")
    public String proType;
    @Expose
    @SerializedName("prizeUrl")
    public String prizeUrl;
    @Expose
    @SerializedName("financialType")
    public String financialType;// interval定期， current活期
    @Expose
    @SerializedName("principal")
    public String principal; // 本金
    @Expose
    @SerializedName("totalEarnings")
    public String totalEarnings; // 总收益
    @Expose
    @SerializedName("intervalMsg")
    public String intervalMsg; // 锁版期提示
}
