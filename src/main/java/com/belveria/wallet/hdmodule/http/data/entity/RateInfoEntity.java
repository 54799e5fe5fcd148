package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RateInfoEntity implements Serializable {

    /**
     * The ETH rate is delivered separately from the token list.
     */
    @Expose()
    @SerializedName(value = "ethRate")
    public BalanceRateEntity mainAsset;

    @Expose()
    @SerializedName(value = "rateList")
    public List<BalanceRateEntity> tokenAssets;

}
