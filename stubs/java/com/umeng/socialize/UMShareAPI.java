// Stand-in for Umeng share 6.x (com.umeng.socialize.UMShareAPI): there is no share service to
// hold, so releasing does nothing.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void release() {
    }
}
