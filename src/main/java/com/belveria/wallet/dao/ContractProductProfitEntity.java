package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContractProductProfitEntity implements Serializable {

    @Expose
    @SerializedName("proName")
    public String proName;
    @Expose
    @SerializedName("amount")
    public String amount;
    /**
     * Snake-case SerializedName value "create_time", unlike the "createTime" used by the other entities.
     */
    @Expose
    @SerializedName("create_time")
    public String createTime;
}
