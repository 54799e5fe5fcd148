// Stand-in for Umeng share 6.x (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms the
// app offers.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA;

    public String getName() {
        return name().toLowerCase(Locale.US);
    }
}
