/*
 * Holds the payload of a pay-authorisation reply as public string fields, each mapped by Gson's
 * SerializedName to a JSON key, including error title and message fields. PayAuthResponse carries
 * one instance under its "result" key.
 */
package com.belveria.wallet.open.pay.api.model;

public class PayAuthInfo {
    /**
     * The JSON key is "desctxt", so renaming the Java field leaves the wire name unchanged, but
     * editing the annotation changes it.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "desctxt")
    public String description;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "thirdToken")
    public String thirdToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "url")
    public String url;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "authCode")
    public String authCode;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "token")
    public String token;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "errorTitle")
    public String errorTitle;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "errorMessage")
    public String errorMessage;
}
