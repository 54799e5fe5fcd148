/*
 * Common head of the response models: Gson fills the integer code and the msg string, and code is
 * 0 when absent.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseErr {
    @SerializedName("code")
    @Expose
    public int code;
    @SerializedName("msg")
    @Expose
    public String msg;
}
