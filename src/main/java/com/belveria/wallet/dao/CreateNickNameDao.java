/*
 * Maps the reply to a nickname request. Result carries the returned nickname, a description and a
 * url, and result is null when the reply has no "result" key.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateNickNameDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("nickName")
        public String nickName;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
