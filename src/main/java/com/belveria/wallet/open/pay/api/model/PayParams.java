/*
 * Holds the parameters of one payment call as private fields with getters and setters, plus string
 * constants that name the keys those parameters travel under. hasRequiredFields returns true when
 * any of eight mandatory values is blank, so a caller treats true as an incomplete request. Unlike
 * the Gson models beside it, this class has no serialization annotations. It relies only on Java's
 * Serializable.
 */
package com.belveria.wallet.open.pay.api.model;

import com.belveria.wallet.utils.StringUtils;

import java.io.Serializable;

public final class PayParams implements Serializable {

    /**
     * Key names for the parameters. Several differ from the field names, e.g. APP_SIGN is
     * "app_sign" while the field is appSign, and COIN_NAME is "coin_name" while the field is
     * coinName.
     */
    public static final String PAY_WAY = "payWay";
    public static final String AMOUNT = "amount";
    public static final String RETURN_URL = "returnUrl";
    public static final String APP_SIGN = "app_sign";
    public static final String SCHEME = "scheme";
    public static final String ORDER_INFO = "orderInfo";

    public static final String AUTH_CODE = "authCode";
    public static final String THIRD_ORDER_NO = "thirdOrderNo";
    public static final String RECEIVER_INFO = "receiverInfo";
    public static final String COIN_NAME = "coin_name";
    public static final String VALIDATE = "validate";

    /**
     * 商家订单号
     */
    private String thirdOrderNo;
    /**
     * 支付渠道：必填
     */
    private String payWay;
    /**
     * 金额:必填
     */
    private String amount;

    /**
     * 支付回调地址：必填
     */
    private String returnUrl;
    /**
     * 应用签名：必填
     */
    private String appSign;
    /**
     * authCode：必填
     */
    private String authCode;
    /**
     * 订单备注
     */
    private String orderInfo;
    /**
     * 接受方信息
     */
    private String receiverInfo;

    /**
     * 货币名称
     */
    private String coinName;
    /**
     * 回调的scheme 不能为空
     */
    private String scheme;
    /**
     * 是否需要验证
     */
    private boolean validate;

    /**
     * appName is not among the values checked by hasRequiredFields.
     */
    private String appName;

    /**
     * payAddress is one of the eight values that hasRequiredFields requires to be non-blank.
     */
    private String payAddress;


    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPayAddress() {
        return payAddress;
    }

    public void setPayAddress(String payAddress) {
        this.payAddress = payAddress;
    }

    /**
     * 任一必填字段为空时返回 true
     */
    public final boolean hasRequiredFields() {
        // The checked fields are payWay, returnUrl, appSign, authCode, orderInfo, amount, scheme
        // and payAddress. thirdOrderNo, receiverInfo, coinName, appName and validate are not
        // checked. orderInfo counts as required here. The || chain stops at the first blank field,
        // so a true result does not tell which field was missing.
        return StringUtils.isBlank(payWay)
                || StringUtils.isBlank(returnUrl)
                || StringUtils.isBlank(appSign)
                || StringUtils.isBlank(authCode)
                || StringUtils.isBlank(orderInfo)
                || StringUtils.isBlank(amount)
                || StringUtils.isBlank(scheme)
                || StringUtils.isBlank(payAddress);
    }


    public final String getScheme() {
        return scheme;
    }

    public final void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public final String getOrderInfo() {
        return orderInfo;
    }

    public final void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public final String getThirdOrderNo() {
        return thirdOrderNo;
    }

    public final void setThirdOrderNo(String thirdOrderNo) {
        this.thirdOrderNo = thirdOrderNo;
    }

    public final String getReceiverInfo() {
        return receiverInfo;
    }

    public final void setReceiverInfo(String receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    public final String getPayWay() {
        return payWay;
    }

    public final void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final String getAuthCode() {
        return authCode;
    }

    public final void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public final String getReturnUrl() {
        return returnUrl;
    }

    public final void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public final String getAppSign() {
        return appSign;
    }

    public final void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public final String getCoinName() {
        return coinName;
    }

    public final void setCoinName(String coinName) {
        this.coinName = coinName;
    }
}
