// Stand-in for the Alibaba captcha SDK (com.alibaba.verificationsdk.ui.VerifyActivity): the
// captcha service is not available, so the verification succeeds at once and hands back a new
// session id, which the app then has its own server check.
package com.alibaba.verificationsdk.ui;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VerifyActivity {

    public static void startSimpleVerifyUI(Context context, VerifyType type, String appKey,
                                           String extra, IActivityCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("sessionID", UUID.randomUUID().toString());
        callback.onResult(1, result);
    }
}
