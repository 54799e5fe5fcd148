/*
 * Turns JSON strings from a web page into native actions. openLocalPage parses a flat JSON object,
 * resolves its "page" value to an Activity class by reflection, copies every other key into Intent
 * extras and starts that Activity. handleNativeCall parses a JsCallParams and delegates to
 * AppUtils, either launching the target or checking that it exists. Both methods stop quietly and
 * do nothing on a null or destroyed Activity, blank input or unparsable JSON.
 */
package com.belveria.wallet.utils.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

/**
 * @description js要跳转原生界面
 **/
public class JsPageRouter {
    private static final String TAG = "JsWebViewHelper";
    private static final String PAGE_KEY = "page";
    /**
     * Class names that begin with this prefix are rewritten to the com.belveria.wallet package
     * before lookup, so they still resolve to classes in this app.
     */
    private static final String OLD_PACKAGE = "com.justtoken.wallet";

    /**
     * @description   打开本地原生界面
     **/
    public static void openLocalPage(Activity activity, String params) {
        LogUtils.debug(TAG,"openLocalPage——>"+params);
        // A destroyed Activity cannot start another, so the call returns without doing anything.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (StringUtils.isBlank(params)) {
            return;
        }
        Gson gson = new Gson();
        Map<String, String> pairs;
        try {
            // Parsing into a raw Map gives string keys, but values keep their JSON types: numbers
            // become Double and nested objects become maps. That is why the extras loop below
            // treats values as Object.
            pairs = gson.fromJson(params, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (pairs == null) {
            return;
        }
        Intent intent = null;
        // A JSON object has unique keys, so at most one "page" entry exists. The break stops the
        // loop as soon as that entry yields an Intent.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) pairs.entrySet()) {
            if (entry != null && PAGE_KEY.equals(entry.getKey())) {
                String pageClassName = entry.getValue();
                if (StringUtils.isNotBlank(pageClassName)) {
                    try {
                        if (pageClassName.startsWith(OLD_PACKAGE)) {
                            // For example, "com.justtoken.wallet.activity.X" becomes
                            // "com.belveria.wallet.activity.X".
                            pageClassName = pageClassName.replace(OLD_PACKAGE, "com.belveria.wallet");
                        }
                        LogUtils.info(TAG, "跳转的页面是->" + pageClassName);
                        Class pageClass = Class.forName(pageClassName);
                        if (pageClass == null) {
                            continue;
                        }
                        intent = new Intent(activity, pageClass);
                        break;
                    } catch (ClassNotFoundException e) {
                        // An unknown class name leaves intent null, so no extras are added and
                        // nothing is started.
                        e.printStackTrace();
                    }
                }
            }
        }
        if (intent != null) {
            // Every key except "page" becomes a String extra. For example, {"page":"...","id":5}
            // puts id = "5.0", because Gson reads the number 5 as Double 5.0.
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) (Set) pairs.entrySet()) {
                if (entry != null && !PAGE_KEY.equals(entry.getKey())) {
                    Object value = entry.getValue();
                    intent.putExtra(entry.getKey(), value == null ? null : String.valueOf(value));
                }
            }
        }
        if (intent != null) {
            try {
                // startActivity can still throw, for example when the class is not an Activity
                // declared in the manifest. The exception is swallowed so the caller is not
                // interrupted.
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @description 处理js对原生的调用
     **/
    public static boolean handleNativeCall(Activity activity, String param) {
        if (activity == null || activity.isDestroyed() || StringUtils.isBlank(param)) {
            return false;
        }
        JsCallParams params = null;
        try {
            Gson gson = new Gson();
            // On malformed JSON the exception is logged and params stays null, which leads to the
            // false return just below.
            params = gson.fromJson(param, JsCallParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (params == null || StringUtils.isBlank(params.getTarget())) {
            return false;
        }
        // Any mode other than "1", including a missing mode that keeps the default "0", goes to
        // the existence check instead of a launch.
        if (JsCallParams.MODE_WITH_PARAM.equals(params.getMode())) {
            return AppUtils.launchApp(activity, params.getTarget(), params.getParams());
        } else {
            return AppUtils.isAppExisted(activity, params.getTarget());
        }
    }
}
