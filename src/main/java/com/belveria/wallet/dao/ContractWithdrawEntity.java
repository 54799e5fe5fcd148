package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractWithdrawEntity {

    @a_2
    @c_2(a = "assetType")
    public String assetType;
    @a_2
    @c_2(a = "rate")
    public String rate;
    @a_2
    @c_2(a = "coinName")
    public String coinName;
    @a_2
    @c_2(a = "createTime")
    public String createTime;
    @a_2
    @c_2(a = "feeRate")
    public String feeRate;
    @a_2
    @c_2(a = "assetName")
    public String assetName;
    @a_2
    @c_2(a = "formerProRate")
    public String formerProRate;
    @a_2
    @c_2(a = "proId")
    public String proId;
    @a_2
    @c_2(a = "earnings")
    public String earnings;
    @a_2
    @c_2(a = "exRate")
    public String exRate;
    @a_2
    @c_2(a = "financialType")
    public String financialType;
    @a_2
    @c_2(a = "isExpire")
    public boolean isExpire;
    @a_2
    @c_2(a = "totalEarnings")
    public String totalEarnings;
    @a_2
    @c_2(a = "settleTime")
    public String settleTime;
    /**
     * Stored as a String, not a number, so parse it before doing day arithmetic.
     */
    @a_2
    @c_2(a = "intervalDays")
    public String intervalDays;
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "proType")
    public String proType;
    /**
     * Rates and fees are decimal text. Parse them with BigDecimal to keep digits exact, and expect
     * null when absent.
     */
    @a_2
    @c_2(a = "penalRate")
    public String penalRate;
    @a_2
    @c_2(a = "firstFee")
    public String firstFee;
    @a_2
    @c_2(a = "principal")
    public String principal;
    /**
     * Primitive boolean, so an absent value reads as false, the same as an explicit false.
     */
    @a_2
    @c_2(a = "calFee")
    public boolean calFee;
    @a_2
    @c_2(a = "intervalMsg")
    public String intervalMsg;// 锁仓期tip
}
