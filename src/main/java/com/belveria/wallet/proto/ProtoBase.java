/*
 * Base for the wallet's API clients. It keeps the server URL settings and turns the raw string
 * callbacks of HttpUtil.HttpCallback into typed results. Each adapter parses the body with Gson,
 * treats a BaseErr with code 200 as success and other codes as failure, then forwards the outcome
 * to a ResultCallback or CodeCallback. A null callback turns every outcome into a no-op.
 * switchEnvironment derives gamepetUrl from baseUrl, so it has to run after baseUrl changes for
 * the two to agree.
 */
package com.belveria.wallet.proto;

import android.util.Log;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseErr;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

public class ProtoBase {

    private static final String LOG_TAG = "ProtoBase";
    public static final String WALLET_PATH = "wallet/app/";
    public static final String JUSTOKEN_PROTOCOL_URL = "https://pages.walletsite.example/protocol.html";
    public static final String PING_URL_HTTPS = "https://api.walletsite.example/wallet/util/open/ping.do";
    public static final String PING_URL_HTTP = "http://api.walletsite.example/wallet/util/open/ping.do";
    public static final String HELP_CENTER_URL = "https://pages.walletsite.example/help_center.html";

    /**
     * Index 0 is the production host and index 1 the test host. switchEnvironment compares baseUrl
     * against index 1.
     */
    public static String[] BASE_URLS={"https://wallet.prodhost.example/","https://wallet.testhost.example/"};

    /**
     * This is computed once at class load. Reassigning BASE_URLS afterwards does not update it, so
     * baseUrl must be set directly.
     */
    public static String baseUrl = BASE_URLS[0] + WALLET_PATH;

    public static String gamepetUrl ="https://gamepet.prodhost.example/";

    /**
     * 根据 baseUrl 判断当前环境并设置 gamepetUrl，正式环境返回 true
     */
    public static  boolean switchEnvironment(){
        if(baseUrl.equals(BASE_URLS[1]+WALLET_PATH)){
            LogUtils.debug(LOG_TAG,"当前是测试环境");
            gamepetUrl ="https://gamepet.testhost.example/";
            return false;
        }else {
            gamepetUrl ="https://gamepet.prodhost.example/";
            LogUtils.debug(LOG_TAG,"当前是正式环境");
            return true;
        }
    }


    /**
     * object is null on network or parse failure. It holds the parsed response when the server
     * code is not 200.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailure(String errMsg, T object);
    }

    public interface CodeCallback {

        void onSuccess(String result);

        void onError(int code, String msg);

    }

    /**
     * Shared by GenericResultAdapter and CodeCallbackAdapter, while TypedResultAdapter builds its
     * own Gson through AppUtils.createGson.
     */
    protected Gson gson = new Gson();

    protected class GenericResultAdapter<T> implements HttpUtil.HttpCallback {

        private ResultCallback<T> callback;

        protected GenericResultAdapter(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String strResult) {
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }

            T object;
            try {
                // The target type is read from the generic superclass, so this works only when a
                // subclass fixes T, e.g. new GenericResultAdapter<PayOrderResponse>(cb) {}. For a
                // plain instance the superclass is not a ParameterizedType, the cast throws, and
                // the catch reports server_exception.
                object = gson.fromJson(strResult, (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(LOG_TAG, "[EXCEPTION] " + e.getMessage() + " [JSON] " + strResult);
                callback.onFailure(BaseApplication.getAppInstance().getString(R.string.server_exception), null); // 解析异常
                return;
            }
            // Only a BaseErr with code 200 succeeds. A null result (empty body) or a non-BaseErr
            // goes to onFailure with the raw body as its message.
            if (object instanceof BaseErr) {
                BaseErr err = (BaseErr) object;
                if (err.code == 200) {
                    callback.onSuccess(object);
                } else {
                    callback.onFailure(err.msg, object);
                }
            } else {
                callback.onFailure(strResult, object);
            }
        }

        @Override
        public void onFailure(String errMsg) {
            LogUtils.error(LOG_TAG, "onFailure->" + errMsg);
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }
            callback.onFailure(errMsg, null);
        }
    }

    /**
     * The caller passes the target class explicitly, so no subclassing is needed.
     */
    public class TypedResultAdapter<T> implements HttpUtil.HttpCallback {

        private Class<T> clazz;

        private ResultCallback<T> callback;

        protected TypedResultAdapter(Class<T> clazz, ResultCallback callback) {
            this.clazz = clazz;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String strResult) {
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }

            T object;

            try {
                object = AppUtils.createGson().create().fromJson(strResult, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug(LOG_TAG, "[EXCEPTION] " + e.getMessage() + " [JSON] " + strResult);
                // A parse failure here reports an empty message, unlike GenericResultAdapter,
                // which reports server_exception.
                callback.onFailure("", null); // 解析异常
                return;
            }

            // Gson returns null for an empty body, and this catches that case before the type
            // checks.
            if (null == object) {
                callback.onFailure("", null);
                return;
            }

            if (object instanceof BaseErr) {
                
                BaseErr err = (BaseErr) object;
                if (err.code == 200) {
                    Log.d(LOG_TAG,"success");
                    callback.onSuccess(object);
                } else {
                    Log.d(LOG_TAG,"返回code "+err.code);
                    callback.onFailure(err.msg, object);
                }
            } else {
                Log.d(LOG_TAG,"不是BaseErr类型");
                // Unlike GenericResultAdapter, a parsed object that is not a BaseErr counts as
                // success.
                callback.onSuccess(object);
            }
        }

        @Override
        public void onFailure(String errMsg) {
            LogUtils.error(LOG_TAG, "onFailure->" + errMsg);
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }

            callback.onFailure(errMsg, null);
        }
    }

    protected class CodeCallbackAdapter implements HttpUtil.HttpCallback {
        /**
         * These are local codes passed to onError: NETWORK_ERROR_CODE when the HTTP layer fails,
         * and PARSE_ERROR_CODE when the body cannot be read as a BaseErr or reads as null.
         */
        final static int NETWORK_ERROR_CODE = -9999;
        final static int PARSE_ERROR_CODE = -9998;

        private CodeCallback callback;

        protected CodeCallbackAdapter(CodeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String strResult) {
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }

            BaseErr err;
            try {
                err = gson.fromJson(strResult, BaseErr.class);
            } catch (Exception e) {
                LogUtils.debug(LOG_TAG, "[EXCEPTION] " + e.getMessage() + " [JSON] " + strResult);
                callback.onError(PARSE_ERROR_CODE, BaseApplication.getAppInstance().getString(R.string.server_exception)); // 解析异常
                return;
            }

            if (null == err) {
                callback.onError(PARSE_ERROR_CODE, BaseApplication.getAppInstance().getString(R.string.server_exception)); // 解析异常
                return;
            }

            if (err.code == 200) {
                // On success the callback receives msg, not the raw body, so any other fields of
                // the reply are dropped.
                callback.onSuccess(err.msg);
            } else {
                callback.onError(err.code, err.msg);
            }
        }

        @Override
        public void onFailure(String exceptionMessage) {
            // 没有回调的话，就不处理任何结果了
            if (null == callback) {
                return;
            }

            callback.onError(NETWORK_ERROR_CODE, exceptionMessage);
        }
    }
}
