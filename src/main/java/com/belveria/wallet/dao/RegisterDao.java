/*
 * Holds the registration reply: Gson fills the inherited BaseErr fields and, from the JSON key
 * result, a Token with a token string, a url and a desctxt.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDao extends BaseErr{

    @Expose
    @SerializedName("result")
    public Token token;

    public static class Token {

        @Expose
        @SerializedName("token")
        public String token;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
    }
}
