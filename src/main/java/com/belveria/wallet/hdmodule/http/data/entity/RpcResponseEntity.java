/*
 * Gson-mapped RPC reply with a string id, a string result and an RpcErrorEntity under "error". A
 * separate "msg" text is read into the field message.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RpcResponseEntity implements Serializable {

    @Expose()
    @SerializedName(value = "id")
    public String id;

    @Expose()
    @SerializedName(value = "result")
    public String result;

    @Expose()
    @SerializedName(value = "error")
    public RpcErrorEntity error;

    @Expose()
    @SerializedName(value = "msg")
    public String message;


}
