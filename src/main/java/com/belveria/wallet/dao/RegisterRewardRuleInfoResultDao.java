/*
 * Wraps the reward-rule reply: the JSON key result becomes a RegisterRewardTempEntity beside the
 * inherited BaseErr fields.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRewardRuleInfoResultDao extends BaseErr{

    @Expose
    @SerializedName("result")
    public RegisterRewardTempEntity result;

}
