/*
 * Gson model whose "result" object carries six identity strings; the JSON key auth_key keeps its
 * underscore in the Java field name.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenIdInfoDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public Result result;

    /**
     * Inner class, so creating one in Java code needs an enclosing OpenIdInfoDao.
     */
    public class Result {
        @SerializedName(value = "openid")
        @Expose
        public String openid;

        @SerializedName(value = "auth_key")
        @Expose
        public String auth_key;

        @SerializedName(value = "nickName")
        @Expose
        public String nickName;

        @SerializedName(value = "iconUrl")
        @Expose
        public String iconUrl;

        @SerializedName(value = "nationality")
        @Expose
        public String nationality;

        @SerializedName(value = "sac")
        @Expose
        public String sac;
    }
}
