/*
 * Describes one payment order as returned by the server: a status code and its display text,
 * amount, pay time, coin, order content, pay way, app name and two order numbers. Gson fills the
 * private fields through their SerializedName keys. Those keys mix snake_case (recd_status,
 * pay_time, pay_way, third_order_no), camelCase (coinName, appName, orderNo) and the lowercase
 * orderinfo, so the Java names do not predict the JSON keys. The getters and setters only read and
 * write these fields, and PayOrderResponse exposes an instance as its result.
 */
package com.belveria.wallet.open.pay.api.model;

import java.io.Serializable;

public class PayOrderDetail implements Serializable {

    //支付状态
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "recd_status")
    private int recdStatus;

    //支付状态文字
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "recd_status_str")
    private String recdStatusStr;

    //订单金额
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "amount")
    private String amount;

    /**
     * Pay time stays the raw string from the key pay_time and is not parsed into a date here.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pay_time")
    private String payTime;

    //货币类型
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "coinName")
    private String coinName;

    //订单内容
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "orderinfo")
    private String orderInfo;

    //支付类型
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pay_way")
    private String payWay;

    //应用名称
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "appName")
    private String appName;

    //订单号
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "orderNo")
    private String orderNo;

    /**
     * The third-party order number comes from the key third_order_no and is kept apart from
     * orderNo, which is read from the key orderNo.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "third_order_no")
    private String thirdOrderNo;


    public String getThirdOrderNo() {
        return thirdOrderNo;
    }

    public void setThirdOrderNo(String thirdOrderNo) {
        this.thirdOrderNo = thirdOrderNo;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    /**
     * The status is an int, while its text form lives in the separate recdStatusStr field. The
     * class has only the implicit no-argument constructor, so Gson leaves this at 0 when
     * recd_status is absent.
     */
    public int getRecdStatus() {
        return recdStatus;
    }

    public void setRecdStatus(int recdStatus) {
        this.recdStatus = recdStatus;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }


    public String getRecdStatusStr() {
        return recdStatusStr;
    }

    public void setRecdStatusStr(String recdStatusStr) {
        this.recdStatusStr = recdStatusStr;
    }

    /**
     * The amount is kept as the string received, so a caller must parse it before doing any
     * arithmetic.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

}
