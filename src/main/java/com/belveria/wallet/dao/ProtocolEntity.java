/*
 * Serializable Gson entity for one agreement: name and URL strings plus a primitive agreeStatus
 * flag that reads as false when absent.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProtocolEntity implements Serializable {
    @SerializedName(value = "name")
    @Expose
    public String name;

    @SerializedName(value = "url")
    @Expose
    public String url;

    @SerializedName(value = "agreeStatus")
    @Expose
    public boolean agreeStatus;
}
