package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

/**
 * inTime is a primitive boolean, so it reads false until something sets it.
 */
public class RegisterRewardRuleInfoEntity {

    @a_2
    @c_2(a = "ruleId")
    public String ruleId;


    //	true表示在活动时间内，false表示已到活动结束日期
    @a_2
    @c_2(a = "inTime")
    public boolean inTime;


    //	规则对应短信内容
    @a_2
    @c_2(a = "rewardText")
    public String rewardText;

}
