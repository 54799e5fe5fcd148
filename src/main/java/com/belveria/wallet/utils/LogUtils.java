package com.belveria.wallet.utils;

import android.util.Log;

/**
 * 日志工具类
 * <p>
 * Every method writes to android.util.Log only while {@link #enabled} is true, so a release build
 * prints nothing. The three switches mean "debug/test build": besides the logging they let the
 * login, phone, Google and register screens skip the captcha and the Ali check, so they stay false
 * here.
 **/
@SuppressWarnings("unused")
public class LogUtils {

    private static final String DEFAULT_TAG = "wallet";

    /**
     * 日志开关，测试环境为 true
     */
    public static boolean enabled = false;

    /**
     * Same meaning as enabled, under the names the register and bind-phone screens read.
     */
    public static boolean DEBUG = false;

    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void logD(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        i(tag, msg);
    }

    public static void logMessage(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void print(String tag, String msg) {
        i(tag, msg);
    }

    public static void print(String msg) {
        i(DEFAULT_TAG, msg);
    }

    /**
     * 网络请求的地址和参数
     */
    public static void logRequest(String msg) {
        i("request", msg);
    }

    /**
     * 网络请求的结果
     */
    public static void logResult(String msg) {
        i("result", msg);
    }

    public static void logResultWithTag(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void errorWithLabel(String tag, String msg) {
        error(tag, msg);
    }

}
