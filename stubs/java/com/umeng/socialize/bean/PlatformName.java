// Stand-in for Umeng share 6.x (com.umeng.socialize.bean.PlatformName): the labels the share
// board shows for each platform; the app may replace them.
package com.umeng.socialize.bean;

public class PlatformName {

    public static String WEIXIN = "WeChat";
    public static String WEIXIN_CIRCLE = "WeChat Moments";
    public static String SINA = "Weibo";
}
