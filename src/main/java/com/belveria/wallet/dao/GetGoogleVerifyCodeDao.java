/*
 * Gson model whose JSON "result" object carries five string fields, each left null when its key is
 * missing.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetGoogleVerifyCodeDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public Result result;

    /**
     * Inner, not static, so Java code can only create one through an enclosing
     * GetGoogleVerifyCodeDao instance.
     */
    public class Result {
        @SerializedName(value = "code")
        @Expose
        public String code;

        @SerializedName(value = "secret")
        @Expose
        public String secret;

        @SerializedName(value = "url")
        @Expose
        public String url;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "guideUrl")
        @Expose
        public String guideUrl;
    }
}
