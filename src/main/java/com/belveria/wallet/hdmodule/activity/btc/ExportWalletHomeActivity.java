/*
 * Hosts a tabbed pager under the export-private-key title and lets its pages start a QR scan.
 * onCreate links the TabLayout to the ViewPager and keeps the private key passed in the launching
 * intent, which getPrivateKey returns. askCameraPermissionAndScanQrCode opens the scanner from the
 * camera permission callback, and onActivityResult reacts to the scanner's result type.
 * finishWithResult closes the screen with RESULT_OK.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.adapter.ImportBtcPagerAdapter;
import com.belveria.wallet.hdmodule.activity.HDBaseFragmentActivity;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class ExportWalletHomeActivity extends HDBaseFragmentActivity {
    private static final String TAG = "ExportWalletHomeActivity";

    private TabLayout tabLayout;
    private ViewPager homeViewPager;
    private ImportBtcPagerAdapter pagerAdapter;
    /**
     * Request code that links the scanner's result back to onActivityResult.
     */
    private int scanRequestCode = 1000;
    private String privateKey;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_export_btc_wallet_home_actviity);
        setTitle(getString(R.string.hd_export_prv));
        setBackVisible(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        homeViewPager = (ViewPager) findViewById(R.id.homeVp);
        // Keeps up to two pages on each side of the current one alive rather than rebuilding them
        // on every swipe.
        homeViewPager.setOffscreenPageLimit(2);

        pagerAdapter = new ImportBtcPagerAdapter(this, getSupportFragmentManager());
        homeViewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(homeViewPager);

        // The key stays null when the intent has no private_key extra.
        if (getIntent() != null && getIntent().getStringExtra("private_key") != null) {
            privateKey = getIntent().getStringExtra("private_key");
        }
    }

    public void askCameraPermissionAndScanQrCode() {
        // The scanner starts from the permission callback's onCancel hook, with its scan and photo
        // album labels passed as extras.
        initCameraPermission(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.log(TAG, "askCameraPermissionAndScanQrCode 成功");
                Intent intent = new Intent(ExportWalletHomeActivity.this, CaptureActivity.class)
                        .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                        .putExtra("photo_album", getString(R.string.photo_albumn));
                startActivityForResult(intent, scanRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(TAG, "onActivityResult");
        // Results for other request codes, or with no data, are ignored.
        if (requestCode == scanRequestCode && data != null) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            // result_type 1 is only logged, and result_type 2 shows a long toast saying the QR
            // code could not be parsed; any other value, or missing extras, does nothing.
            if (extras.getInt("result_type") == 1) {
                LogUtils.log(TAG, "返回的result扫描结果");
            } else if (extras.getInt("result_type") == 2) {
                ToastUtils.showToastWithDuration(this, getString(R.string.analyse_qrcode_fail), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void setStatusTheme(int themeType) {

    }

    public void finishWithResult() {
        // Reports success to the caller before closing.
        setResult(RESULT_OK);
        finish();
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
