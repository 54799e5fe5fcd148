/*
 * Collects a name and password for a new Ethereum wallet, validates them, creates the wallet off
 * the UI thread and opens CreateMnemonicActivity with the result. initViewModel uses this
 * activity's own getKeystoreDir to point the static WalletManager.storage at the app files
 * directory, then rescans. A submit click runs getStatusBarHeight. When that passes, a confirm
 * dialog is shown, and the onCancel of its callback runs adjustStatusBarHeight on the UI thread,
 * which does the actual creation.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.CreateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.rey.material.widget.Button;

import java.io.File;
import java.util.List;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;

public class CreateEthWalletActivity extends HDBaseActivity implements KeystoreStorage {
    // 输入项 钱包名，密码，确认密码
    private CombineEditText nameCet, passCet, againPassCet;
    //提交按钮
    private Button submitBtn;
    //钱包名称列表
    private List<String> walletNames;
    //协议布局
    private LinearLayout protocalLl;
    //协议选框
    private ImageView protocalIv;

    /**
     * Flipped by each tap on the protocol row; it starts false and must be true for validation to
     * pass.
     */
    private boolean protocolAgreed = false;

    @Override
    protected void initListeners() {

        setContentLayout(R.layout.activity_create_eth_wallet);
        super.initListeners();

        showBackButton(true);
        setTitleText(getString(R.string.hd_create_eth_wallet));

        submitBtn = findViewById(R.id.submitBtn);
        nameCet = findViewById(R.id.nameCet);
        passCet = findViewById(R.id.passCet);
        againPassCet = findViewById(R.id.againPassCet);
        protocalLl = findViewById(R.id.protocalLl);
        protocalIv = findViewById(R.id.protocalIv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Names are read once here, so the duplicate check compares against this snapshot and not
        // against wallets created after the screen opened.
        walletNames = WalletStorage.getAllWalletNames();

        // WalletManager.storage is a static field, so whichever screen sets it last decides which
        // directory WalletManager uses; scanWallets then loads what is found in the files
        // directory.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    @Override
    protected void loadData() {
        super.loadData();

        //点击创建按钮
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getStatusBarHeight()) {
                    // onCancel is the only method this callback overrides, so it is what starts
                    // creation; the call is posted with runOnUiThread so that reading the input
                    // views and showing the loading dialog happen on the UI thread.
                    DialogUtil.showConfirmDialog((Context) getActivity(), getString(R.string.hd_confrim_wallet_pass), getString(R.string.hd_confirm_wallet_pass_content_hint), getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adjustStatusBarHeight();
                                }
                            });
                        }
                    });
                }
            }
        });

        protocalLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                protocolAgreed = !protocolAgreed;
                protocalIv.setImageResource(protocolAgreed ? R.mipmap.hd_icon_selected : R.mipmap.hd_icon_unselected);
            }
        });
    }

    // 创建钱包并进入助记词页面
    private void adjustStatusBarHeight() {

        // Name and password are read into finals on the UI thread before the worker starts.
        // createWallet gets the name, the password, an empty string, eth_wallet and P2WPKH. The
        // result is wrapped with index 0 and passed as the eth_wallet extra. A null wallet just
        // closes the loading dialog, with no message.
        showLoadingDialog();

        final String walletName = nameCet.getContent();
        final String walletPass = passCet.getContent();

        new Thread(new Runnable() {
            @Override
            public void run() {
                //创建一个钱包
                final Wallet wallet = HDWalletUtil.createWallet(walletName,
                        walletPass, "", "eth_wallet", "P2WPKH");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (wallet != null) {
                            startActivity(new Intent(getActivity(), CreateMnemonicActivity.class)
                                    .putExtra("eth_wallet", LocalEthWalletEntity.wrapperEthWallet(walletName, walletPass, wallet, 0)));
                        }
                    }
                });
            }
        }).start();
    }

    // 输入判断
    private boolean getStatusBarHeight() {
        // 钱包名为空
        if (TextUtils.isEmpty(nameCet.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_not_null));
            return false;
        }
        // 密码不是8个以上
        if (TextUtils.isEmpty(passCet.getContent()) || passCet.getContent().length() < 8) {
            // Length is counted in chars, so abc12345 has exactly 8 and passes this check; whether
            // it is complex enough is left to PasswordUtil.isPasswordComplex.
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_input_at_least_eight_pwd));
            return false;
        }
        // 英文大小写数字特殊符号判断
        if(!PasswordUtil.isPasswordComplex(passCet.getContent())){
            ToastUtils.showToast(getApplicationContext(), getString(R.string.warning_pwd_Illegal));
            return false;
        }
        // 再次输入的密码为空或者两次密码不一致
        if (TextUtils.isEmpty(againPassCet.getContent()) || !againPassCet.getContent().equals(passCet.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_twice_pwd_not_equal));
            return false;
        }
        // The agreement flag is checked after all password rules, so password errors are reported
        // first.
        if (!protocolAgreed) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_service_privacy_protocal));
            return false;
        }

        // 判断是否已经存在该钱包
        if (walletNames != null) {
            // Names are compared exactly and case-sensitively with String.equals, so Main and main
            // count as different; null entries are skipped.
            for (int i = 0; i < walletNames.size(); i++) {
                if (walletNames.get(i) != null) {
                    if (walletNames.get(i).equals(nameCet.getContent())) {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_already_existed));
                        return false;
                    }
                }
            }
        }

        // Every check stops at its first failure with its own toast; reaching here means name,
        // password length, complexity, confirmation, agreement and uniqueness all passed.
        return true;
    }

    /**
     * Supplies the app-private files directory, which initViewModel passes to
     * HDWalletUtil.keystoreAt.
     */
    @Override
    public File getKeystoreDir() {
        return getFilesDir();
    }
}
