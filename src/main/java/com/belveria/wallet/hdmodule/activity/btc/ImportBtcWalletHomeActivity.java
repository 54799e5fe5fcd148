/*
 * Hosts the Bitcoin wallet import screen: tabs bound to a ViewPager of import pages from
 * ImportWalletPagerAdapter, plus QR scanning. On creation it points the static
 * WalletManager.storage at the app files directory and scans for wallets. adjustStatusBarHeight
 * asks for camera permission and starts CaptureActivity with scanRequestCode. onActivityResult
 * reads the scan result and passes its text to handleScanResult, which gives it to the first page
 * as a private key. getStatusBarHeight ends the screen with result -1.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseFragmentActivity;
import com.belveria.wallet.hdmodule.adapter.ImportWalletPagerAdapter;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

/**
 * description: 导入钱包主页
 *
 */
public class ImportBtcWalletHomeActivity extends HDBaseFragmentActivity implements KeystoreStorage {
    private static final String TAG = "ImportBtcWalletHomeActivity";
    private ViewPager viewPager;//ViewPager
    private TabLayout tabLayout;//TabLayout
    private ImportWalletPagerAdapter pagerAdapter;

    //   自定义变量
    private int scanRequestCode = 1000;//扫码界面返回请求码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.hd_activity_import_btc_wallet_home);
        setTitle(getString(R.string.hd_import_btc_wallet));
        setBackVisible(true);


        //TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        //ViewPager
        viewPager = (ViewPager) findViewById(R.id.homeVp);
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on swipes.
        viewPager.setOffscreenPageLimit(2);
        //ImportWalletPagerAdapter
        pagerAdapter = new ImportWalletPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //TabLayout与ViewPager联动
        tabLayout.setupWithViewPager(viewPager);

        // WalletManager.storage is a static field, so it must point at this activity's keystore
        // directory before scanWallets runs. Otherwise the scan would not use that directory.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    @Override
    public File getKeystoreDir() {
        // The keystore lives in the app's private files directory, the same directory onCreate
        // passes to HDWalletUtil.keystoreAt.
        return getFilesDir();
    }

    /**
     * Left empty, so this screen applies no status bar theme.
     */
    @Override
    public void setStatusTheme(int styleId) {

    }

    //自定义方法
    public void adjustStatusBarHeight() {
        // The scanner is started from the callback's onCancel, which the log line here calls the
        // success path. The scan result comes back through onActivityResult under scanRequestCode.
        initCameraPermission(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.d(TAG,"askCameraPermissionAndScanQrCode 成功" );
                Intent intent = new Intent(ImportBtcWalletHomeActivity.this, CaptureActivity.class)
                        .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                        .putExtra("photo_album", getString(R.string.photo_albumn));
                startActivityForResult(intent, scanRequestCode);
            }
        });
    }



    //   扫码的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG,"onActivityResult");
        // Only replies to scanRequestCode that carry data are handled, and resultCode is not
        // checked. result_type 1 carries the scanned text, 2 shows a parse-failure toast, and any
        // other value is ignored.
        if (requestCode == scanRequestCode && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    LogUtils.d(TAG,"返回的result扫描结果");
                    this.handleScanResult(result);
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showToast(this,getString(R.string.analyse_qrcode_fail) ,1);
                }
            }
        }
    }
    private void handleScanResult(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            return;
        }

        // The scanned text is applied only while the first tab is showing; on any other tab it is
        // dropped.
        if(viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() == 0) {
            pagerAdapter.setPrivateKey(scanResult);
        }
    }

    public void getStatusBarHeight() {
        // -1 is Activity.RESULT_OK, so the caller sees success when this screen closes.
        setResult(-1);
        finish();
    }
}
