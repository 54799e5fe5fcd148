/*
 * Gson-mapped holder for one transaction id, read from the JSON key "txid" into the field txId.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TxIdEntity implements Serializable {

    @Expose()
    @SerializedName(value = "txid")
    public String txId;

}
