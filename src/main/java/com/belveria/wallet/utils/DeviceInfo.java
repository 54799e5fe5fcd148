/*
 * Thin static wrappers return the device's default locale language, the available locales and
 * build details (OS release, model, brand), with no state or caching.
 */
package com.belveria.wallet.utils;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {
    // 手机当前语言
    public static String getLanguage2() {
        // Gives only the language part of the default locale, such as "en", without the country or
        // variant.
        return Locale.getDefault().getLanguage();

    }

    // 获取当前所有支持的语言
    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    // 手机版本
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 手机手机厂商及型号
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    // 手机手机品牌
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
}
