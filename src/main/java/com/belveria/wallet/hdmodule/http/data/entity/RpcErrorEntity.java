/*
 * Gson-mapped RPC error holding a numeric code and a message. StatusResultEntity extends it to add
 * status and result strings.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RpcErrorEntity implements Serializable {

    @Expose()
    @SerializedName(value = "code")
    public int code;

    @Expose()
    @SerializedName(value = "message")
    public String message;

}
