/*
 * Gson-mapped response extending BaseErr whose "result" object is read into a PriceListWrapper
 * holding the price data.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceListResponse extends BaseErr implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public PriceListWrapper result;

}
