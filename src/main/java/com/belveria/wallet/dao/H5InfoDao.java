/*
 * Reads the URL bean one level deeper than H5InfoV2Dao: the JSON path result.data maps to an
 * H5InfoBean.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class H5InfoDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName(value = "data")
        @Expose
        public H5InfoBean data;
    }
}
