/*
 * Wraps one shared OkHttp client for the app's HTTP calls: blocking get and post that return the
 * body or throw, and asynchronous GET, form, JSON and multipart requests that report through
 * HttpCallback. getAsyncWithCallback always appends common URL parameters (token, platform,
 * version, language, channel). postAsync and uploadFileAsync add the same fields only when they
 * are given params, and postRawAsync adds none. The asynchronous failure handlers turn
 * IOExceptions into localized messages based on network availability and exception type, and
 * postAsync and postRawAsync also time requests to the API host for ApiRateLimiter. Callbacks are
 * posted to the main thread through mainHandler unless setSyncCallbacks(true) was called, in which
 * case they run on OkHttp's callback thread.
 */
package com.belveria.wallet.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.Response;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RequestParams;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.utils.throttle.ApiRateLimiter;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HttpUtil {
    /**
     * Built once by getClient, and every request method goes through it, so the connection pool
     * and the 30-second timeouts are shared app-wide.
     */
    private static okhttp3.OkHttpClient client;
    /**
     * Posts callbacks to the main looper; it is assigned only inside getClient's initialization
     * block, next to the client.
     */
    private static Handler mainHandler;
    public static final String logTag = "HttpUtil";

    /**
     * @return 单例模式的客户端
     */
    private static okhttp3.OkHttpClient getClient() {
        // Double-checked lazy creation: the first caller builds the client with 30-second connect,
        // read and write timeouts plus the main-thread handler, and later callers get that same
        // instance.
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    client = new okhttp3.OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return client;
    }

    /**
     * Content type that post uses for its string body, whatever that string contains.
     */
    private static final okhttp3.MediaType FORM_MEDIA_TYPE =
            okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Read by every asynchronous callback at the moment it runs: false (the default) posts results
     * through mainHandler, true calls the HttpCallback directly on OkHttp's thread. Because it is
     * static, a change affects every callback that runs afterwards, including those of requests
     * already in flight.
     */
    private static boolean syncCallbacks;

    /**
     * 设置回调方式
     *
     * @param syncCallbacks true为非UI线程回调, false为UI线程回调（默认）
     */
    public static void setSyncCallbacks(boolean syncCallbacks) {
        HttpUtil.syncCallbacks = syncCallbacks;
    }

    /**
     * Synchronous: returns whatever newCall(request).execute() yields and lets its IOException reach the
     * caller.
     */
    public static Response execute(okhttp3.Request request) throws IOException {
        return getClient().newCall(request).execute();
    }

    /**
     * Async counterpart of execute; the given callback runs on OkHttp's dispatcher thread, with no
     * hop to the main thread.
     */
    public static void enqueue(okhttp3.Request request, okhttp3.Callback callback) {
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * Fire-and-forget: failures are dropped, and any response is closed so its connection can go
     * back to the pool.
     */
    public static void enqueueIgnoringResult(okhttp3.Request request) {
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * When isSuccessful() is false, the response becomes an IOException whose message includes the response.
     * A string is returned only on the isSuccessful() path.
     */
    public static String get(String url) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();

        Response response = execute(request);

        if (response.isSuccessful()) {
            // string() reads the whole body and closes it, so the success path needs no separate
            // close.
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * Same contract as get: the string when isSuccessful() is true, otherwise an IOException carrying the
     * response.
     */
    public static String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, json);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * 异步发送get请求
     *
     * @param url   url字符串
     * @param map   参数
     * @param httpCallback   回调接口
     */
    public static void getAsync(String url, Map<String, String> map, HttpCallback httpCallback) {
        String responseUrl = appendParams(url, map);
        getAsyncWithCallback(responseUrl, httpCallback, false);
    }

    /**
     * 异步发送get请求
     *
     * @param url               已经拼接好参数的url字符串
     * @param wrapResultInJSON  true为包装JSON，false为不包装
     *                          保证服务器后台返回的纯string类型的结果转化为带JSON形式的字符串,
     *                          方便gson解析
     * @param callback          回调接口
     */
    public static void getAsyncWithCallback(String url,
                                            final HttpCallback callback,
                                            final boolean wrapResultInJSON) {
        // Common params are appended on every call without checking for existing keys, so a url
        // that already carries token or lang ends up with a second copy.
        String appendedParamsUrl = appendParams(url, getCommonParams());
        // the appended common params carry the token, so only the caller's url is logged
        LogUtils.log(logTag,"请求G的url——>"+url);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(appendedParamsUrl)
                .build();
        enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Message selection: offline gives net_unavailable, a timeout or connect error
                // gives connect_time_out, and any other IOException keeps the raw "[fail] call |
                // exception" text.
                String errorMsg;
                errorMsg = "[fail] " + call.toString() + " | " + e.toString();
                if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
                    errorMsg =  BaseApplication.getAppInstance().getString(R.string.net_unavailable);
                }else{
                    if (e instanceof SocketTimeoutException||e instanceof ConnectException) {
                        errorMsg = BaseApplication.getAppInstance().getString(R.string.connect_time_out);
                        LogUtils.log(logTag,"连接超时或连接错误01"+url);
                    }else {
                        Log.e(logTag,"不是连接的错误，立即进行接口域名切换");
                    }
                }
                // With a null callback the failure is only logged and never reported.
                if (callback != null) {
                    if (!syncCallbacks) {
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(finalErrorMsg);
                            }
                        });
                    } else {
                        callback.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                String resultStr;
                String errorMsg;
                try {
                    String responseString = response.body().string();
                    // Wrapping lets a bare body be parsed as a field: the body [1,2] becomes
                    // {"result":[1,2]}. The body is inserted as is, with no quoting or escaping.
                    resultStr = wrapResultInJSON ? "{\"result\":" + responseString + "}" : responseString;
                    LogUtils.logResult("请求的结果——>"+resultStr);
                    errorMsg = null;
                } catch (IOException e) {
                    errorMsg = "[fail] " + call.toString() + " | " + e.toString();
                    resultStr = null;
                }
                // Success only means that reading the body did not throw. isSuccessful() is not checked on
                // this path, so an error status with a readable body still reaches onSuccess.
                final boolean succeed = resultStr != null;
                if (callback != null) {
                    if (!syncCallbacks) {
                        // Fallback when the main handler or its looper thread is absent: onFailure
                        // is called directly on this thread with whatever errorMsg holds, and the
                        // method returns without reporting success.
                        if (mainHandler == null ||
                                mainHandler.getLooper() == null ||
                                mainHandler.getLooper().getThread() == null) {
                            LogUtils.log(logTag, "回调 onfailure 并返回");
                            callback.onFailure(errorMsg);
                            return;
                        }
                        final String finalResultStr = resultStr;
                        final String finalErrorMsg = errorMsg;
                        // Final copies are needed so the Runnable can read these values after
                        // onResponse has returned.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (succeed) {
                                    callback.onSuccess(finalResultStr);
                                } else {
                                    callback.onFailure(finalErrorMsg);
                                }
                            }
                        });
                    } else {
                        if (succeed) {
                            callback.onSuccess(resultStr);
                        } else {
                            callback.onFailure(errorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * @param url               提交的地址
     * @param requestParamsBase 表单数据，isJsonBody为false时使用
     * @param callback          回调接口
     * @param isJsonBody        false为form表单，true为直接将json形式的string请求体以字符串形式上传
     * @param requestBodyStr    json形式的请求体字符串，isJsonBody为true时使用
     */
    public static void postRawAsync(String url, RequestParams requestParamsBase,
                                    final HttpCallback callback, boolean isJsonBody, String requestBodyStr) {
        LogUtils.log(logTag, "postAsynWithoutAddingExtraParams");

        LogUtils.logRequest("请求的url是——>" + url);
        okhttp3.Request request = null;
        // In form mode each toParamMap entry becomes a field through String.valueOf, so a null
        // value is sent as the text "null". Neither mode adds a token or any other common
        // parameter.
        if (!isJsonBody) {
            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

            if (requestParamsBase != null) {
                Map<String, Object> map = requestParamsBase.toParamMap();
                if (map.size() > 0) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        Object value = map.get(key);
                        builder.add(key, String.valueOf(value));
                    }
                }
            }

            okhttp3.FormBody requestBody = builder.build();
            request = new okhttp3.Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            LogUtils.logRequest("请求的参数是——>" + new com.google.gson.Gson().toJson(requestBody));
        } else {
            // JSON mode uses only requestBodyStr, and an empty or null one posts an empty body;
            // requestParamsBase is ignored.
            if (!TextUtils.isEmpty(requestBodyStr)) {
                okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody =
                        RequestBody.create(mediaType, requestBodyStr);
                request = new okhttp3.Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                LogUtils.logRequest("请求的参数是——>" + requestBodyStr);
            } else {
                request = new okhttp3.Request.Builder()
                        .url(url)
                        .post(RequestBody.create(null, new byte[0]))
                        .build();
            }
        }
        // Rate-limit timing applies only when the url contains the current API base URL, and
        // String.valueOf turns a null baseUrl into "null". The start time is taken just before
        // enqueue, so the measured duration includes queueing and the whole exchange.
        String apiHostForCheckLimiting = String.valueOf(ProtoBase.baseUrl);
        boolean checkLimitingNeeded = StringUtils.isNotBlank(url) && url.contains(apiHostForCheckLimiting);
        final Long requestStartTime = System.currentTimeMillis();
        enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // try_later is the default, and the offline and connect-error branches replace it.
                // Only timeouts and connect errors are timed into ApiRateLimiter, and only for the
                // API host; any other failure, when the network is available, resets the limiter.
                String errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                LogUtils.log(logTag, "onFailure——>" + "[onFailure] " + call.toString() + " | " + e.toString());
                if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
                    errorMsg = BaseApplication.getAppInstance().getString(R.string.net_unavailable);
                } else {
                    if (e instanceof SocketTimeoutException||e instanceof ConnectException) {
                        errorMsg = BaseApplication.getAppInstance().getString(R.string.connect_time_out);
                        LogUtils.log(logTag, "连接超时或连接错误02" + url);
                        if (checkLimitingNeeded) {
                            Long requestDuration = System.currentTimeMillis() - requestStartTime;
                            ApiRateLimiter.checkRequest(requestDuration, apiHostForCheckLimiting);
                        }
                    }else {
                        Log.e(logTag,"不是连接的错误，立即进行接口域名切换");
                        ApiRateLimiter.reset();
                    }
                }
                if (callback != null) {
                    if (!syncCallbacks) {
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(finalErrorMsg);
                            }
                        });
                    } else {
                        callback.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                LogUtils.log(logTag, "onResponse");
                // Every response from the API host is timed whatever its status code, because the
                // limiter receives only the elapsed milliseconds and the host.
                if (checkLimitingNeeded) {
                    Long requestDuration = System.currentTimeMillis() - requestStartTime;
                    ApiRateLimiter.checkRequest(requestDuration, apiHostForCheckLimiting);
                }

                String resultStr;
                String errorMsg;
                try {
                    String responseString = response.body().string();
                    LogUtils.logResult("返回的结果——>" + responseString);
                    resultStr = responseString;
                    errorMsg = null;
                } catch (IOException e) {
                    LogUtils.log(logTag, "[onResponse fail] " + call.toString() + " | " + e.toString());
                    // A failure while reading the body is reported with the generic try_later text
                    // rather than the exception.
                    errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                    resultStr = null;
                }

                // As in getAsyncWithCallback, any readable body counts as success, including an
                // empty one and one returned with an error status.
                final boolean succeed = resultStr != null;

                if (callback != null) {
                    if (!syncCallbacks) {
                        if (mainHandler == null ||
                                mainHandler.getLooper() == null ||
                                mainHandler.getLooper().getThread() == null) {
                            LogUtils.log(logTag, "回调 onfailure 并返回");
                            callback.onFailure(errorMsg);
                            return;
                        }
                        final String finalResultStr = resultStr;
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (succeed) {
                                    callback.onSuccess(finalResultStr);
                                } else {
                                    callback.onFailure(finalErrorMsg);
                                }
                            }
                        });
                    } else {
                        if (succeed) {
                            callback.onSuccess(resultStr);
                        } else {
                            callback.onFailure(errorMsg);
                        }
                    }
                } else {
                    // With no callback the response is only logged.
                    LogUtils.log(logTag, "callback == null");
                }
            }
        });
    }


    /**
     * Form POST in which shared fields are added only when paramsBase is non-null; with a null
     * paramsBase the form is sent empty, without even a token. Result delivery follows
     * syncCallbacks, and requests to the API host are timed for ApiRateLimiter as in postRawAsync.
     */
    public static void postAsync(String url,
                                 RequestParams paramsBase,
                                 final HttpCallback callback) {
        LogUtils.log(logTag, "postAsyn" + url);
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        if (paramsBase != null) {
            Map<String, Object> map = paramsBase.toParamMap();
            // hasToken records whether the caller supplied a token, so the cached one is added
            // only as a fallback. plat, version, lang and channel are added unconditionally, and
            // because FormBody keeps repeated names they can appear twice if the caller's map
            // already has them.
            boolean hasToken = false;
            if (map.size() > 0) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    Object value = map.get(key);
                    builder.add(key, String.valueOf(value));
                    if ("token".equals(key)) {
                        hasToken = true;
                    }
                }
            }
            // A null, empty or whitespace-only cached token is not sent.
            if (!hasToken && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
                builder.add("token", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
            }
            builder.add("plat", "adr_" + AppUtils.getOsVersion());
            builder.add("version", "" + AppUtils.getVersionName(BaseApplication.getAppContext()));
            String baseLanguage = SupportedLocales.getSavedLanguage(BaseApplication.getAppContext());
            // Only an exact "zh" is kept; any other saved language, such as "fr" or "zh-TW", is
            // sent as "en".
            baseLanguage = (baseLanguage.equals("zh") ? baseLanguage : "en");
            builder.add("lang", baseLanguage);
            builder.add("channel", "pet");
        }

        okhttp3.FormBody requestBody = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        LogUtils.logRequest("请求的url是——>" + url);
        // The logged parameter list skips every field named token, so the session token stays out
        // of the request log; a trailing '&' is left in place.
        StringBuilder logParams = new StringBuilder();
        for (int i = 0; i < requestBody.size(); i++) {
            if (!"token".equals(requestBody.name(i))) {
                logParams.append(requestBody.name(i)).append('=').append(requestBody.value(i)).append('&');
            }
        }
        LogUtils.logRequest("请求的参数是——>" + logParams);

        String apiHostForCheckLimiting = String.valueOf(ProtoBase.baseUrl);
        boolean checkLimitingNeeded = StringUtils.isNotBlank(url) && url.contains(apiHostForCheckLimiting);
        final Long requestStartTime = System.currentTimeMillis();
        enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                LogUtils.log(logTag, "onFailure——>" + "[onFailure] " + call.toString() + " | " + e.toString());
                if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
                    errorMsg =  BaseApplication.getAppInstance().getString(R.string.net_unavailable);
                }else {
                    if (e instanceof SocketTimeoutException||e instanceof ConnectException) {
                        errorMsg = BaseApplication.getAppInstance().getString(R.string.connect_time_out);
                        LogUtils.log(logTag, "连接超时或连接错误03" + url);
                        if (checkLimitingNeeded) {
                            Long requestDuration = System.currentTimeMillis() - requestStartTime;
                            ApiRateLimiter.checkRequest(requestDuration, apiHostForCheckLimiting);
                        }
                    }else {
                        Log.e(logTag,"不是连接的错误，立即进行接口域名切换");
                        ApiRateLimiter.reset();
                    }
                }
                if (callback != null) {
                    if (!syncCallbacks) {
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(finalErrorMsg);
                            }
                        });
                    } else {
                        callback.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                LogUtils.log(logTag, "onResponse");
                if (checkLimitingNeeded) {
                    Long requestDuration = System.currentTimeMillis() - requestStartTime;
                    ApiRateLimiter.checkRequest(requestDuration, apiHostForCheckLimiting);
                }

                String resultStr;
                String errorMsg;
                try {
                    String responseString = response.body().string();
                    LogUtils.logResult("返回的结果 " + url + "——>" + responseString);
                    resultStr = responseString;
                    errorMsg = null;
                } catch (IOException e) {
                    LogUtils.log(logTag, "[onResponse fail] " + call.toString() + " | " + e.toString());
                    errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                    resultStr = null;
                }


                // Unlike the other async methods, success here needs a non-blank body, so an empty
                // or whitespace-only response goes to onFailure.
                final boolean succeed = StringUtils.isNotBlank((resultStr));
                // errorMsg is blank whenever reading the body succeeded and is then replaced by
                // the placeholder "msg", so an empty body ends up as onFailure("msg").
                if(!StringUtils.isNotBlank(errorMsg)){
                    errorMsg ="msg";
                }
                LogUtils.logResultWithTag(logTag, "结果 isSuccess msg->" + succeed + " " + errorMsg);


                if (callback != null) {
                    if (!syncCallbacks) {
                        if (mainHandler == null ||
                                mainHandler.getLooper() == null ||
                                mainHandler.getLooper().getThread() == null) {
                            LogUtils.log(logTag, "回调 onfailure 并返回");
                            callback.onFailure(errorMsg);
                            return;
                        }
                        final String finalResultStr = resultStr;
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (succeed) {
                                    callback.onSuccess(finalResultStr);
                                } else {
                                    callback.onFailure(finalErrorMsg);
                                }
                            }
                        });
                    } else {
                        if (succeed) {
                            callback.onSuccess(resultStr);
                        } else {
                            callback.onFailure(errorMsg);
                        }
                    }
                } else {
                    LogUtils.log(logTag, "callback == null");
                }
            }
        });
    }

    /**
     * Multipart upload of one file, sent under the part name "files", together with form fields.
     * Unlike postAsync it does no rate-limit timing and has no main-handler fallback check, and
     * its failure text is only try_later or net_unavailable.
     */
    public static void uploadFileAsync(String url,
                                       RequestParams paramsBase,
                                       String filePathWithFilename,
                                       final HttpCallback callback) {
        LogUtils.log(logTag, "postFileAsyn");
        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
        if (paramsBase != null) {
            Map<String, Object> map = paramsBase.toParamMap();
            boolean hasToken = false;
            if (map.size() > 0) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    Object value = map.get(key);
                    builder.addFormDataPart(key, String.valueOf(value));
                    if ("token".equals(key)) {
                        hasToken = true;
                    }
                }
                // Here the cached-token fallback sits inside the non-empty-map check, so a
                // paramsBase whose map is empty gets no token at all.
                if (!hasToken && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
                    builder.addFormDataPart("token", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
                }
            }
            builder.addFormDataPart("plat", "adr_" + AppUtils.getOsVersion());
            builder.addFormDataPart("version", "" + AppUtils.getVersionName(BaseApplication.getAppContext()));
            String baseLanguage = SupportedLocales.getSavedLanguage(BaseApplication.getAppContext());
            // The saved language is sent as is, without the zh/en mapping that postAsync and
            // getCommonParams apply.
            builder.addFormDataPart("lang", "" + baseLanguage);
            builder.addFormDataPart("channel", "pet");
        }
        LogUtils.logRequest("请求的url是——>" + url);
        LogUtils.log(logTag, "传递过来的文件路径——>" + filePathWithFilename);
        File file = new File(filePathWithFilename);
        // A missing file is only logged, and the request is still built from the given path.
        if (!file.exists()) {
            LogUtils.log(logTag, "文件不存在");
        }
        // The file is always labelled application/octet-stream, regardless of its real type.
        RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file);
        // The part's filename is the last path segment, so "/sdcard/a/photo.jpg" is sent as
        // "photo.jpg".
        builder.addFormDataPart("files", file.getName(), body);
        okhttp3.MultipartBody requestBody = builder.build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                LogUtils.log(logTag, "onFailure——>" + "[onFailure] " + call.toString() + " | " + e.toString());
                if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
                    errorMsg =  BaseApplication.getAppInstance().getString(R.string.net_unavailable);
                }
                if (callback != null) {
                    if (!syncCallbacks) {
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(finalErrorMsg);
                            }
                        });
                    } else {
                        callback.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                LogUtils.log(logTag, "onResponse");

                String resultStr;
                String errorMsg;
                try {
                    String responseString = response.body().string();
                    LogUtils.logResult("返回的结果——>" + responseString);
                    resultStr = responseString;
                    errorMsg = null;
                } catch (IOException e) {
                    LogUtils.log(logTag, "[onResponse fail] " + call.toString() + " | " + e.toString());
                    errorMsg = BaseApplication.getAppInstance().getString(R.string.try_later);
                    resultStr = null;
                }

                final boolean succeed = resultStr != null;

                if (callback != null) {
                    if (!syncCallbacks) {
                        final String finalResultStr = resultStr;
                        final String finalErrorMsg = errorMsg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (succeed) {
                                    callback.onSuccess(finalResultStr);
                                } else {
                                    callback.onFailure(finalErrorMsg);
                                }
                            }
                        });
                    } else {
                        if (succeed) {
                            callback.onSuccess(resultStr);
                        } else {
                            callback.onFailure(errorMsg);
                        }
                    }
                }
            }
        });
    }


    public static String buildUrl(String baseUrl, Map<String, ?> param) {
        String finalUrl = baseUrl;
        if (finalUrl.contains("?")) {
            for (String key : param.keySet()) {
                finalUrl = finalUrl + "&" + key + "=" + param.get(key);
            }
        } else {
            int i = 0;
            for (String key : param.keySet()) {
                if (i == 0) {
                    finalUrl = finalUrl + "?" + key + "=" + param.get(key);
                } else {
                    finalUrl = finalUrl + "&" + key + "=" + param.get(key);
                }
                i++;
            }
        }
        return finalUrl;
    }

    /**
     * Same joining rule as buildUrl, restricted to String values; the GET path uses it for both
     * the caller's params and the common params.
     */
    @NonNull
    private static String appendParams(String baseUrl, Map<String, String> newParams) {
        String finalUrl = baseUrl;

        if (baseUrl.contains("?")) {
            for (String key : newParams.keySet()) {
                finalUrl = finalUrl + "&" + key + "=" + newParams.get(key);
            }
        } else {
            int i = 0;
            for (String key : newParams.keySet()) {
                if (i == 0) {
                    finalUrl = finalUrl + "?" + key + "=" + newParams.get(key);
                } else {
                    finalUrl = finalUrl + "&" + key + "=" + newParams.get(key);
                }
                i++;
            }
        }
        return finalUrl;
    }

    /**
     * The token is included only when the cache root, the user info and the token are all
     * non-null, so an empty token string is still sent. plat, channel, version and lang (zh kept,
     * anything else sent as en) are always present. A new HashMap is built on each call, so the
     * parameter order in the URL follows HashMap iteration.
     */
    private static HashMap<String, String> getCommonParams() {
        HashMap<String, String> map = new HashMap<>();
        if (AppCache.getInstance().cacheDataRoot != null && AppCache.getInstance().cacheDataRoot.userInfoDao != null && AppCache.getInstance().cacheDataRoot.userInfoDao.token != null) {
            map.put("token", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        }
        map.put("plat", "adr_" + AppUtils.getOsVersion());
        map.put("channel", "pet");
        map.put("version", AppUtils.getVersionName(BaseApplication.getAppContext()));
        String baseLanguage = SupportedLocales.getSavedLanguage(BaseApplication.getAppContext());
        baseLanguage = (baseLanguage.equals("zh") ? baseLanguage : "en");
        map.put("lang",baseLanguage);
        return map;
    }

    /**
     * onSuccess receives the response body text, wrapped as {"result":...} when
     * getAsyncWithCallback is asked to wrap. onFailure receives a localized message, or the raw
     * "[fail] ..." exception text for some GET failures; it can also receive null when no main
     * handler is available.
     */
    public interface HttpCallback {
        void onSuccess(String result);

        void onFailure(String message);
    }
}
