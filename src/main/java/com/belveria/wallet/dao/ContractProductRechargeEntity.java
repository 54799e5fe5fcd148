/*
 * One product recharge record as decoded from JSON: a name, an amount and a creation time as text,
 * plus a type string. It implements Serializable so a record can be passed whole through Java
 * serialization.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContractProductRechargeEntity implements Serializable {

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("amount")
    public String amount;
    @Expose
    @SerializedName("createTime")
    public String createTime;
    @Expose
    @SerializedName("type")
    public String type;
}
