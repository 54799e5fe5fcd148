/*
 * Serializable Gson entity for one item of HotFinanceProListDao; every value is a string except
 * the repInvest flag, which is a boolean.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotFinanceProEntity implements Serializable {

    /**
     * Expected values of proType. Because proType is a String, compare it with equals against
     * these constants, never with ==.
     */
    public static final String PROJECT_TYPE_PLATFORM = "0";
    public static final String PROJECT_TYPE_PROJECT = "1";
    public static final String PROJECT_TYPE_CUSTOM = "2";

    @SerializedName(value = "id")
    @Expose
    public String id;

    @SerializedName(value = "proName")
    @Expose
    public String proName;

    @SerializedName(value = "iconUrl")
    @Expose
    public String iconUrl;

    @SerializedName(value = "rateMsg")
    @Expose
    public String rateMsg;

    /**
     * Numeric-looking values such as rate and minAmount stay strings exactly as sent, so any
     * arithmetic must parse them first.
     */
    @SerializedName(value = "rate")
    @Expose
    public String rate;

    @SerializedName(value = "coinId")
    @Expose
    public String coinId;

    @SerializedName(value = "minAmount")
    @Expose
    public String minAmount;

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @SerializedName(value = "repInvest")
    @Expose
    public boolean repInvest;

    /**
     * 项目类型: 0平台币或者1项目币 或 2热币狗定制
     */
    @SerializedName(value = "proType")
    @Expose
    public String proType;

    /**
     * 币的名称
     */
    @SerializedName(value = "coinName")
    @Expose
    public String coinName;

    /**
     * 是否为特殊活动活动
     */
    @SerializedName(value = "isProject")
    @Expose
    public String isProject;

    @SerializedName(value = "detailUrl")
    @Expose
    public String detailUrl;

}
