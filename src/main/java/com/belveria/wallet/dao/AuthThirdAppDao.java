/*
 * Gson model of a third-party app authorization response. The JSON result object is read into
 * callBack, which holds url, desctxt, callBackUrl and isAgree; isAgree is false when absent.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthThirdAppDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public CallBack callBack;

    public static class CallBack {
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("desctxt")
        @Expose
        public String desctxt;
        @SerializedName("isAgree")
        @Expose
        public boolean isAgree;
        @SerializedName("callBackUrl")
        @Expose
        public String callBackUrl;


    }
}
