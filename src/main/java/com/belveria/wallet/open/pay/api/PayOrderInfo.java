/*
 * Builds and sends the open-payment requests: confirming a recharge, fetching order info, creating
 * a temporary token and getting an auth key. Each public call derives its URL from the inherited
 * baseUrl and posts a request object through HttpUtil.postAsync. It wraps the caller's
 * ResultCallback in a private adapter typed to the expected response class. The nested request
 * classes carry their fields under ProtoParam names, which become the request parameters.
 */
package com.belveria.wallet.open.pay.api;

import com.belveria.wallet.dao.OpenIdInfoDao;
import com.belveria.wallet.open.pay.api.model.PayAuthResponse;
import com.belveria.wallet.open.pay.api.model.PayOrderResponse;
import com.belveria.wallet.open.pay.api.model.PayRequestResponse;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ProtoParam;
import com.belveria.wallet.proto.RequestParams;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.StringUtils;

public class PayOrderInfo extends ProtoBase {

    private static final String TAG = "OpenProto";
    private final String authKeyPath;
    private final String confirmRechargePath;
    private final String orderInfoPath;
    private final String tempTokenPath;

    /**
     * PayRequest is a static nested class and cannot reach instance fields, so it needs this
     * shared static instance.
     */
    private static CryptoUtils cryptoUtils = new CryptoUtils();

    public PayOrderInfo() {
        // Relative paths, each appended to the baseUrl prefix computed in the methods below.
        authKeyPath = "wallet/ptn/web/open/getAuthKey.do";
        confirmRechargePath = "wallet/ptn/sdk/open/confirmRecharge.do";
        orderInfoPath = "wallet/ptn/sdk/open/getorderinfo.do";
        tempTokenPath = "wallet/app/user/createTempToken.do";
    }

    /**
     * Returns at once; the result reaches the callback after the asynchronous post completes.
     */
    public void confirmRecharge(PayRequest payRequest, ResultCallback<PayOrderResponse> callback) {
        String url = null;
        try {
            // Keeps the part of baseUrl before the first "wallet/app/", so "base/wallet/app/x"
            // becomes "base/" plus the path, and the whole baseUrl is kept if the marker is
            // absent. If baseUrl is null, the exception is caught, url stays null and nothing is
            // posted, so the callback is never called.
            url = (baseUrl.split("wallet/app/")[0]) + confirmRechargePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(url)) {
            HttpUtil.postAsync(url, payRequest, new PayOrderCallback(PayOrderResponse.class, callback));
        }
    }

    public void getOrderInfo(OrderInfoRequest orderInfoRequest, ResultCallback<PayRequestResponse> callback) {
        String url = null;
        try {
            // Uses the same URL rule as confirmRecharge, so a null baseUrl means nothing is posted
            // and the callback never runs.
            url = (baseUrl.split("wallet/app/")[0]) + orderInfoPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(url)) {
            HttpUtil.postAsync(url, orderInfoRequest, new OrderInfoCallback(PayRequestResponse.class, callback));
        }
    }

    public void createTempToken(AuthCodeRequest authCodeRequest, ResultCallback<PayAuthResponse> callback) {
        String url = null;
        try {
            url = (baseUrl.split("wallet/app/")[0]) + tempTokenPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(url)) {
            HttpUtil.postAsync(url, authCodeRequest, new PayAuthCallback(PayAuthResponse.class, callback));
        }
    }

    public void getAuthKey(OpenIdRequest openIdRequest, ResultCallback<OpenIdInfoDao> callback) {
        String url = null;
        try {
            url = (baseUrl.split("wallet/app/")[0]) + authKeyPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(url)) {
            HttpUtil.postAsync(url, openIdRequest, new OpenIdCallback(OpenIdInfoDao.class, callback));
        }
    }

    /**
     * Each private adapter only fixes the response type, passing the Class token and the callback
     * to TypedResultAdapter from ProtoBase.
     */
    private class PayAuthCallback extends TypedResultAdapter<PayAuthResponse> {

