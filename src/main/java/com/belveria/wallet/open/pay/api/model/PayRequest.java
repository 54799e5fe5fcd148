/*
 * Gson model of a pay request that PayRequestResponse delivers under "result": pay way, app name,
 * coin, a login flag, amount, order info, a validate flag and a pay URL, all as public fields.
 */
package com.belveria.wallet.open.pay.api.model;

public class PayRequest {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pay_way")
    public String payWay;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "appName")
    public String appName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "coinName")
    public String coinName;

    /**
     * The JSON key is "islogin". Gson leaves this false when the key is missing, and the same
     * holds for validate.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "islogin")
    public boolean isLogin;

    //订单金额
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "amount")
    public String amount;

    //订单内容
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "orderinfo")
    public String orderInfo;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "validate")
    public boolean validate;

    /**
     * The pay URL is read from the snake_case key pay_url.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pay_url")
    public String payUrl;


}
