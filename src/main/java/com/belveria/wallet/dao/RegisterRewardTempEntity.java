/*
 * Holds the reward rule found under the JSON key list, which is read as one object rather than an
 * array.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterRewardTempEntity implements Serializable {

    @Expose
    @SerializedName("list")
    public RegisterRewardRuleInfoEntity list;

}
