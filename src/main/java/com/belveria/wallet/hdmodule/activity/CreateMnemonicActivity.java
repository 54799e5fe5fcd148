/*
 * Shows the mnemonic of an ETH or BTC wallet passed in the launching intent, one word per button
 * in a flow layout, and sends the word list to ValidateMnemonicActivity for the user to confirm.
 * The intent's "back_up_mnemonic" flag picks one of two flows. In the backup flow a screenshot
 * warning appears on entry and the screen simply finishes after a successful validation. In the
 * create flow a successful validation gives the wallet a default icon, saves it, records it as the
 * selected wallet and opens the main tab screen. initViewModel fills ethWallet or btcWallet and
 * mnemonicList, which the submit handler and onActivityResult read later.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.widget.MnemonicButton;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.liangfeizc.flowlayout.FlowLayout;
import com.rey.material.widget.Button;

import java.util.ArrayList;

public class CreateMnemonicActivity extends HDBaseActivity {

    private static final String TAG52 = "CreateMnemonicActivity";

    private Button submitButton;
    private FlowLayout mnemonicLayout;
    /**
     * Words of the mnemonic in order; stays null when the intent has no wallet or the wallet has
     * no mnemonic, and then nothing is displayed and the submit button does nothing.
     */
    private ArrayList<String> mnemonicList;
    /**
     * initViewModel sets at most one of ethWallet and btcWallet, and the ETH extra wins whenever
     * it is present; onActivityResult uses whichever one is non-null to decide which store to save
     * into.
     */
    private LocalEthWalletEntity ethWallet;
    private LocalBtcWalletEntity btcWallet;

    /**
     * The two request codes let onActivityResult tell a create validation from a backup validation
     * when both open the same ValidateMnemonicActivity.
     */
    private static final int CREATE_REQUEST_CODE = 1000;
    private static final int BACK_UP_REQUEST_CODE = 1001;

    @Override
    protected void initListeners() {
        // setContentLayout installs the wrapped layout through setContentView, so the findViewById
        // calls below can only find the content views after it; displayMnemonic and the submit
        // handler dereference mnemonicLayout and submitButton, so this method must have run before
        // them.
        setContentLayout(R.layout.hd_activity_create_mnemonic);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_create_mnemonic));

        mnemonicLayout = (FlowLayout) findViewById(R.id.contentFlowLayout);
        submitButton = (Button) findViewById(R.id.submitBtn);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // The BTC branch runs whenever the ETH extra is absent, even if "btc_wallet" is
            // missing too, in which case both wallets and mnemonicList stay null.
            if (getIntent().getSerializableExtra("eth_wallet") != null) {
                ethWallet = (LocalEthWalletEntity) getIntent().getSerializableExtra("eth_wallet");
                if (ethWallet != null && ethWallet.getMnemonic() != null) {
                    mnemonicList = LocalEthWalletEntity.transferStringToList(ethWallet.getMnemonic());
                }
            } else {
                btcWallet = (LocalBtcWalletEntity) getIntent().getSerializableExtra("btc_wallet");
                if (btcWallet != null && btcWallet.getMnemonic() != null) {
                    mnemonicList = LocalBtcWalletEntity.transferStringToList(btcWallet.getMnemonic());
                }
            }

            // This runs whenever there is an intent, even with a null list, because
            // displayMnemonic ignores a null or empty list.
            displayMnemonic(mnemonicList);
            showCaptureWarningIfBackingUp();
        }
    }

    /**
     * Only the backup flow shows this warning; the callback dismisses the dialog when onSuccess
     * receives it as a CommonDialog.
     */
    private void showCaptureWarningIfBackingUp() {
        if (getIntent() != null && getIntent().getBooleanExtra("back_up_mnemonic", false)) {
            DialogUtil.showConfirmDialog(getActivity(),
                    getString(R.string.hd_forbid_captrue),
                    getString(R.string.hd_forbid_capture_hint),
                    getString(R.string.i_know),
                    new ValidationCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            if (result != null && result instanceof CommonDialog) {
                                ((CommonDialog) result).dismiss();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Adds one MnemonicButton per non-null word, keeping list order; for example ["a", null, "c"]
     * gives two buttons, "a" then "c". A null or empty list adds nothing and skips the relayout.
     */
    private void displayMnemonic(ArrayList<String> mnemonicList) {
        if (mnemonicList != null && mnemonicList.size() > 0) {
            for (int j = 0; j < mnemonicList.size(); j++) {
                MnemonicButton mnemonicButton = new MnemonicButton(getActivity());
                if (mnemonicList.get(j) != null) {
                    mnemonicButton.setText(mnemonicList.get(j));
                    mnemonicLayout.addView(mnemonicButton);
                }
            }

            // One relayout after all buttons are added, rather than one per word.
            mnemonicLayout.requestLayout();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mnemonicList != null) {
                    // The same flag chooses the request code, and the backup flow also passes the
                    // flag on to the validation screen.
                    if (getIntent() != null && getIntent().getBooleanExtra("back_up_mnemonic", false)) {
                        LogUtils.errorWithLabel(TAG52, "进入备份助记词流程");
                        // 备份助记词流程
                        startActivityForResult(new Intent(getActivity(), ValidateMnemonicActivity.class)
                                .putExtra("mnemonic_list", mnemonicList)
                                .putExtra("back_up_mnemonic", true), BACK_UP_REQUEST_CODE);
                    } else {
                        LogUtils.errorWithLabel(TAG52, "进入创建助记词钱包流程");
                        // 创建流程
                        startActivityForResult(new Intent(getActivity(), ValidateMnemonicActivity.class)
                                .putExtra("mnemonic_list", mnemonicList), CREATE_REQUEST_CODE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.errorWithLabel(TAG52, "onActivityResult");
        // Only a successful create validation saves anything. When ethWallet is null this branch
        // requires btcWallet to be set, because it reads btcWallet's name and address directly.
        if (requestCode == CREATE_REQUEST_CODE && resultCode == RESULT_OK) {
            LogUtils.errorWithLabel(TAG52, "验证成功");
            String walletName, walletAddress;
            int iconId;
            String walletType;
            if (ethWallet != null) {
                // The icon is set on the entity before it is saved, so the stored record carries
                // it; the BTC branch below does the same.
                iconId = HdDataHelper.getDefaultWalletIcon("eth_wallet");
                ethWallet.setIconId(iconId);
                walletName = ethWallet.getName();
                walletAddress = ethWallet.getAddress();
                walletType = "ETH";
                WalletStorage.saveWallet(getActivity(), ethWallet, true);
            } else {
                iconId = HdDataHelper.getDefaultWalletIcon("btc_wallet");
                walletName = btcWallet.getName();
                walletAddress = btcWallet.getAddress();
                walletType = "BTC";
                btcWallet.setIconId(iconId);
                BtcWalletDbHelper.saveWallet(getActivity(), btcWallet, true);
            }

            // The intent is handed to saveSelectedWallet before startActivity, so anything that
            // helper attaches to it reaches TabMainActivity.
            Intent intent = new Intent(this, TabMainActivity.class);
            HdDataHelper.saveSelectedWallet(getApplicationContext(),
                    intent,
                    iconId,
                    walletName,
                    walletAddress,
                    walletType);
            startActivity(intent);
        } else if (requestCode == BACK_UP_REQUEST_CODE && resultCode == RESULT_OK) {
            LogUtils.errorWithLabel(TAG52, "备份助记词流程回调");
            // A successful backup closes this screen and returns to whoever opened it.
            finish();
        }
    }
}
