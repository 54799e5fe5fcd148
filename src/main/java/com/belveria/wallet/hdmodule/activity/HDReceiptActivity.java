/*
 * Shows a receive screen for one coin: the coin name and address come from the launching Intent,
 * the address may be replaced by a saved selection, and it is shown as text and as a QR code.
 * Tapping either address line or the copy label copies the address to the clipboard. Long-pressing
 * the QR image asks for any missing storage permissions, then saves the QR frame as a PNG in the
 * camera folder. initReceiptData writes into views bound in initListeners, so those lookups must
 * happen first.
 */
package com.belveria.wallet.hdmodule.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;

public class HDReceiptActivity extends HDBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private static final String TAG = "HDReceiptActivity";
    private TextView titleTv, hintTv, copyTv;
    private AppCompatTextView coinTokenTv, tokenTwoTv;
    private ImageView qrIv, warningIv;
    /**
     * Holds the last generated QR bitmap; it stays null when the address or coin name is empty,
     * because showQrCode then returns before creating it.
     */
    public Bitmap qrBitmap;
    private FrameLayout qrFrame;
    private boolean saving = false;
    private String coinName, address;

    @Override
    protected void initListeners() {
        // The layout is set before the base hook and before any findViewById, since lookups
        // against an unset layout return null.
        setContentLayout(R.layout.activity_hdreceipt);
        super.initListeners();
        showBackButton(true);
        titleTv = findViewById(R.id.tv_title);
        hintTv = findViewById(R.id.textHintTv);
        warningIv = findViewById(R.id.warningIv);
        titleTv.setText(R.string.receipt_money);
        copyTv = findViewById(R.id.tv_copy);
        coinTokenTv = findViewById(R.id.tv_coin_token);
        tokenTwoTv = findViewById(R.id.tokenTwoTv);
        qrIv = findViewById(R.id.iv_zxing);
        qrFrame = findViewById(R.id.qrFl);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        initReceiptData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        coinTokenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });
        tokenTwoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });
        qrIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The image view only holds a BitmapDrawable once showQrCode has run, so without a
                // QR code the long press does nothing; both branches return false, leaving the
                // event unconsumed.
                if (qrIv.getDrawable() instanceof BitmapDrawable) {
                    requestSaveQrImage();
                    return false;
                }
                return false;
            }
        });
    }

    private void initReceiptData() {
        if (getIntent() != null) {
            coinName = getIntent().getStringExtra("coin_name");
            address = getIntent().getStringExtra("wallet_address");
            // The saved value is looked up under the intent address plus "_btc_selected_address",
            // for example "abc_btc_selected_address" for address "abc", with the intent address as
            // the default when nothing is stored.
            if (!TextUtils.isEmpty(address)) {
                // the address the user selected for this wallet, if any
                address = SpUtil.getString2(getApplicationContext(), address + "_btc_selected_address", address);
            } else {
                address = address;
            }
            // Replaces the plain title set in initListeners with the coin name followed by the
            // receipt text.
            setTitleText(coinName + getString(R.string.receipt_money));
        }
        // A null address becomes "" so setTokenText still clears the address lines instead of
        // returning early.
        setTokenText(TextUtils.isEmpty(address) ? "" : address);
        showQrCode(address, coinName);
    }

    private void showQrCode(String address, String coinName) {
        // Both values are needed, since the QR content is the address and the hint text names the
        // coin.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(coinName)) {
            return;
        }
        LogUtils.log(TAG, "initZxingView");
        qrBitmap = CodeUtils.createImage(address, 400, 400, null);
        hintTv.setText(getString(R.string.address_can_only_accpept) + coinName + getString(R.string.receipt_hint_suffix));
        qrIv.setImageBitmap(qrBitmap);
    }

    private void copyAddress() {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        ClipboardUtils.copyToClipboard(getApplicationContext(), address);
        ToastUtils.showToast(this, getString(R.string.copy_success));
    }

    private void saveQrImage() {
        if (TextUtils.isEmpty(coinName)) {
            return;
        }
        // Builds the external storage root, then DCIM, then Camera, ending with a separator so the
        // file name can be appended.
        String dirName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        if (!TextUtils.isEmpty(coinName)) {
            String fileName = "" + coinName + ".png";
            // The whole qrFrame view is saved rather than qrBitmap, so the file shows what the
            // frame renders; a coin named "ETH" gives "ETH.png" in that folder.
            ImageSaver.saveImage(this, qrFrame, dirName, fileName);
        }
    }

    public void requestSaveQrImage() {
        // An empty array means every storage permission is already granted, so the save runs at
        // once; otherwise the result arrives in onRequestPermissionsResult under request code 100.
        String[] permissions = PermissionUtils.getMissingStoragePermissions(this);
        // 动态请求
        if (permissions.length == 0) {
            saveQrImage();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result, whatever its request code or grant results, leads to a save
        // attempt.
        saveQrImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                break;
        }
    }

    private void setTokenText(String address) {
        if (address == null || coinTokenTv == null) {
            return;
        }
        // long addresses are split over two lines
        if (address.length() > 30) {
            coinTokenTv.setText(address.substring(0, 30));
            tokenTwoTv.setVisibility(View.VISIBLE);
            tokenTwoTv.setText(address.substring(30, address.length()));
        } else {
            coinTokenTv.setText(address);
            tokenTwoTv.setVisibility(View.GONE);
        }
    }
}
