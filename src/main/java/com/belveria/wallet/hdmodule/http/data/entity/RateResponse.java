/*
 * Gson-mapped response extending BaseErr that carries the rate data under "result" as a
 * RateInfoEntity holding the main and token asset rates.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RateResponse extends BaseErr implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public RateInfoEntity result;


}
