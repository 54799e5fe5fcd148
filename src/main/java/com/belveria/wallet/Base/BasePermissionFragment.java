/*
 * Requests the runtime permissions that PermissionUtils reports as missing, and records success in
 * the granted flag. An init method builds permissionCallback and then either runs it at once, when
 * the array is empty or every permission is already held, or asks the system with request code
 * 101. That answer returns through onRequestPermissionsResult, which runs the callback on a full
 * grant or passes every requested permission to onPermissionsDenied. A settings dialog follows
 * only when some permission is permanently denied. An init method must run before any grant
 * callback arrives, because onPermissionsGranted calls permissionCallback without a null check.
 */
package com.belveria.wallet.Base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belveria.wallet.R;
import com.belveria.wallet.adapter.Refreshable;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class BasePermissionFragment extends BaseLazyFragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    public static final int PERMISSION_REQUEST_CODE = 101;
    private static final String TAG = "BasePermissionFragment";
    /**
     * Set to true only inside permissionCallback; nothing in this class sets it back to false.
     */
    protected boolean granted = false;
    protected Refreshable permissionCallback;
    private String[] requestedPermissions;
    private ValidationCallback dialogCallback;

    public void initPermission() {
        LogUtils.log(TAG, "initPermission");
        // The array from this call picks the path: empty counts as granted at once, and anything
        // else is checked and possibly requested.
        requestedPermissions = PermissionUtils.getMissingPermissions(getApplicationContext());
        permissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.log(TAG, "权限授予成功");
                granted = true;
            }
        };

        if (requestedPermissions.length == 0) {
            LogUtils.log(TAG, "1111 权限池为空，表明已经申请了所有需要的权限");
            permissionCallback.refresh();

        } else {
            LogUtils.log(TAG, "2222 权限池不为空");

            // 所有权限都得到允许
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getApplicationContext(),  requestedPermissions)) {
                LogUtils.log(TAG, "hhhhh 权限池的权限都有了，不需要再申请");
                permissionCallback.refresh();

            } else {
                LogUtils.log(TAG, "3333 权限池未获取，开始申请权限");
                // While detached no request is made, no callback fires, and granted stays false.
                if (getActivity() != null) {
                    // The literal 101 must stay equal to PERMISSION_REQUEST_CODE, or the answer
                    // falls to the default branch and permissionCallback never runs.
                    ActivityCompat.requestPermissions(getActivity(),  requestedPermissions, 101);
                }
            }
        }
    }

    /**
     * The flow matches initPermission, but callback.onCancel runs on every grant, including the
     * immediate ones below. The callback must not be null, or refresh throws after setting
     * granted.
     */
    public void initPermissionWithCallback(final ValidationCallback callback) {
        LogUtils.log(TAG, "initPermission");
        dialogCallback = callback;
        requestedPermissions = PermissionUtils.getMissingPermissions(getApplicationContext());
        permissionCallback = new Refreshable() {
            @Override
            public void refresh() {
                LogUtils.log(TAG, "权限授予成功");
                granted = true;
                callback.onCancel();
            }
        };

        if (requestedPermissions.length == 0) {
            LogUtils.log(TAG, "1111 权限池为空，表明已经申请了所有需要的权限");
            permissionCallback.refresh();

        } else {
            LogUtils.log(TAG, "2222 权限池不为空");

            // 所有权限都得到允许
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getApplicationContext(),  requestedPermissions)) {
                LogUtils.log(TAG, "hhhhh 权限池的权限都有了，不需要再申请");
                permissionCallback.refresh();

            } else {
                LogUtils.log(TAG, "3333 权限池未获取，开始申请权限");
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(),  requestedPermissions, 101);
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.log(TAG, "4444 权限申请成功，进行回调");
        // Throws if no init method has set permissionCallback yet.
        permissionCallback.refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.log(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array or any refused entry takes the denied path.
                if(verifyPermissions(grantResults)){
                    if (permissionCallback != null) {
                        permissionCallback.refresh();
                    }
                }else{
                    // The whole requested list is passed, not only the refused entries.
                    onPermissionsDenied(PERMISSION_REQUEST_CODE, Arrays.asList(permissions));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Example: [0, 0] gives true; [0, -1] gives false because -1 is PERMISSION_DENIED; [] gives
     * false, which is what an interrupted request returns.
     */
    public boolean verifyPermissions(int[] grantResults) {
        LogUtils.log(TAG, "verifyPermissions——>"+new Gson().toJson(grantResults));
        if(grantResults.length < 1){
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.log(TAG, "4444 权限被拒绝");

        // A denial that is not permanent is only logged, and the user gets no prompt until init
        // runs again.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new pub.devrel.easypermissions.AppSettingsDialog
                    .Builder(this, getString(R.string.open_sys_setting_when_ask_storage_permission))
                    .setTitle(getString(R.string.permission_ask))
                    .setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(PERMISSION_REQUEST_CODE)
                    .build()
                    .show();
        }
    }
}
