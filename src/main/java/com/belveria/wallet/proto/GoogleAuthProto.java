/*
 * Wraps five account verification calls: reading the user's Google verify status, fetching
 * verify-code info, checking a secret, and updating the bind and open flags. Each method posts its
 * request object to baseUrl plus a fixed path. The reply goes to a TypedResultAdapter subclass for
 * that call's DAO type. Only checkGoogleSecretPath lies under user/open/; the other four paths sit
 * directly under user/.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CheckGoogleStatusDao;
import com.belveria.wallet.dao.GetGoogleVerifyCodeDao;
import com.belveria.wallet.dao.VerifyGoogleCodeDao;
import com.belveria.wallet.utils.HttpUtil;

public class GoogleAuthProto extends ProtoBase {

    private final String checkGoogleStatusPath = "user/checkGoogleStatus.do";
    private final String getGoogleVerifyCodePath = "user/getGoogleVerifyCode.do";
    private final String checkGoogleSecretPath = "user/open/checkGoogleSecret.do";
    private final String updateBindStatusPath = "user/updateGoogleVerifyBindStatus.do";
    private final String updateOpenStatusPath = "user/updateGoogleVerifyOpenStatus.do";

    /**
     * 检测谷歌验证状态
     */
    public void checkGoogleStatus(CheckGoogleStatusRequest params, ResultCallback<CheckGoogleStatusDao> callback) {
        // No inputs; the current status comes back as CheckGoogleStatusDao.
        HttpUtil.postAsync(baseUrl + checkGoogleStatusPath, params, new CheckGoogleStatusCallback(CheckGoogleStatusDao.class, callback));
    }

    /**
     * 获取谷歌验证信息
     */
    public void getGoogleVerifyCode(GetGoogleVerifyCodeRequest params, ResultCallback<GetGoogleVerifyCodeDao> callback) {
        // Empty request; the reply is parsed as GetGoogleVerifyCodeDao.
        HttpUtil.postAsync(baseUrl + getGoogleVerifyCodePath, params, new GetGoogleVerifyCodeCallback(GetGoogleVerifyCodeDao.class, callback));
    }

    /**
     * 校验谷歌密钥
     */
    public void checkGoogleSecret(CheckGoogleSecretRequest params, ResultCallback<VerifyGoogleCodeDao> callback) {
        // Posts secret, phone and type; the verdict comes back as VerifyGoogleCodeDao.
        HttpUtil.postAsync(baseUrl + checkGoogleSecretPath, params, new CheckGoogleSecretCallback(VerifyGoogleCodeDao.class, callback));
    }

    /**
     * 更新用户谷歌绑定信息
     */
    public void updateGoogleVerifyBindStatus(UpdateBindStatusRequest params, ResultCallback<BaseDao> callback) {
        // Sends the new bind status string under status; only a BaseDao comes back.
        HttpUtil.postAsync(baseUrl + updateBindStatusPath, params, new UpdateBindStatusCallback(BaseDao.class, callback));
    }

    /**
     * 更新用户谷歌开启状态
     */
    public void updateGoogleVerifyOpenStatus(UpdateOpenStatusRequest params, ResultCallback<BaseDao> callback) {
        // Same shape as the bind update, but it changes the open flag through its own path.
        HttpUtil.postAsync(baseUrl + updateOpenStatusPath, params, new UpdateOpenStatusCallback(BaseDao.class, callback));
    }

    private class UpdateOpenStatusCallback extends TypedResultAdapter<BaseDao> {

        private UpdateOpenStatusCallback(Class<BaseDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * status is passed through as a string; nothing here checks its value.
     */
    public static class UpdateOpenStatusRequest extends RequestParams {

        @ProtoParam(name = "status")
        String status;

        public UpdateOpenStatusRequest(String status) {
            this.status = status;
        }
    }

    private class UpdateBindStatusCallback extends TypedResultAdapter<BaseDao> {

        private UpdateBindStatusCallback(Class<BaseDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * Mirrors UpdateOpenStatusRequest; both use the key status, so only the path decides which
     * flag the server changes.
     */
    public static class UpdateBindStatusRequest extends RequestParams {

        @ProtoParam(name = "status")
        String status;

        public UpdateBindStatusRequest(String status) {
            this.status = status;
        }
    }

    private class CheckGoogleSecretCallback extends TypedResultAdapter<VerifyGoogleCodeDao> {

        private CheckGoogleSecretCallback(Class<VerifyGoogleCodeDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class CheckGoogleSecretRequest extends RequestParams {

        /**
         * Defaults to an empty string, so the two-argument constructor leaves type empty rather
         * than null.
         */
        @ProtoParam(name = "type")
        String type = "";

        @ProtoParam(name = "secret")
        String secret;

        @ProtoParam(name = "phone")
        String phone;

        public CheckGoogleSecretRequest(String secret, String phone) {
            this.secret = secret;
            this.phone = phone;
        }

        /**
         * The three-argument form overrides the default type; passing null here replaces the empty
         * default with null.
         */
        public CheckGoogleSecretRequest(String secret, String phone, String type) {
            this.secret = secret;
            this.phone = phone;
            this.type = type;
        }
    }

    private class GetGoogleVerifyCodeCallback extends TypedResultAdapter<GetGoogleVerifyCodeDao> {

        private GetGoogleVerifyCodeCallback(Class<GetGoogleVerifyCodeDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * No fields: the call relies only on what RequestParams carries.
     */
    public static class GetGoogleVerifyCodeRequest extends RequestParams {

    }

    private class CheckGoogleStatusCallback extends TypedResultAdapter<CheckGoogleStatusDao> {

        private CheckGoogleStatusCallback(Class<CheckGoogleStatusDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class CheckGoogleStatusRequest extends RequestParams {
    }

}
