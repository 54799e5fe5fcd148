package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class ContractProductRechargeEntity implements Serializable {

    @a_2
    @c_2(a = "name")
    public String name;
    @a_2
    @c_2(a = "amount")
    public String amount;
    @a_2
    @c_2(a = "createTime")
    public String createTime;
    /**
     * type is a plain String with no constants declared for its values, so compare with equals.
     */
    @a_2
    @c_2(a = "type")
    public String type;
}
