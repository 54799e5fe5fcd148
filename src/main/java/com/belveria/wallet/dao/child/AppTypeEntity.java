/*
 * Pairs an app type code with its appTypeCn label; Gson reads and writes both under keys with the
 * same names.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppTypeEntity implements Serializable {

    @Expose
    @SerializedName("appType")
    public String appType = "";
    @Expose
    @SerializedName("appTypeCn")
    public String appTypeCn = "";

    /**
     * Stores the arguments exactly as given, so a null argument replaces the empty-string default.
     */
    public AppTypeEntity(String appType, String appTypeCn) {
        this.appType = appType;
        this.appTypeCn = appTypeCn;
    }
}
