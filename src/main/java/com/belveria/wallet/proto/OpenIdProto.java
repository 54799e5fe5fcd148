/*
 * Deprecated openid lookup: posts an app id and an action to baseUrl plus the sdk path and
 * delivers the reply as OpenIdInfoDao. The path, the method, the callback and the request class
 * are each marked @Deprecated.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.OpenIdInfoDao;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.HttpUtil;

public class OpenIdProto extends ProtoBase {

    private static CryptoUtils passwordHasher = new CryptoUtils();

    @Deprecated
    private final String openIdInfoPath = "sdk/getOpenidInfo.do";

    /**
     * 获取openid
     */
    @Deprecated
    public void getOpenIdInfo(OpenIdInfoRequest params, ResultCallback<OpenIdInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + openIdInfoPath, params, new OpenIdInfoCallback(OpenIdInfoDao.class, callback));
    }

    @Deprecated
    private class OpenIdInfoCallback extends TypedResultAdapter<OpenIdInfoDao> {

        private OpenIdInfoCallback(Class<OpenIdInfoDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    @Deprecated
    public static class OpenIdInfoRequest extends RequestParams {

        @ProtoParam(name = "appid")
        String appId;
        @ProtoParam(name = "action")
        String action;

        /**
         * Both values are stored as given; appId is sent under the key appid.
         */
        public OpenIdInfoRequest(String appId, String action) {
            this.appId = appId;
            this.action = action;
        }
    }
}
