/*
 * Guesses display traits of the device from several sources: system properties read through
 * SystemPropertyUtil, keys in the system build.prop file, a package-manager feature flag, and
 * vendor classes called through reflection. Each probe treats a missing source as "not present",
 * so on most devices the checks quietly return false. None of the methods caches its answer, so
 * each call reads its sources again.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceUtils {
    private static final String TAG = "DeviceUtil";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";

    /**
     * Gives true only when isMiui returns false and the "ro.miui.notch" property reads 1. The
     * property read passes 0 as the default.
     */
    public static boolean isFullScreenDevice(Context context) {
        //判断miui 是全面屏
        if (isMiui(context) == false) {
            int miui_full_screen = SystemPropertyUtil.getSystemPropertyInt(context, "ro.miui.notch", 0);
            if (miui_full_screen == 1) {
                LogUtils.log(TAG, "是全面屏");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是MIUI
     */
    public static boolean isMiui(Context context) {

        LogUtils.log(TAG, "isMIUI");
        Properties prop = new Properties();
        boolean miui_value = false;
        FileInputStream fis = null;
        try {
            // Environment.getRootDirectory() is the system partition, so this reads the build.prop
            // file in it. If that file cannot be opened or read, the catch blocks leave the result
            // false.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
            // Any one of the three keys being present is enough to return true.
            miui_value = prop.getProperty(MIUI_VERSION_CODE_KEY, null) != null || prop.getProperty(MIUI_VERSION_NAME_KEY, null) != null || prop.getProperty(MIUI_STORAGE_KEY, null) != null;
            LogUtils.log(TAG, "isMIUI——>" + miui_value);
            return miui_value;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.log(TAG, "FileNotFoundException isMIUI——>" + miui_value);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.log(TAG, " IOException isMIUI——>" + miui_value);
        } finally {
            // The stream is closed on every path, including the early return inside the try.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return miui_value;
    }

    /**
     * 是否为刘海屏
     */
    public static boolean isNotchDevice(Context context) {
        LogUtils.log(TAG, "isNotch");
        LogUtils.log(TAG, "获取是否是全面屏的值——>" + SystemPropertyUtil.getSystemPropertyInt(context, "ro.miui.notch", 0));
        boolean isNotch = true;
        // Any one source gives true: the property first, then the three vendor checks in order,
        // stopping at the first match.
        if (SystemPropertyUtil.getSystemPropertyInt(context, "ro.miui.notch", 0) == 1) {
            LogUtils.log(TAG, "是全面屏");
        } else if (hasHuaweiNotch(context) || hasOppoNotch(context) || hasFtFeatureNotch(context)) {
            LogUtils.log(TAG, "是全面屏");
        } else {
            isNotch = false;
        }
        LogUtils.log(TAG, "不是全面屏2");
        return isNotch;

    }

    /**
     * 华为Notch
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is loaded by name, so on devices without it a ClassNotFoundException is
            // caught and the result stays false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // The call passes the Class object as the receiver and its boolean result is
                // unboxed.
                hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    /**
     * Oppo Notch
     */
    private static boolean hasOppoNotch(Context context) {
        // Asks the package manager for a named system feature, which is simply absent on other
        // devices.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * FtFeature Notch
     */
    private static boolean hasFtFeatureNotch(Context context) {
        boolean hasNotch = false;
        try {


            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            // Scans declared methods for one named "isFeatureSupport" in any letter case and calls
            // only the first match. The argument passed to it is a fixed int constant, and if no
            // match is found the result stays false.
            Method[] gets = ftFeature.getDeclaredMethods();
            if (gets != null) {
                for (int i = 0; i < gets.length; ++i) {
                    Method test = gets[i];
                    if (test == null || !test.getName().equalsIgnoreCase("isFeatureSupport")) {
                        continue;
                    }
                    hasNotch = (boolean) test.invoke(ftFeature, 0x00000020);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }
}
