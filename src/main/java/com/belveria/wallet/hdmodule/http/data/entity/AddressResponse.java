/*
 * Gson-mapped envelope for a single address lookup: the AddressInfoEntity sits under "data", and
 * "err_no" and "err_msg" carry the error number and message beside it.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressResponse implements Serializable {
    @Expose()
    @SerializedName(value = "data")
    public AddressInfoEntity data;

    @Expose()
    @SerializedName(value = "err_msg")
    public String errMsg;

    @Expose()
    @SerializedName(value = "err_no")
    public int errNo;

}
