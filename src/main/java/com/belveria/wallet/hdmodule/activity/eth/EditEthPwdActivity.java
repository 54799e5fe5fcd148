/*
 * Changes the password of one Ethereum wallet, which arrives as the eth_wallet serializable extra.
 * initViewModel points the static WalletManager.storage at the app files directory and rescans
 * before any change is attempted. On submit, adjustStatusBarHeight validates the three inputs.
 * WalletStorage.changeWalletPassword is then called with the old password, the new password and
 * the wallet address, and the screen finishes with RESULT_OK when it returns true.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.rey.material.widget.Button;

import java.io.File;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

public class EditEthPwdActivity extends HDBaseActivity implements KeystoreStorage {
    // 输入项 旧密码，新密码，确认密码
    private CombineEditText oldPassCet, passCet, againPassCet;
    //提交按钮
    private Button submitBtn;
    //eth钱包实体
    private LocalEthWalletEntity walletEntity;

    @Override
    protected void initListeners() {

        setContentLayout(R.layout.activity_edit_eth_pwd);
        super.initListeners();

        showBackButton(true);
        setTitleText(getString(R.string.hd_edit_eth_pwd));

        submitBtn = findViewById(R.id.submitBtn);
        oldPassCet = findViewById(R.id.oldPassCet);
        passCet = findViewById(R.id.passCet);
        againPassCet = findViewById(R.id.againPassCet);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        if (getIntent() != null){
            // Stays null when the extra is absent, in which case a validated submit does nothing.
            walletEntity = (LocalEthWalletEntity) getIntent().getSerializableExtra("eth_wallet");
        }

        // Same keystore setup as wallet creation: the static storage is re-pointed at getFilesDir
        // and scanned, so WalletManager sees the keystores in that directory.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // 点击提交按钮
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation only looks at the text fields; whether the old password is correct is
                // decided by changeWalletPassword, and a false return shows hd_update_fail and
                // keeps the screen open for another try.
                if (adjustStatusBarHeight()) {

                    String oldWalletPass = oldPassCet.getContent();
                    String walletPass = passCet.getContent();

                    // Without an entity or an address the click ends silently, with no toast.
                    if (walletEntity != null && walletEntity.getAddress() != null){
                        if (WalletStorage.changeWalletPassword(oldWalletPass, walletPass, walletEntity.getAddress())) {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_update_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else{
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_update_fail));
                        }
                    }

                }
            }
        });
    }





    // 输入判断
    private boolean adjustStatusBarHeight() {
        // Checks stop at the first failure, in this order: old password non-empty, new password at
        // least 8 chars, confirmation equal to it. Only these three rules apply here, so 12345678
        // is accepted as a new password.
        if (TextUtils.isEmpty(oldPassCet.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_old_pwd_not_null));
            return false;
        }
        // 密码不是8个以上
        if (TextUtils.isEmpty(passCet.getContent()) || passCet.getContent().length() < 8) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_input_at_least_eight_pwd));
            return false;
        }
        // 再次输入的密码为空或者两次密码不一致
        if (TextUtils.isEmpty(againPassCet.getContent()) || !againPassCet.getContent().equals(passCet.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_twice_pwd_not_equal));
            return false;
        }

        return true;
    }

    /**
     * Returns the app files directory, the keystore location given to HDWalletUtil.keystoreAt in
     * initViewModel.
     */
    @Override
    public File getKeystoreDir() {
        return getFilesDir();
    }


}
