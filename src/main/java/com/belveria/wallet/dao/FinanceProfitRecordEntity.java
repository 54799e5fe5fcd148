package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class FinanceProfitRecordEntity {

    /**
     * amount is decimal text. Parse it with BigDecimal, not double, to keep the digits exact.
     */
    @a_2
    @c_2(a = "amount")
    public String amount;
    @a_2
    @c_2(a = "productId")
    public String productId;
    @a_2
    @c_2(a = "coinId")
    public String coinId;
    @a_2
    @c_2(a = "recdId")
    public String recdId;
    @a_2
    @c_2(a = "createTime")
    public String createTime;
    @a_2
    @c_2(a = "userId")
    public String userId;
    @a_2
    @c_2(a = "recdTypeText")
    public String recdTypeText;
    @a_2
    @c_2(a = "recdType")
    public String recdType;
}
