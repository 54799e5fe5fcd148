/*
 * Carries the sign-in info reply: under result the server sends a title, content text, an iconUrl,
 * a url and a desctxt, all as raw strings. result has no default, so it stays null when the
 * response has no result key.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignInInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("iconUrl")
        public String iconUrl;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
    }
}
