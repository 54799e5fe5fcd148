/*
 * Gson model of a nickname check response. result.exist is the server's boolean answer and stays
 * false when missing; url and desctxt come with it.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckNickNameDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName("url")
        @Expose
        public String url;

        @SerializedName("desctxt")
        @Expose
        public String desctxt;

        @SerializedName("exist")
        @Expose
        public boolean exist;
    }

}
