/*
 * Entry screen that offers to create or import a wallet, for BTC by default or for ETH when the
 * intent's "wallet_type" is "eth_wallet". The walletType field, set in initViewModel, decides
 * which create or import activity each item opens. On setup it points the shared static
 * WalletManager.storage at the app's files directory and rescans wallets. On first use it also
 * creates a placeholder BTC wallet on a background thread and records success in a
 * shared-preference flag. A successful child result is passed on as this activity's own RESULT_OK.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.CreateBtcWalletActivity;
import com.belveria.wallet.hdmodule.activity.btc.ImportBtcWalletHomeActivity;
import com.belveria.wallet.hdmodule.activity.eth.CreateEthWalletActivity;
import com.belveria.wallet.hdmodule.activity.eth.ImportEthSelectActivity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.GeneralSettingItem;

import java.io.File;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

public class CreateWalletActivity extends HDBaseActivity implements KeystoreStorage {

    private static final String TAG53 = "CreateWalletActivity";

    /**
     * Starts as BTC_WALLET_TYPE from the constructor and changes only in initViewModel.
     */
    private int walletType;

    private GeneralSettingItem createItem, importItem;
    private static final int CREATE_REQUEST_CODE = 1000;
    private final int BTC_WALLET_TYPE = 0;
    private final int ETH_WALLET_TYPE = 1;

    public CreateWalletActivity() {
        walletType = BTC_WALLET_TYPE;
    }

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_create_wallet);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_btc_wallet));

        createItem = (GeneralSettingItem) findViewById(R.id.createGsi);
        importItem = (GeneralSettingItem) findViewById(R.id.importGsi);

        createItem.hideIcon();
        importItem.hideIcon();

        // WalletManager.storage is static and shared, so this replaces whatever another screen
        // set. It is assigned before scanWallets so the scan reads keystores from getKeystoreDir.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // A missing or different "wallet_type" value keeps the BTC default and title.
        if (getIntent() != null && "eth_wallet".equals(getIntent().getStringExtra("wallet_type"))) {
            setTitleText(getString(R.string.hd_eth_wallet));
            walletType = ETH_WALLET_TYPE;
        }
        createPlaceholderWalletIfNeeded();
    }

    private void createPlaceholderWalletIfNeeded() {
        // The flag is saved only when createWallet returns non-null, so a failed attempt is tried
        // again the next time this screen opens.
        if (!SpUtil.getBoolean2(getApplicationContext(), "has_already_created_wallet", false)) {
            // 先创建空钱包
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a plain background thread, so wallet creation does not block the UI
                    // thread.
                    if (HDWalletUtil.createWallet(
                            "Empty Wallet",
                            "111111",
                            "占位钱包，供初始化",
                            "btc_wallet",
                            "P2WPKH") != null) {
                        SpUtil.saveBoolean(getApplicationContext(), "has_already_created_wallet", true);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        createItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create and import both use CREATE_REQUEST_CODE, so onActivityResult treats
                // either outcome the same way.
                if (walletType == BTC_WALLET_TYPE) {
                    startActivityForResult(new Intent(getActivity(), CreateBtcWalletActivity.class), CREATE_REQUEST_CODE);
                } else {
                    startActivityForResult(new Intent(getActivity(), CreateEthWalletActivity.class), CREATE_REQUEST_CODE);
                }
            }
        });

        importItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (walletType == BTC_WALLET_TYPE) {
                    startActivityForResult(new Intent(getActivity(), ImportBtcWalletHomeActivity.class), CREATE_REQUEST_CODE);
                } else {
                    startActivityForResult(new Intent(getActivity(), ImportEthSelectActivity.class), CREATE_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only records the result for the caller; this screen stays open until it is finished
            // some other way.
            setResult(RESULT_OK);
        }
    }

    @Override
    public File getKeystoreDir() {
        File path = getFilesDir();
        return path;
    }
}
