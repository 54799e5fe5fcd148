/*
 * Gson model whose JSON "result" object is read into a field named captcha, not result, and holds
 * a description text, a URL and the captcha string.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCaptchaDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public Captcha captcha;

    public static class Captcha {

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

        @SerializedName(value = "captcha")
        @Expose
        public String captcha;
    }

}
