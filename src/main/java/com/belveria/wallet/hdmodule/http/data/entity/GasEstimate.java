package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One gas price estimate of getGasPriceBySpeed.do, in gwei as text.
 */
public class GasEstimate implements Serializable {

    @Expose()
    @SerializedName(value = "price")
    public String price;
}
