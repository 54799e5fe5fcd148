/*
 * Sends third-party application requests: two list queries and an authorisation call. Each public
 * method builds a URL from baseUrl and a relative path constant. It wraps the caller's callback in
 * a TypedResultAdapter subclass typed to the expected DAO and passes both, with the request, to
 * HttpUtil.postAsync, so results arrive only through the callback. authThirdApp and
 * authThirdAppWithConsent post to the same path and share one callback class; they differ only in
 * whether isAgree is part of the request.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.AuthThirdAppDao;
import com.belveria.wallet.dao.ThirdAppInfoDao;
import com.belveria.wallet.dao.ThirdAppTypeListDao;
import com.belveria.wallet.utils.HttpUtil;

/**
 * 第三方应用
 */
public class ThirdAppProto extends ProtoBase {

    /**
     * thirdAppInfoListPath is used by getThirdAppInfoList with a ThirdAppInfoDao reply, while
     * thirdAppInfoListWithAppTypePath is used by getThirdAppTypeList with a ThirdAppTypeListDao
     * reply.
     */
    private final String thirdAppInfoListPath = "info/open/getThirdAppInfoList.do";                           /** 查询第三方应用列表  */
    private final String thirdAppInfoListWithAppTypePath = "info/open/getThirdAppInfoListWithAppType.do";    /** 查询第三方应用列表  */
    private final String authThirdAppPath = "user/authThirdApp.do";                                          /** 第三方应用授权  */

    public ThirdAppProto(){
        super();
    }

    /**
     *   查询第三方应用列表
     * 	@ pageNum
     * 	@ pageSize
     * 	@ token
     *
     */
    public void getThirdAppInfoList(final ThirdAppInfoRequest request, final ResultCallback<ThirdAppInfoDao> callback) {
        String url = baseUrl + thirdAppInfoListPath;
        ThirdAppInfoCallback requestCall = new ThirdAppInfoCallback(ThirdAppInfoDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class ThirdAppInfoCallback extends TypedResultAdapter<ThirdAppInfoDao> {

        private ThirdAppInfoCallback(Class<ThirdAppInfoDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * The paging values are strings and are posted as given; a null argument removes that key
     * rather than sending an empty value.
     */
    public static class ThirdAppInfoRequest extends RequestParams {

        @ProtoParam(name = "pageNum")
        String pageNum; //分页页数

        @ProtoParam(name = "pageSize")
        String pageSize;  //分页条数

        @ProtoParam(name = "token")
        String token;    //token

        public ThirdAppInfoRequest(String pageNum,
                                   String pageSize,
                                   String token
        ) {
            this.pageNum  = pageNum;
            this.pageSize  = pageSize;
            this.token  = token;
        }
    }
    /**
     *   第三方应用授权
     * 	@ appid
     * 	@ isAgree
     * 	@ token
     *
     */
    public void authThirdAppWithConsent(final AuthThirdAppConsentRequest request, final ResultCallback<AuthThirdAppDao> callback) {
        // Shares authThirdAppPath and AuthThirdAppCallback with authThirdApp; the only difference
        // in what is posted is the extra isAgree parameter.
        String url = baseUrl + authThirdAppPath;
        AuthThirdAppCallback requestCall = new AuthThirdAppCallback(AuthThirdAppDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    /**
     * Used by both authorisation methods; it only fixes the result type to AuthThirdAppDao.
     */
    private class AuthThirdAppCallback extends TypedResultAdapter<AuthThirdAppDao> {

        private AuthThirdAppCallback(Class<AuthThirdAppDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * isAgree is a primitive boolean, so toParamMap always sends it, as 1 for true or 0 for false.
     * Its true default is always overwritten by the constructor's argument.
     */
    public static class AuthThirdAppConsentRequest extends RequestParams {

        @ProtoParam(name = "isAgree")
        boolean isAgree = true; //是否同意

        @ProtoParam(name = "appid")
        String appid; //app id

        @ProtoParam(name = "token")
        String token;    //token

        public AuthThirdAppConsentRequest(String appid,
                                   boolean isAgree,
                                   String token
        ) {
            this.appid  = appid;
            this.isAgree  = isAgree;
            this.token  = token;
        }
    }
    /**
     *   第三方应用授权
     * 	@ appid
     * 	@ token
     *
     */
    public void authThirdApp(final AuthThirdAppRequest request, final ResultCallback<AuthThirdAppDao> callback) {
        String url = baseUrl + authThirdAppPath;
        AuthThirdAppCallback requestCall = new AuthThirdAppCallback(AuthThirdAppDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    /**
     * Without isAgree, only appid and token are posted, and each is dropped if it is null.
     */
    public static class AuthThirdAppRequest extends RequestParams {

        @ProtoParam(name = "appid")
        String appid; //app id

        @ProtoParam(name = "token")
        String token;    //token

        public AuthThirdAppRequest(String appid,
                                   String token
        ) {
            this.appid  = appid;
            this.token  = token;
        }
    }
    /**
     *   查询第三方应用列表
     * 	@ pageNum
     * 	@ pageSize
     * 	@ appType
     *
     */
    public void getThirdAppTypeList(final ThirdAppTypeListRequest request, final ResultCallback<ThirdAppTypeListDao> callback) {
        String url = baseUrl + thirdAppInfoListWithAppTypePath;
        ThirdAppTypeListCallback requestCall = new ThirdAppTypeListCallback(ThirdAppTypeListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class ThirdAppTypeListCallback extends TypedResultAdapter<ThirdAppTypeListDao> {

        private ThirdAppTypeListCallback(Class<ThirdAppTypeListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class ThirdAppTypeListRequest extends RequestParams {

        @ProtoParam(name = "pageNum")
        String pageNum; //分页页数

        @ProtoParam(name = "pageSize")
        String pageSize;  //分页条数

        @ProtoParam(name = "appType")
        String appType;    //应用类型

        public ThirdAppTypeListRequest(String pageNum,
                                       String pageSize,
                                       String appType
        ) {
            this.pageNum  = pageNum;
            this.pageSize  = pageSize;
            // A null appType becomes the empty string, so the appType key is always posted, while
            // a null pageNum or pageSize is still dropped.
            this.appType  = appType == null ? "" : appType;
        }
    }
}
