/*
 * One financial product as decoded from JSON: coin, amount bounds, coin amount, exchange rate and
 * financialType, all as text. It implements Serializable so a parsed product can be passed whole
 * through Java serialization.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContractProductInfoEntity implements Serializable {
    /**
     * Candidate values for financialType. Writing TYPE_REGULAR.equals(financialType) gives false
     * rather than an exception when the field is null.
     */
    public static final String TYPE_REGULAR = "interval";
    public static final String TYPE_FLEXIBLE = "current";

    @Expose
    @SerializedName("coinName")
    public String coinName;
    @Expose
    @SerializedName("maxAmount")
    public String maxAmount;
    @Expose
    @SerializedName("minAmount")
    public String minAmount;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("coinAmount")
    public String coinAmount;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("exRate")
    public String exRate;
    @Expose
    @SerializedName("financialType")
    public String financialType;
}
