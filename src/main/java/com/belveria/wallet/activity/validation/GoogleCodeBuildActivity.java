/*
 * Fetches a Google authenticator secret and code from the server, then shows the secret as text
 * and the code as a QR image. Tapping the secret or the copy label copies the secret to the
 * clipboard. Long-pressing the QR image saves it under DCIM/Camera, asking for storage permission
 * first if needed. A help button opening the guide URL is added only when the server sends one.
 * The submit button opens GoogleDoValidationActivity with the operation "bind". googleCode stays
 * empty until a code arrives, and saving checks it, so nothing is saved before the QR exists.
 */
package com.belveria.wallet.activity.validation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseStoragePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.GetGoogleVerifyCodeDao;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;

public class GoogleCodeBuildActivity extends BaseStoragePermissionActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    private static final String TAG = "GoogleCodeBuildActivity";
    private TextView titleView;
    private TextView copyView;
    private Button submitButton;
    private TextView secretView; // 用于显示和复制的 google秘钥
    private ImageView qrImage;
    private FrameLayout qrContainer;

    /**
     * Holds the last generated 400x400 QR bitmap; the save path renders qrContainer instead of
     * this bitmap.
     */
    public Bitmap qrBitmap;
    /**
     * Non-blank only after the server returned a code; saveQrCodeImage checks it before writing a
     * file.
     */
    private String googleCode = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_code_build_activity);
        setupViews();
        // The request is sent before listeners are bound, but every response is handled later on
        // the main thread, so the views are ready by then.
        loadPageData();
        bindListeners();
    }

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.receipt_money);
        copyView = (TextView) findViewById(R.id.tv_copy);
        submitButton = (Button) findViewById(R.id.submitBtn);
        secretView = (TextView) findViewById(R.id.tv_coin_token);
        qrImage = (ImageView) findViewById(R.id.iv_zxing);
        qrContainer = (FrameLayout) findViewById(R.id.qrFl);

        showBackButton(true);
        setTitleText(getString(R.string.bind_google_auth));
    }

    private void loadPageData() {
        fetchGoogleSecret();
    }

    private void fetchGoogleSecret() {
        showLoadingDialog();
        new GoogleAuthProto().getGoogleVerifyCode(new GoogleAuthProto.GetGoogleVerifyCodeRequest(), new ProtoBase.ResultCallback<GetGoogleVerifyCodeDao>() {
            @Override
            public void onSuccess(final GetGoogleVerifyCodeDao response) {
                hideLoadingDialog();
                if (response != null) {
                    // The code reads response.result without a null check whenever response is
                    // non-null. A blank secret leaves the text view at its layout default, so
                    // copySecret then does nothing.
                    if (StringUtils.isNotBlank(response.result.secret))
                        secretView.setText(response.result.secret);
                    if (StringUtils.isNotBlank(response.result.code)) {
                        // The QR is drawn before googleCode is set; both happen only for a
                        // non-blank code.
                        showQrCode(response.result.code);
                        googleCode = response.result.code;
                    }
                    if (StringUtils.isNotBlank(response.result.guideUrl)) {
                        // The help action is delivered through onCancel of the ValidationCallback.
                        // The browser page gets the guide URL plus a flag asking it to finish the
                        // current page.
                        setRightButton(getString(R.string.help), R.color.white, 0, new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                startActivity(new Intent(getActivity(), BrowserActivity.class)
                                        .putExtra("url", response.result.guideUrl)
                                        .putExtra("finish_current_page", true));
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), getString(R.string.try_later));
                    // A null response leaves the page useless, so the screen is closed after the
                    // toast.
                    finish();
                }
            }
            @Override
            public void onFailure(String msg, GetGoogleVerifyCodeDao response) {
                hideLoadingDialog();
                ToastUtils.showLongToast(getApplicationContext(), msg);
                // Server-side error details are shown only when both the response and its result
                // exist; otherwise only the toast message appears.
                if (response != null && response.result != null)
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
            }
        });
    }

    private void showQrCode(String codeUrl) {
        LogUtils.errorWithLabel(TAG, "setZxingBitmap");
        Bitmap bitmap = CodeUtils.createImage(codeUrl, 400, 400, null);
        qrBitmap = bitmap;
        qrImage.setImageBitmap(bitmap);
    }

    private void copySecret() {
        // The displayed text is the source of truth, so nothing is copied until a secret has been
        // shown.
        if (StringUtils.isBlank(secretView.getText().toString())) return;
        ClipboardUtils.copyToClipboard(getApplicationContext(), secretView.getText().toString());
        ToastUtils.showLongToast(this, getString(R.string.copy_success));
    }

    private void bindListeners() {
        secretView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySecret();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySecret();
            }
        });

        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Drawable drawable = qrImage.getDrawable();
                // Saving starts only once a bitmap is actually displayed, i.e. after showQrCode
                // ran.
                if (drawable instanceof BitmapDrawable) {
                    startPush();
                }
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });
        submitButton.setOnClickListener(this);
    }

    private void saveQrCodeImage() {
        String filePath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // The file goes to DCIM/Camera on external storage. When no code was received, the call is
        // skipped silently.
        if (StringUtils.isNotBlank(googleCode))
            ImageSaver.saveImage(this, qrContainer, filePath, "/googlecode.png");
    }


    @Override
    public void startPush() {
        String[] storagePermissions = PermissionUtils.getMissingStoragePermissions(this);
        if (storagePermissions.length == 0) {
            saveQrCodeImage();
        } else {
            // Request code 100 must match the check in onRequestPermissionsResult, or the save
            // never runs after the user answers.
            ActivityCompat.requestPermissions(this, storagePermissions, 100);
        }
    }

    /*
    * 存储权限请求结果回调，随后保存二维码图片
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array happens when the permission request is interrupted; it is treated
        // like a denial.
        if (requestCode != 100 || grantResults.length == 0) return;
        for (int result : grantResults) {
            // Every requested permission must be granted; a single denial aborts the save without
            // a message.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        saveQrCodeImage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitBtn) {
            // 跳转到校验页面
            startActivity(new Intent(getActivity(), GoogleDoValidationActivity.class).putExtra("google_validation_op", "bind"));
        }
    }
}
