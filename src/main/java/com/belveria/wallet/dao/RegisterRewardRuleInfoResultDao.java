package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class RegisterRewardRuleInfoResultDao extends BaseErr{

    /**
     * result has no initializer, so it is null until assigned.
     */
    @a_2
    @c_2(a = "result")
    public RegisterRewardTempEntity result;

}
