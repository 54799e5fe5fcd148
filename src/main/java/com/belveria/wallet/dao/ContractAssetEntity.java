package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractAssetEntity {

    /**
     * The fields here are Strings, so compare this value with equals, not ==.
     */
    public static final String TYPE_FINANCIAL = "financial";

    @a_2
    @c_2(a = "assetType")
    public String assetType;
    @a_2
    @c_2(a = "recdId")
    public String recdId;
    @a_2
    @c_2(a = "isExpire")
    public boolean isExpire;
    @a_2
    @c_2(a = "assetName")
    public String assetName;
    @a_2
    @c_2(a = "createTime")
    public String createTime;
    /**
     * Amounts are decimal text. Parse them with BigDecimal rather than double to keep the digits
     * exact.
     */
    @a_2
    @c_2(a = "earnings")
    public String earnings;
    @a_2
    @c_2(a = "frozenAmount")
    public String frozenAmount;
    @a_2
    @c_2(a = "backfillAmount")
    public String backfillAmount;
    /**
     * Declared int rather than boolean, unlike isExpire, so an absent value reads as 0.
     */
    @a_2
    @c_2(a = "isBackfill")
    public int isBackfill;
    @a_2
    @c_2(a = "totalAmount")
    public String totalAmount;
    @a_2
    @c_2(a = "settleTime")
    public String settleTime;
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "asType")
    public String asType;
    @a_2
    @c_2(a = "proType")
    public String proType;
    @a_2
    @c_2(a = "prizeUrl")
    public String prizeUrl;
    /**
     * Compare against ContractProductInfoEntity.TYPE_REGULAR and TYPE_FLEXIBLE rather than new
     * literals.
     */
    @a_2
    @c_2(a = "financialType")
    public String financialType;// interval定期， current活期
    @a_2
    @c_2(a = "principal")
    public String principal; // 本金
    @a_2
    @c_2(a = "totalEarnings")
    public String totalEarnings; // 总收益
    @a_2
    @c_2(a = "intervalMsg")
    public String intervalMsg; // 锁版期提示
}
