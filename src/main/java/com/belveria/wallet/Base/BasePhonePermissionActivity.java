/*
 * Activity base that obtains the phone and camera permission sets before running caller code.
 * initPhonePermission and initCameraPermission each store a Refreshable that sets a granted flag
 * and calls the caller's ValidationCallback.onCancel. Each then runs that Refreshable at once when
 * nothing is missing, or asks the system using request code 101 or 102. onRequestPermissionsResult
 * routes the system's answer by code, either to that Refreshable or to onPermissionsDenied, which
 * offers the app settings dialog when a permission is permanently denied. Both flows write the
 * same requiredPermissions field, so the last init call decides its contents.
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

public class BasePhonePermissionActivity extends BaseFragmentActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    private static final String TAG5 = "BasePhonePermissionActivity";
    /**
     * Results are dispatched by request code alone, so these two values must differ from each
     * other.
     */
    public static final int PHONE_PERMISSION_CODE = 101;
    public static final int CAMERA_PERMISSION_CODE = 102;

    /**
     * The Refreshables set these to true once access is confirmed. Nothing here sets them back to
     * false.
     */
    protected boolean phonePermissionGranted = false;
    protected boolean cameraPermissionGranted = false;
    //权限池
    private String[] requiredPermissions;
    //真正的回调
    private ValidationCallback phoneListener;
    //真正的回调
    private ValidationCallback cameraListener;
    //权限申请成功的回调
    protected Refreshable phonePermissionCallback;
    //相机权限申请成功的回调
    protected Refreshable cameraPermissionCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initPhonePermission(final ValidationCallback callback) {
        LogUtils.errorWithLabel(TAG5, "initPermission");
        this.phoneListener = callback;

        // Only permissions that are still missing get requested. An empty array means the caller
        // can go ahead immediately.
        requiredPermissions = PermissionUtils.getMissingPhonePermissions(BasePhonePermissionActivity.this);

        // Success is reported through callback.onCancel, not onSuccess, so callers put the code
        // that needs the permission there.
        phonePermissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.errorWithLabel(TAG5, "权限授予成功");
                phonePermissionGranted = true;
                //真正的回调
                callback.onCancel();
            }
        };

        if (requiredPermissions.length == 0) {//权限池为空，表明已经申请了所有需要的权限
            LogUtils.errorWithLabel(TAG5, "1111 权限池为空，表明已经申请了所有需要的权限");
            phonePermissionCallback.refresh();
        } else {
            LogUtils.errorWithLabel(TAG5, "2222 权限池不为空");
            // The system request is made only when at least one listed permission is not held.
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(BasePhonePermissionActivity.this, requiredPermissions)) {//如果已经具有当前权限池中所有的权限，那么直接刷新
                LogUtils.errorWithLabel(TAG5, "hhhhh 权限池的权限都有了，不需要再申请");
                phonePermissionCallback.refresh();
            } else {//否则申请权限
                LogUtils.errorWithLabel(TAG5, "3333 权限池未获取，开始申请权限");
                // The answer arrives later in onRequestPermissionsResult with
                // PHONE_PERMISSION_CODE, and the caller's callback does not run before then.
                ActivityCompat.requestPermissions(BasePhonePermissionActivity.this, requiredPermissions, PHONE_PERMISSION_CODE);
            }
        }
    }

    public void initCameraPermission(final ValidationCallback callback) {
        LogUtils.errorWithLabel(TAG5, "initCameraPermission");
        this.cameraListener = callback;

        requiredPermissions = PermissionUtils.getMissingPermissions(BasePhonePermissionActivity.this);

        // This Refreshable reads the cameraListener field instead of the captured parameter. A
        // later initCameraPermission call therefore changes which callback an earlier pending
        // request reaches.
        cameraPermissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.errorWithLabel(TAG5, "照相权限授予成功");
                cameraPermissionGranted = true;
                //真正的回调
                cameraListener.onCancel();
            }
        };

        if (requiredPermissions.length == 0) {//权限池为空，表明已经申请了所有需要的权限
            LogUtils.errorWithLabel(TAG5, "1111 权限池为空，表明已经申请了所有需要的权限");
            cameraPermissionCallback.refresh();
        } else {
            LogUtils.errorWithLabel(TAG5, "2222 权限池不为空");
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(BasePhonePermissionActivity.this, requiredPermissions)) {//如果已经具有当前权限池中所有的权限，那么直接刷新
                LogUtils.errorWithLabel(TAG5, "hhhhh 权限池的权限都有了，不需要再申请");
                cameraPermissionCallback.refresh();
            } else {//否则申请权限
                LogUtils.errorWithLabel(TAG5, "3333 权限池未获取，开始申请权限");
                // The answer arrives later in onRequestPermissionsResult with
                // CAMERA_PERMISSION_CODE.
                ActivityCompat.requestPermissions(BasePhonePermissionActivity.this, requiredPermissions, CAMERA_PERMISSION_CODE);
            }
        }
    }

    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtils.errorWithLabel(TAG5, "4444 权限申请成功，进行回调");
        // Dispatches by request code, and any other code does nothing. The Refreshable for the
        // code must already have been created by the matching init call.
        if (requestCode == PHONE_PERMISSION_CODE) {
            this.phonePermissionCallback.refresh();
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            this.cameraPermissionCallback.refresh();
        }
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.errorWithLabel(TAG5, "onRequestPermissionsResult");
        // Only the phone and camera codes are handled here; any other code goes to the superclass.
        // If the callback was never set, a grant is ignored, and any denial passes the permission
        // names to onPermissionsDenied.
        if (requestCode == PHONE_PERMISSION_CODE) {
            if (verifyPermissions(grantResults)) {
                if (phonePermissionCallback != null) {
                    phonePermissionCallback.refresh();
                }
            } else {
                onPermissionsDenied(PHONE_PERMISSION_CODE, Arrays.asList(permissions));
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            if (verifyPermissions(grantResults)) {
                if (cameraPermissionCallback != null) {
                    cameraPermissionCallback.refresh();
                }
            } else {
                onPermissionsDenied(CAMERA_PERMISSION_CODE, Arrays.asList(permissions));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array counts as not granted, and a single non-granted entry fails the whole
     * set. For example, [0, -1] gives false and [0, 0] gives true.
     */
    public boolean verifyPermissions(int[] grantResults) {
        LogUtils.errorWithLabel(TAG5, "verifyPermissions——>" + new Gson().toJson(grantResults));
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
        LogUtils.errorWithLabel(TAG5, "4444 权限被拒绝");
        // Only a permanent denial leads anywhere. The dialog sends the user to system settings and
        // reuses the flow's request code. An ordinary denial is silent, and the caller's callback
        // is not invoked.
        if (requestCode == PHONE_PERMISSION_CODE) {
            if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(BasePhonePermissionActivity.this, list)) {
                new pub.devrel.easypermissions.AppSettingsDialog.Builder(BasePhonePermissionActivity.this, getString(R.string.open_sys_setting_when_ask_permission))
                        .setTitle(getString(R.string.permission_ask))
                        .setPositiveButton(getString(R.string.confirm))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setRequestCode(PHONE_PERMISSION_CODE)
                        .build()
                        .show();
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(BasePhonePermissionActivity.this, list)) {
                new pub.devrel.easypermissions.AppSettingsDialog.Builder(BasePhonePermissionActivity.this, getString(R.string.open_sys_setting_when_ask_camera_permission))
                        .setTitle(getString(R.string.permission_ask))
                        .setPositiveButton(getString(R.string.confirm))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setRequestCode(CAMERA_PERMISSION_CODE)
                        .build()
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void a(int requestCode) {
        handlePermissionRequestCode(requestCode);
    }

    /**
     * Empty by default. a(int) forwards its request code here, so subclasses override this method
     * to act on it.
     */
    public void handlePermissionRequestCode(int requestCode) {
    }

    /**
     * Empty override, so this activity applies no status theme of its own.
     */
    @Override
    public void setStatusTheme(int status) {
    }
}
