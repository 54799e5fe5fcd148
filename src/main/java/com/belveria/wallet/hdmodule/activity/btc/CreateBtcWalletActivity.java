/*
 * Collects a wallet name, password, password hint, address type and agreement consent, then
 * creates a Bitcoin HD wallet and moves on to the mnemonic screen. While it lives, the activity is
 * WalletManager's keystore storage, backed by the app's files directory, and it rescans existing
 * wallets on start. Submitting runs validateInput, then a confirmation dialog whose onCancel hook
 * calls createWallet. createWallet builds the wallet and stores its child addresses on a
 * background thread. It then returns to the UI thread to close the loading dialog and pass the
 * wrapped wallet to CreateMnemonicActivity.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.hdmodule.activity.CreateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.rey.material.widget.Button;

import java.io.File;
import java.util.List;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;

public class CreateBtcWalletActivity extends HDBaseActivity implements KeystoreStorage {
    private static final String TAG = "CreateBtcWalletActivity";

    private Button submitButton;
    private CombineEditText nameEdit;
    private CombineEditText passwordEdit;
    private CombineEditText confirmPasswordEdit;
    private CombineEditText passwordHintEdit;

    private LinearLayout protocolLayout;
    private ImageView protocolCheckIv;
    private RadioButton isolateRadio;
    private RadioButton commonRadio;
    private ImageView questionIv;
    private TextView protocolTv;

    /**
     * Flipped by taps on the agreement row; validateInput rejects submission while it is false.
     */
    private boolean protocolAccepted = false;

    /**
     * Names of existing Bitcoin wallets, read once in initViewModel and used only for the
     * duplicate-name check, so a wallet added elsewhere after this screen opens is not in it.
     */
    private List<String> walletNames;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.hd_activity_create_btc_wallet);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_create_btc_wallet));
        submitButton = findViewById(R.id.submitBtn);

        nameEdit = findViewById(R.id.nameCet);
        passwordEdit = findViewById(R.id.passCet);
        confirmPasswordEdit = findViewById(R.id.againPassCet);
        passwordHintEdit = findViewById(R.id.passHintCet);
        protocolLayout = findViewById(R.id.protocalLl);
        protocolCheckIv = findViewById(R.id.protocalIv);
        isolateRadio = findViewById(R.id.isolateRb);
        commonRadio = findViewById(R.id.commonRb);
        questionIv = findViewById(R.id.questionIv);
        protocolTv = findViewById(R.id.protocalTv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        walletNames = BtcWalletDbHelper.getAllBtcWalletNames();
        // This activity becomes the static keystore storage before the scan, with getKeystoreDir
        // supplying the directory; onDestroy clears it again.
        WalletManager.storage = this;
        WalletManager.scanWallets();
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Creation starts only after every input check passes and the confirmation
                    // dialog's callback reaches its onCancel hook, which posts createWallet to the
                    // UI thread.
                    DialogUtil.showConfirmDialog(
                            getActivity(),
                            getString(R.string.hd_confrim_wallet_pass),
                            getString(R.string.hd_confirm_wallet_pass_content_hint),
                            getString(R.string.confirm),
                            getString(R.string.cancel), new ValidationCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createWallet();
                                        }
                                    });
                                }
                            });
                }
            }
        });

        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the acceptance flag and swaps the check icon to match.
                protocolAccepted = !protocolAccepted;
                protocolCheckIv.setImageResource(protocolAccepted ? R.mipmap.hd_icon_selected : R.mipmap.hd_icon_unselected);
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English locales get a language query parameter appended to the agreement page
                // address; other locales open it unchanged.
                String str = SupportedLocales.isEnglish(getApplicationContext()) ? "https://docs.example/protocol.html"
                        + "?lang=en" : "https://docs.example/protocol.html";

                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", str)
                        .putExtra("finish_current_page", true));
            }
        });

        // The two radio buttons are kept mutually exclusive by hand: each click checks the tapped
        // one and unchecks the other, and createWallet reads only isolateRadio.
        isolateRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isolateRadio.setChecked(true);
                commonRadio.setChecked(false);
            }
        });

        commonRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonRadio.setChecked(true);
                isolateRadio.setChecked(false);
            }
        });

        questionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showActionDialog(getActivity(), getString(R.string.hd_what_witness), getString(R.string.hd_witness_content),
                        getString(R.string.i_know), new ValidationCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The callback's result is the dialog itself, which is cast and
                                // dismissed.
                                super.onSuccess(result);
                                ((CommonDialog) result).dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 执行创建比特币钱包操作
     */
    private void createWallet() {
        // Creation runs off the main thread while the loading dialog shows.
        showLoadingDialog();
        LogUtils.log(TAG, "doCreateWalletOp——>执行了弹窗");

        // Field values and the radio state are captured into finals on the UI thread before the
        // worker thread starts, so that thread never reads the views.
        final String name = nameEdit.getContent();
        final String pass = passwordEdit.getContent();
        final String passHint = passwordHintEdit.getContent();
        final boolean segwit = isolateRadio.isChecked();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A checked isolate radio yields the witness address type "P2WPKH"; otherwise
                // "NORMAL" is passed.
                final Wallet wallet = HDWalletUtil.createWallet(name, pass, passHint, "btc_wallet", segwit ? "P2WPKH" : "NORMAL");

                // Child addresses for the new wallet are stored before control returns to the UI
                // thread.
                HDWalletUtil.saveBtcChildAddresses(getApplicationContext(), wallet);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        LogUtils.log(TAG, "doCreateWalletOp——>创建钱包完毕，取消弹窗");

                        // If creation returns null, the loading dialog still closes, but the
                        // screen stays open with no message.
                        if (wallet != null) {
                            startActivity(new Intent(getActivity(), CreateMnemonicActivity.class)
                                    .putExtra("btc_wallet", LocalBtcWalletEntity.wrapperBtcWallet(name, pass, wallet, false)));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 验证输入合法性
     */
    private boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // name, password length, complexity, confirmation, hint, agreement, then duplicate name.
        if (TextUtils.isEmpty(nameEdit.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_not_null));
            return false;
        }

        // A password shorter than 8 characters, e.g. one with 7, fails here before the complexity
        // rule is applied.
        if (TextUtils.isEmpty(passwordEdit.getContent()) || passwordEdit.getContent().length() < 8) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_input_at_least_eight_pwd));
            return false;
        }

        if (!PasswordUtil.isPasswordComplex(passwordEdit.getContent())) {
            ToastUtils.showLongToast(getApplicationContext(), getString(R.string.warning_pwd_Illegal));
            return false;
        }

        // The confirmation must match the password exactly, case included.
        if (TextUtils.isEmpty(confirmPasswordEdit.getContent()) || !confirmPasswordEdit.getContent().equals(passwordEdit.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_twice_pwd_not_equal));
            return false;
        }

        if (TextUtils.isEmpty(passwordHintEdit.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_passhint_not_null));
            return false;
        }

        if (!protocolAccepted) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_service_privacy_protocal));
            return false;
        }

        // Names are compared exactly and case-sensitively; a null name list skips this check
        // entirely.
        if (walletNames != null) {
            for (int i = 0; i < walletNames.size(); i++) {
                if (walletNames.get(i) != null && walletNames.get(i).equals(nameEdit.getContent())) {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_already_existed));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public File getKeystoreDir() {
        // Keystores go to the app's internal files directory.
        return getFilesDir();
    }

    @Override
    protected void onDestroy() {
        // The shared static storage is cleared only if it still points to this activity, so a
        // screen that registered later keeps its registration.
        if (WalletManager.storage == this) {
            WalletManager.storage = null;
        }
        super.onDestroy();
    }
}
