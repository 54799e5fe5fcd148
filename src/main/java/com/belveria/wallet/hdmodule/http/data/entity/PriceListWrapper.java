/*
 * Gson-mapped wrapper whose "list" key is read as a single CoinPriceEntity object, not as an
 * array, into the field result.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceListWrapper implements Serializable {

    @Expose()
    @SerializedName(value = "list")
    public CoinPriceEntity result;

}
