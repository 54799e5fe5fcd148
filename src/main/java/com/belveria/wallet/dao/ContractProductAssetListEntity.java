package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID declared, so the JVM computes one from the class shape.
 * Changing fields breaks reading previously serialized instances.
 */
public class ContractProductAssetListEntity implements Serializable {
    /**
     * Same value as ContractAssetEntity.TYPE_FINANCIAL. Keep the two in step.
     */
    public static final String TYPE_FINANCIAL = "financial";

    @a_2
    @c_2(a = "assetName")
    public String assetName;
    @a_2
    @c_2(a = "isExpire")
    public boolean isExpire;
    @a_2
    @c_2(a = "assetType")
    public boolean assetType;
    @a_2
    @c_2(a = "createTime")
    public String createTime;
    @a_2
    @c_2(a = "earnings")
    public String earnings;
    @a_2
    @c_2(a = "totalEarnings")
    public String totalEarnings;
    @a_2
    @c_2(a = "recdId")
    public String recdId;
    @a_2
    @c_2(a = "settleTime")
    public String settleTime;
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "proType")
    public String proType;
    @a_2
    @c_2(a = "financialType")
    public String financialType;
    @a_2
    @c_2(a = "principal")
    public String principal; // 本金


}
