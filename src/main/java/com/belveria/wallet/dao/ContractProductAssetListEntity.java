/*
 * One product asset as decoded from JSON, held by ContractProductAssetListDao.Result.list. It
 * carries name, icon, product and financial types, principal, earnings and settle time as text,
 * and isExpire as a boolean. It implements Serializable so it can be passed whole through Java
 * serialization.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContractProductAssetListEntity implements Serializable {
    public static final String TYPE_FINANCIAL = "financial";

    @Expose
    @SerializedName("assetName")
    public String assetName;
    /**
     * This is a primitive boolean, so a missing key reads false, the same as not expired.
     */
    @Expose
    @SerializedName("isExpire")
    public boolean isExpire;
    @Expose
    @SerializedName("assetType")
    public String assetType;
    @Expose
    @SerializedName("createTime")
    public String createTime;
    @Expose
    @SerializedName("earnings")
    public String earnings;
    @Expose
    @SerializedName("totalEarnings")
    public String totalEarnings;
    @Expose
    @SerializedName("recdId")
    public String recdId;
    @Expose
    @SerializedName("settleTime")
    public String settleTime;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("proType")
    public String proType;
    @Expose
    @SerializedName("financialType")
    public String financialType;
    @Expose
    @SerializedName("principal")
    public String principal; // 本金


}
