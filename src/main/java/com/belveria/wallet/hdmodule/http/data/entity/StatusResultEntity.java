/*
 * Gson-mapped status reply that inherits the code and message of RpcErrorEntity and adds "status"
 * and "result" strings.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResultEntity extends RpcErrorEntity implements Serializable {


    @Expose()
    @SerializedName(value = "status")
    public String status;

    @Expose()
    @SerializedName(value = "result")
    public String result;

}
