package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class ContractProductInfoEntity implements Serializable {
    /**
     * Values for financialType. Compare as TYPE_REGULAR.equals(financialType), which also handles
     * a null field.
     */
    public static final String TYPE_REGULAR = "interval";
    public static final String TYPE_FLEXIBLE = "current";

    @a_2
    @c_2(a = "coinName")
    public String coinName;
    @a_2
    @c_2(a = "maxAmount")
    public String maxAmount;
    @a_2
    @c_2(a = "minAmount")
    public String minAmount;
    @a_2
    @c_2(a = "id")
    public String id;
    @a_2
    @c_2(a = "coinAmount")
    public String coinAmount;
    @a_2
    @c_2(a = "icon")
    public String icon;
    @a_2
    @c_2(a = "name")
    public String name;
    /**
     * The rate is kept as text. Parse it with BigDecimal for exact decimal maths.
     */
    @a_2
    @c_2(a = "exRate")
    public String exRate;
    @a_2
    @c_2(a = "financialType")
    public String financialType;
}
