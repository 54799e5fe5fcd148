package com.belveria.wallet.open.pay.api.model;

public class PayAuthInfo {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "desctxt")
    public String description;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "thirdToken")
    public String thirdToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "url")
    public String url;
}