        private PayAuthCallback(Class<PayAuthResponse> type, ResultCallback<PayAuthResponse> callback) {
            super(type, callback);
        }
    }

    private class PayOrderCallback extends TypedResultAdapter<PayOrderResponse> {

        private PayOrderCallback(Class<PayOrderResponse> type, ResultCallback<PayOrderResponse> callback) {
            super(type, callback);
        }
    }

    private class OrderInfoCallback extends TypedResultAdapter<PayRequestResponse> {

        private OrderInfoCallback(Class<PayRequestResponse> type, ResultCallback<PayRequestResponse> callback) {
            super(type, callback);
        }
    }

    private class OpenIdCallback extends TypedResultAdapter<OpenIdInfoDao> {

        private OpenIdCallback(Class<OpenIdInfoDao> type, ResultCallback<OpenIdInfoDao> callback) {
            super(type, callback);
        }
    }

    /**
     * Body of the confirm-recharge call. The constructor stores the password only as the output of
     * cryptoUtils.md5, not as the raw text.
     */
    public static class PayRequest extends RequestParams {
        @ProtoParam(name = "third_order_no")
        String thirdOrderNo;

        @ProtoParam(name = "auth_code")
        String authCode;

        @ProtoParam(name = "fundpwd")
        String fundPwd;

        @ProtoParam(name = "token")
        String token;

        @ProtoParam(name = "app_sign")
        String appSign;

        @ProtoParam(name = "appid")
        String appId;

        public PayRequest(String thirdOrderNo, String authCode, String fundPwd, String token, String appSign, String appid) {
            this.thirdOrderNo = thirdOrderNo;
            this.authCode = authCode;
            this.fundPwd = cryptoUtils.md5(fundPwd);
            this.token = token;
            this.appSign = appSign;
            this.appId = appid;
        }
    }

    //获取临时授权码
    public static class AuthCodeRequest extends RequestParams {
        /**
         * Body of createTempToken: the token, app id and app sign.
         */
        @ProtoParam(name = "token")
        String token;

        @ProtoParam(name = "appid")
        String appId;

        @ProtoParam(name = "app_sign")
        String appSign;

        public AuthCodeRequest(String token, String appId, String appSign) {
            this.token = token;
            this.appId = appId;
            this.appSign = appSign;

        }
    }

    /**
     * Body of getOrderInfo; unlike PayRequest, it carries no password field.
     */
    public static class OrderInfoRequest extends RequestParams {
        @ProtoParam(name = "third_order_no")
        String thirdOrderNo;

        @ProtoParam(name = "auth_code")
        String authCode;

        @ProtoParam(name = "token")
        String token;

        @ProtoParam(name = "appid")
        String appId;

        @ProtoParam(name = "app_sign")
        String appSign;

        public OrderInfoRequest(String thirdOrderNo, String authCode, String token, String appid, String appSign) {
            this.thirdOrderNo = thirdOrderNo;
            this.authCode = authCode;
            this.token = token;
            this.appId = appid;
            this.appSign = appSign;
        }
    }

    //获取openid
    public static class OpenIdRequest extends RequestParams {
        /**
         * Body of getAuthKey; the login token is sent under the "token" name.
         */
        @ProtoParam(name = "token")
        String token;
        @ProtoParam(name = "appid")
        String appId;
        @ProtoParam(name = "app_sign")
        String appSign;
        @ProtoParam(name = "state")
        String state;
        @ProtoParam(name = "scope")
        String scope;

        public OpenIdRequest(String loginToken, String appId, String appSign,  String state) {
            this.token = loginToken;
            this.appId = appId;
            this.appSign = appSign;
            this.state = state;
            // Scope is fixed to "login" for every request built here; callers set only the token,
            // app id, sign and state.
            this.scope = "login";
        }
    }
}
