/*
 * Gson model whose result holds two ProtocolEntity entries, financial and app.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public Result result = new Result();

    public static class Result{

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

        @SerializedName(value = "financial")
        @Expose
        public ProtocolEntity financial;

        @SerializedName(value = "app")
        @Expose
        public ProtocolEntity app;

    }
}
