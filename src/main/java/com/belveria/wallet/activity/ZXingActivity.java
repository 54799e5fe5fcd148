/*
 * Reads QR codes in two ways: by launching the library's CaptureActivity with the camera, or by
 * decoding an image picked from the gallery. Results are shown only as toasts. Permission
 * callbacks go through EasyPermissions, and a permanent denial opens an app settings dialog. Each
 * button's ButtonClickListener keeps that button's id. On the scan path, onCameraPermission passes
 * the id to openScanner. onActivityResult tells the scan, pick and settings returns apart by
 * request code.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.PermissionUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

//动态获取权限写法
public class ZXingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public Button scanButton = null;
    public Button pickButton = null;

    /**
     * These request codes let onActivityResult tell the three results apart.
     * REQUEST_PERMISSION_CAMERA is also used for the EasyPermissions request and the settings
     * dialog.
     */
    public static final int REQUEST_SCAN = 111;//请求扫描
    public static final int REQUEST_PICK = 112;//请求选择图片
    public static final int REQUEST_PERMISSION_CAMERA = 101;//请求相机权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);

        initButtons();
        startPush();
    }

    /**
     * At creation it asks for every permission PermissionUtils reports missing, under request code
     * 100, which matches none of the constants above.
     */
    private void startPush() {
        //申请缺少的权限
        String[] deniedPermissions = PermissionUtils.getMissingPermissions(this);
        if (deniedPermissions.length != 0) {
            ActivityCompat.requestPermissions(this, deniedPermissions, 100);
        }
    }

    private void initButtons() {
        scanButton = (Button) findViewById(R.id.button1);
        pickButton = (Button) findViewById(R.id.button2);
        // 把按钮1和按钮2注册单击监听
        scanButton.setOnClickListener(new ButtonClickListener(scanButton.getId()));//扫描二维码动作
        pickButton.setOnClickListener(new ButtonClickListener(pickButton.getId()));//相册图片动作
        showBackButton(true);
    }

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only requestCode is checked; each branch guards on a null data intent instead of on
        // resultCode. A scan returns result_type 1 with result_string, or 2 for a failed decode;
        // any other value is ignored.
        if (requestCode == REQUEST_SCAN) {
            //处理扫描结果（在界面上显示）
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    Toast.makeText(ZXingActivity.this, getString(R.string.analyse_result) + result, Toast.LENGTH_LONG).show();
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(ZXingActivity.this, R.string.analyse_qrcode_fail, Toast.LENGTH_LONG).show();

                }
            }
        } else if (requestCode == REQUEST_PICK) {
            if (data != null) {
                // ImageSaver.resolvePath turns the picked Uri into a path before decoding. Any
                // exception along the way is caught and printed, and no toast is shown.
                Uri uri = data.getData();
                try {
                    com.uuzuche.lib_zxing.activity.CodeUtils.analyzeBitmap(ImageSaver.resolvePath(this, uri), new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            Toast.makeText(ZXingActivity.this, getString(R.string.analyse_result) + result, Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(ZXingActivity.this, R.string.analyse_qrcode_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // This request code comes back when the user returns from the settings dialog opened
            // in onPermissionsDenied.
            Toast.makeText(ZXingActivity.this, R.string.back_from_setting_page, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * [动态权限]：○处理权限回调。
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it dispatch to onPermissionsGranted,
        // onPermissionsDenied and methods annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * [动态权限]：○已有权限则打开扫描，否则申请权限。
     *
     * @param requestCode
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_PERMISSION_CAMERA)
    public void onCameraPermission(int requestCode) {
        if (EasyPermissions.hasPermissions(this, new String[]{})) {
            openScanner(requestCode);
        } else {// 申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.need_permission_for_camera),
                    REQUEST_PERMISSION_CAMERA, new String[]{});
        }
    }

    /**
     * [动态权限]：○请求失败则在这里面判断是用户勾选了下次禁止再问，然后提示
     *
     * @param requestCode
     * @param perms       失败的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows the dialog; an ordinary denial does nothing here. The
        // dialog uses REQUEST_PERMISSION_CAMERA, so its return lands in the matching branch of
        // onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this,
                    getString(R.string.open_sys_setting_for_camera))
                    .setTitle(getString(R.string.permission_ask)).setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(REQUEST_PERMISSION_CAMERA).build().show();
        }
    }

    /**
     * Launches only when the given id equals button1's id; any other value does nothing.
     */
    private void openScanner(int buttonId) {
        if (buttonId == R.id.button1) {
            // 直接将CaptureActivity封装了
            startActivityForResult(new Intent(getApplication(), CaptureActivity.class), REQUEST_SCAN);
        }
    }

    @Override//权限被授权的时候
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 按钮点击监听
     */
    class ButtonClickListener implements View.OnClickListener {
        private int buttonId = 0;

        /**
         * 按钮点击监听
         */
        public ButtonClickListener(int id) {
            buttonId = id;
        }

        @Override
        public void onClick(View v) {
            // Picking an image skips the permission path and goes straight to ACTION_PICK for any
            // image type. Any other button goes through onCameraPermission with the stored id.
            if (v.getId() == R.id.button2) {
                //选择图片
                Intent innerIntent = new Intent();
                innerIntent.setAction(Intent.ACTION_PICK);
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent, REQUEST_PICK);
            } else {
                //调用扫描二维码动作
                // [动态权限]
                onCameraPermission(buttonId);
            }
        }
    }
}
