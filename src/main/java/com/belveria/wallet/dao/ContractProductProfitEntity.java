package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class ContractProductProfitEntity implements Serializable {

    @a_2
    @c_2(a = "proName")
    public String proName;
    @a_2
    @c_2(a = "amount")
    public String amount;
    /**
     * Snake-case c_2 value "create_time", unlike the "createTime" used by the other entities.
     */
    @a_2
    @c_2(a = "create_time")
    public String createTime;
}
