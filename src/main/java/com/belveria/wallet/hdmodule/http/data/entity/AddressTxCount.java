/*
 * Gson-mapped pair of an address string and its "n_tx" transaction count; a missing count reads as
 * 0, the int default.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressTxCount implements Serializable {

    @Expose()
    @SerializedName(value = "address")
    public String address;

    @Expose()
    @SerializedName(value = "n_tx")
    public int txCount;


}
