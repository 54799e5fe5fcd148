/*
 * Gson model of a status check response. Its result carries url, desctxt and status, where status
 * is a String rather than a boolean.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckGoogleStatusDao extends BaseErr {


    @SerializedName("result")
    @Expose
    public Result result;

    public class Result {
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("desctxt")
        @Expose
        public String desctxt;
    }

}
