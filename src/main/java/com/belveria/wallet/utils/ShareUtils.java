package com.belveria.wallet.utils;

import android.app.Activity;

/**
 * 分享平台工具类
 * <p>
 * A share platform is usable when its client app is installed. The names are those of the share
 * SDK's platforms (SHARE_MEDIA.getName()); a name with no known client counts as available.
 **/
public class ShareUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isPlatformAvailable(String platformName, Activity activity) {
        if (activity == null || StringUtils.isBlank(platformName)) {
            return false;
        }
        String packageName = clientPackageOf(platformName);
        return packageName == null || AppUtils.isAppExisted(activity, packageName);
    }

    public static boolean isPlatformEnabled(String platformName, Activity activity) {
        return isPlatformAvailable(platformName, activity);
    }

    public static boolean checkPlatform(String platformName, Activity activity) {
        return isPlatformAvailable(platformName, activity);
    }

    private static String clientPackageOf(String platformName) {
        String name = platformName.toLowerCase();
        if (name.startsWith("weixin")) {
            return WECHAT_PACKAGE;
        } else if (name.startsWith("sina")) {
            return WEIBO_PACKAGE;
        }
        return null;
    }

}
