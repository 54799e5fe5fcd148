/*
 * Generic Gson response model: BaseErr's code and msg, plus a result parsed as RegisterDao.Token.
 * The nested Result class is a separate static type with url, token and desctxt.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public RegisterDao.Token result;

    public static class Result {
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("desctxt")
        @Expose
        public String desctxt;
    }

}
