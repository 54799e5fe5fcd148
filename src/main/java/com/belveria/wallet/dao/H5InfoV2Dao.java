/*
 * Maps the JSON "result" object straight onto an H5InfoBean, with no data wrapper in between.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class H5InfoV2Dao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public H5InfoBean result;
}
