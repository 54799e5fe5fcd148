/*
 * Gson-mapped wrapper that reads the "addresses" array into AddressTxCount items, each pairing an
 * address with its transaction count.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddressListEntity implements Serializable {

    @Expose()
    @SerializedName(value = "addresses")
    public List<AddressTxCount> addresses;

}
