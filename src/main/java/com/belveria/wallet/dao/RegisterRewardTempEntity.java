package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class RegisterRewardTempEntity implements Serializable {

    /**
     * Despite its name, list holds one RegisterRewardRuleInfoEntity, not a collection.
     */
    @a_2
    @c_2(a = "list")
    public RegisterRewardRuleInfoEntity list;

}
