/*
 * Holds a reply whose result gives a urls array next to a single url string. result is null until
 * the response includes it.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadFileDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result {

        @Expose
        @SerializedName("urls")
        public String[] urls;

        @Expose
        @SerializedName("url")
        public String url;
    }
}
