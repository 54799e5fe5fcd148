package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RateInfoEntity implements Serializable {

    /**
     * The ETH rate is delivered separately from rateList.
     */
    @Expose()
    @SerializedName(value = "ethRate")
    public BalanceRateEntity ethRate;

    @Expose()
    @SerializedName(value = "rateList")
    public List<BalanceRateEntity> rateList;

}
