/*
 * Gson-mapped list read from the "unspent_outputs" array, with one UnspentOutputEntity per listed
 * output.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UnspentListEntity implements Serializable {

    @Expose()
    @SerializedName(value = "unspent_outputs")
    public List<UnspentOutputEntity> unspentOutputs;

}
