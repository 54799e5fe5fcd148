// Stand-in for the Alibaba JAQ security SDK
// (com.alibaba.wireless.security.jaq.SecurityVerification): the app only keeps an instance.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityVerification {

    private final Context context;

    public SecurityVerification(Context context) {
        this.context = context;
    }
}
