/*
 * Holds fixed values for network calls: the success code 200, a set of numeric error codes,
 * binding action names, string and integer flags, and page addresses. BindActions.currentStatus
 * and DefaultValues.defaultValue are mutable statics rather than constants, so any code can
 * reassign them and every reader sees the new value.
 */
package com.belveria.wallet.utils.constant;

/**
 * 网络接口常量
 **/
public class ApiConstants {

    /**
     * HTTP请求响应码:  请求成功
     */
    public static final int okCode = 200;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode40008 = 40008;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13009 = 13009;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13012 = 13012;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13013 = 13013;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13008 = 13008;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode70000 = 70000;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13014 = 13014;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode13010 = 13010;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode40011 = 40011;

    /**
     * HTTP请求响应码
     */
    public static final int errorCodeNeg40022 = -40022;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode20004 = 20004;

    /**
     * HTTP请求响应码
     */
    public static final int errorCode40012 = 40012;

    /**
     * 空的字符串
     */
    public static final String emptyApiValue = "";

    /**
     * 绑定操作
     */
    public static class BindActions {

        /**
         * Action words are plain lowercase strings, so a comparison with them is case-sensitive.
         */
        public final static  String bindAction = "bind";

        public final static  String unbindAction = "unbind";

        public final static  String suspendAction = "suspend";

        public final static  String openAction = "open";

        /**
         * 当前状态值
         */
        public static String currentStatus = "";

    }


    /**
     * 默认值
     */
    public static class DefaultValues {

        /**
         * Not final, unlike the constants around it; an assignment anywhere in the app changes the
         * value every reader sees.
         */
        public static String defaultValue = "";

    }


    /**
     * 主官网访问地址
     */
    public static final String primaryWebsiteUrl = "https://portal.example/";

    /**
     * 官网访问地址
     */
    public static final String websiteUrl = "http://www.exchange.example";


    /**
     * Basic 公共Banner 参数
     */
    public static final String bannerRightButtonTextParam = "bannerRightButtonText=";

    /**
     * 协议页面地址
     */
    public static final String protocolUrl = "https://pages.service.example/userProtocol.html";


    /**
     * 标志值
     */
    public static class ValueFlags {

        /**
         * String forms of -1 through 2. StatusCodes below holds integer codes 0 through 3.
         */
        public static final String minusOneFlag = "-1";

        public static final String zeroFlag = "0";

        public static final String oneFlag = "1";

        public static final String twoFlag = "2";

    }


    /**
     * 状态码
     */
    public static class StatusCodes {

        /**
         * Plain integers named after their own values, from 0 to 3.
         */
        public final static int codeZero = 0;

        public final static int codeOne = 1;

        public final static int codeTwo = 2;

        public final static int codeThree = 3;

    }


}
