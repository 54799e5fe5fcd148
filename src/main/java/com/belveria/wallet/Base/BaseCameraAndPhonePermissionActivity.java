/*
 * Asks for the permissions that PermissionUtils reports missing, stores the caller's listener,
 * and, once every one is held, sets cameraPermissionGranted and calls the listener. A result for
 * code 102 is checked permission by permission. A denial the user made permanent opens a dialog
 * that points to the system settings. A plain denial does nothing. Results for other codes go to
 * the base class.
 */
package com.belveria.wallet.Base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.Arrays;

/**
 * Base of the HD wallet screens: a BaseActivity that asks for the camera permission the way
 * BasePhonePermissionActivity does, reporting the grant through callback.onCancel().
 */
public abstract class BaseCameraAndPhonePermissionActivity extends BaseActivity {

    private static final String TAG = "BaseCameraAndPhonePermissionActivity";
    /**
     * The request code that marks this class's permission results; onRequestPermissionsResult
     * hands every other code to super.
     */
    public static final int CAMERA_PERMISSION_CODE = 102;

    /**
     * Only set to true here; a later denial leaves it as it was.
     */
    protected boolean cameraPermissionGranted = false;
    private ValidationCallback cameraListener;

    /**
     * Calls callback.onCancel() at once when the camera and storage permissions are held, else
     * after the user grants them.
     */
    public void requestCameraPermission(ValidationCallback callback) {
        LogUtils.log(TAG, "requestCameraPermission");
        // Kept so that a grant arriving later in onRequestPermissionsResult can still reach the
        // caller.
        this.cameraListener = callback;
        String[] missingPermissions = PermissionUtils.getMissingPermissions(this);
        if (missingPermissions.length == 0) {
            onCameraPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, missingPermissions, CAMERA_PERMISSION_CODE);
        }
    }

    private void onCameraPermissionGranted() {
        cameraPermissionGranted = true;
        if (cameraListener != null) {
            cameraListener.onCancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Starts false for an empty result array, such as an interrupted request, so that case
        // never counts as granted; each result is then ANDed in, so [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onCameraPermissionGranted();
        } else if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(permissions))) {
            // Permanently denied: offer the system settings.
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.open_sys_setting_when_ask_camera_permission))
                    .setTitle(getString(R.string.permission_ask))
                    .setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(CAMERA_PERMISSION_CODE)
                    .build()
                    .show();
        }
    }
}
