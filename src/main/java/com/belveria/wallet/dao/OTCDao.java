/*
 * Gson model whose path result.params leads to two strings, an index URL and a token; both nested
 * classes are static, so they can be created without an outer instance.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OTCDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public ResultBean result;

    public static class ResultBean {


        @SerializedName(value = "params")
        @Expose
        public DataBean params;

    }

    public static class DataBean {

        @SerializedName(value = "otcIndexUrl")
        @Expose
        public String otcIndexUrl;

        @SerializedName(value = "otcToken")
        @Expose
        public String otcToken;

    }
}
