/*
 * Gson fills result from the reply's "result" object and the estimates list from its "estimates"
 * array; either stays null when the key is missing.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getGasPriceBySpeed.do: the estimates in ascending price order under "result".
 */
public class GasPriceEntity extends BaseErr implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public GasPriceResult result;

    public static class GasPriceResult implements Serializable {

        @Expose()
        @SerializedName(value = "estimates")
        public List<GasEstimate> estimates;
    }
}
