/*
 * Checks fixed groups of runtime permissions and returns those not yet granted, as an array in the
 * group's order. Each method walks its own group and keeps every permission whose check returns
 * -1, which is PackageManager.PERMISSION_DENIED. When all are granted, the result is an empty
 * array rather than null. The storage and phone variants also log each permission as JSON before
 * its check and again when it is denied.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private static final String TAG = "CheckPermissionUtils";
    /**
     * Camera plus both storage permissions; this order is the order of any returned array.
     */
    private static String[] requiredPermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static String[] phonePermissions = {"android.permission.READ_PHONE_STATE"};

    private PermissionUtils() {
    }

    public static String[] getMissingPermissions(Context context) {
        List<String> missingPerm = new ArrayList<>();
        for (String perm : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, perm) == -1) {
                missingPerm.add(perm);
            }
        }
        String[] missingPermissions = new String[missingPerm.size()];
        // The array is sized exactly to the list, so toArray fills it and returns it without
        // allocating another.
        return (String[]) missingPerm.toArray(missingPermissions);
    }

    public static String[] getMissingStoragePermissions(Context context) {
        List<String> missingPerm = new ArrayList<>();
        for (String perm : storagePermissions) {
            int p = ContextCompat.checkSelfPermission(context, perm);
            LogUtils.log(TAG, "正在申请权限——>" + new com.google.gson.Gson().toJson(perm));
            // Only -1 counts as missing; a granted permission returns 0 and is skipped.
            if (p == -1) {
                LogUtils.log(TAG, "权限申请失败——>" + new com.google.gson.Gson().toJson(perm));
                missingPerm.add(perm);
            }
        }
        String[] missingPermissions = new String[missingPerm.size()];
        return (String[]) missingPerm.toArray(missingPermissions);
    }

    public static String[] getMissingPhonePermissions(Context context) {
        List<String> missingPerm = new ArrayList<>();
        for (String perm : phonePermissions) {
            int p = ContextCompat.checkSelfPermission(context, perm);
            LogUtils.log(TAG, "正在申请权限——>" + new com.google.gson.Gson().toJson(perm));
            if (p == -1) {
                LogUtils.log(TAG, "权限申请失败——>" + new com.google.gson.Gson().toJson(perm));
                missingPerm.add(perm);
            }
        }
        String[] missingPermissions = new String[missingPerm.size()];
        return (String[]) missingPerm.toArray(missingPermissions);
    }
}
