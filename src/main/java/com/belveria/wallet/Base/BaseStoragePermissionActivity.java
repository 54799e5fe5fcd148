/*
 * Activity base that obtains the storage permission set. Both initStoragePermission variants store
 * a Refreshable that sets storagePermissionGranted, and the callback variant also calls the
 * caller's onCancel. Each variant then runs its Refreshable at once when nothing is missing, or
 * asks the system using STORAGE_PERMISSION_CODE. onRequestPermissionsResult routes the system's
 * answer to that Refreshable or to onPermissionsDenied, which offers the app settings dialog on a
 * permanent denial. startPush leads to the variant without a callback, and
 * requestStoragePermission leads to the one with a callback.
 */
package com.belveria.wallet.Base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.belveria.wallet.R;
import com.belveria.wallet.adapter.Refreshable;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class BaseStoragePermissionActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    private static final String TAG7 = "BaseStoragePermissionActivity";
    public static final int STORAGE_PERMISSION_CODE = 101;

    /**
     * Set to true once access is confirmed, and never reset here.
     */
    protected boolean storagePermissionGranted = false;
    //权限池
    private String[] requiredPermissions;
    //真正的回调
    private ValidationCallback storageListener;
    //权限申请成功的回调
    protected Refreshable storagePermissionCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks for the storage permission; subclasses override it to act once it is held.
     */
    public void startPush() {
        initStoragePermission();
    }

    /**
     * Success is delivered through callback.onCancel, so the caller's follow-up code belongs
     * there.
     */
    public void requestStoragePermission(ValidationCallback callback) {
        initStoragePermission(callback);
    }

    /**
     * In this variant, success only sets storagePermissionGranted and runs no caller code.
     */
    public void initStoragePermission() {
        LogUtils.errorWithLabel(TAG7, "initPermission");

        requiredPermissions = PermissionUtils.getMissingStoragePermissions(this);

        // Each call replaces storagePermissionCallback, so a pending request delivers its result
        // to whichever variant ran last.
        storagePermissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.errorWithLabel(TAG7, "权限授予成功");
                storagePermissionGranted = true;
            }
        };

        if (requiredPermissions.length == 0) {//权限池为空，表明已经申请了所有需要的权限
            LogUtils.errorWithLabel(TAG7, "1111 权限池为空，表明已经申请了所有需要的权限");
            storagePermissionCallback.refresh();
        } else {
            LogUtils.errorWithLabel(TAG7, "2222 权限池不为空");
            // The system request is made only when at least one listed permission is not held.
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getActivity(), requiredPermissions)) {//如果已经具有当前权限池中所有的权限，那么直接刷新
                LogUtils.errorWithLabel(TAG7, "hhhhh 权限池的权限都有了，不需要再申请");
                storagePermissionCallback.refresh();
            } else {//否则申请权限
                LogUtils.errorWithLabel(TAG7, "3333 权限池未获取，开始申请权限");
                // The answer arrives later in onRequestPermissionsResult, and the flag stays false
                // until then.
                ActivityCompat.requestPermissions(BaseStoragePermissionActivity.this, requiredPermissions, STORAGE_PERMISSION_CODE);
            }
        }
    }


    public void initStoragePermission(final ValidationCallback callback) {
        LogUtils.errorWithLabel(TAG7, "initPermission");
        this.storageListener = callback;

        requiredPermissions = PermissionUtils.getMissingStoragePermissions(this);

        // The callback parameter is captured here, so this Refreshable calls the callback given to
        // this call even if storageListener is replaced later.
        storagePermissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.errorWithLabel(TAG7, "权限授予成功");
                storagePermissionGranted = true;
                //真正的回调
                callback.onCancel();
            }
        };

        if (requiredPermissions.length == 0) {//权限池为空，表明已经申请了所有需要的权限
            LogUtils.errorWithLabel(TAG7, "1111 权限池为空，表明已经申请了所有需要的权限");
            storagePermissionCallback.refresh();
        } else {
            LogUtils.errorWithLabel(TAG7, "2222 权限池不为空");
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getActivity(), requiredPermissions)) {//如果已经具有当前权限池中所有的权限，那么直接刷新
                LogUtils.errorWithLabel(TAG7, "hhhhh 权限池的权限都有了，不需要再申请");
                storagePermissionCallback.refresh();
            } else {//否则申请权限
                LogUtils.errorWithLabel(TAG7, "3333 权限池未获取，开始申请权限");
                ActivityCompat.requestPermissions(BaseStoragePermissionActivity.this, requiredPermissions, STORAGE_PERMISSION_CODE);
            }
        }
    }


    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtils.errorWithLabel(TAG7, "4444 权限申请成功，进行回调");
        // Runs whatever Refreshable the last init call stored, without checking the request code,
        // so an init call must have run first.
        this.storagePermissionCallback.refresh();
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.errorWithLabel(TAG7, "onRequestPermissionsResult");
        // Other request codes go to the superclass. A denial passes the permission names to
        // onPermissionsDenied.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (verifyPermissions(grantResults)) {
                if (storagePermissionCallback != null) {
                    storagePermissionCallback.refresh();
                }
            } else {
                onPermissionsDenied(STORAGE_PERMISSION_CODE, Arrays.asList(permissions));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false for an empty array or for any non-granted entry. For example, [0, 0] gives
     * true and [0, -1] gives false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        LogUtils.errorWithLabel(TAG7, "verifyPermissions——>" + new Gson().toJson(grantResults));
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 拒绝权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        LogUtils.errorWithLabel(TAG7, "4444 权限被拒绝");
        // Only a permanent denial shows the settings dialog, tagged with STORAGE_PERMISSION_CODE.
        // An ordinary denial is silent, and no caller callback runs.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(BaseStoragePermissionActivity.this, list)) {
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(BaseStoragePermissionActivity.this, getString(R.string.open_sys_setting_when_ask_storage_permission))
                    .setTitle(getString(R.string.permission_ask))
                    .setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(STORAGE_PERMISSION_CODE)
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
