/*
 * Gson-mapped envelope for one transaction lookup: the TxDetailEntity sits under "data" and the
 * error number under "err_no", with no message field.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TxResponse implements Serializable {

    @Expose()
    @SerializedName(value = "data")
    public TxDetailEntity data;

    @Expose()
    @SerializedName(value = "err_no")
    public int errNo;

}
