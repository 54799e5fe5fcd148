// Stand-in for the Alibaba captcha SDK (com.alibaba.verificationsdk.ui.IActivityCallback): the
// result of the captcha screen. Result code 1 carries the session id under "sessionID"; code 0 is
// a failure with "errorCode" and "errorMsg".
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {

    void onNotifyBackPressed();

    void onResult(int resultCode, Map<String, String> extra);
}
