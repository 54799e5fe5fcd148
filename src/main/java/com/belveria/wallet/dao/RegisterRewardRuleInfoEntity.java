/*
 * Describes one reward rule as Gson reads it: a rule id, a flag for whether the activity is still
 * running, and the rule's message text.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRewardRuleInfoEntity {

    @Expose
    @SerializedName("ruleId")
    public String ruleId;


    //	true表示在活动时间内，false表示已到活动结束日期
    @Expose
    @SerializedName("inTime")
    public boolean inTime;


    //	规则对应短信内容
    @Expose
    @SerializedName("rewardText")
    public String rewardText;

}
