/*
 * Renames a BTC or ETH wallet passed in the intent. initViewModel reads "btc_wallet" first, reads
 * "eth_wallet" only when that wallet is missing or has no name, and prefills the field with the
 * current name, cursor at the end. On the "complete" action, isWalletNameValid checks the text. A
 * changed name is then written through BtcWalletDbHelper or WalletStorage, keyed by address,
 * returned as "new_wallet_name" with RESULT_OK, and the screen finishes.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

public class EditWalletNameActivity extends HDBaseActivity {

    private static final String TAG55 = "EditWalletNameActivity";

    private EditText nameEditText;
    private LocalBtcWalletEntity btcWallet;
    private LocalEthWalletEntity ethWallet;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_edit_wallet_name);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_edit_wallet_name));

        nameEditText = (EditText) findViewById(R.id.nameEt);

        setRightText(getString(R.string.complete), R.color.white, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.errorWithLabel(TAG55, "点击了完成");
                // An invalid name keeps the screen open. The unchanged name passes the check, but
                // no result is set and nothing is written.
                if (isWalletNameValid()) {
                    String newWalletName = nameEditText.getText().toString();
                    // Takes the BTC path only when btcWallet has a name; otherwise it falls to the
                    // ETH wallet, matching how initViewModel loaded them.
                    if (btcWallet != null && btcWallet.getName() != null) {
                        if (!newWalletName.equals(btcWallet.getName())) {
                            Intent intent = new Intent();
                            intent.putExtra("new_wallet_name", newWalletName);
                            setResult(RESULT_OK, intent);
                            BtcWalletDbHelper.renameWallet(newWalletName, btcWallet.getAddress());
                        }
                    } else if (ethWallet != null && ethWallet.getName() != null) {
                        if (!newWalletName.equals(ethWallet.getName())) {
                            Intent intent = new Intent();
                            intent.putExtra("new_wallet_name", newWalletName);
                            setResult(RESULT_OK, intent);
                            WalletStorage.renameWallet(newWalletName, ethWallet.getAddress());
                        }
                    }

                    finish();
                }
            }
        });
    }

    /**
     * Returns false when no wallet is loaded, when the text is empty, or when the name belongs to
     * another wallet of the same kind, which also shows a toast. The current name is accepted
     * before the existence check; for example, with current name "Main", typing "Main" returns
     * true and is not reported as a duplicate.
     */
    private boolean isWalletNameValid() {
        if (btcWallet == null && ethWallet == null) {
            return false;
        }

        String newWalletName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(newWalletName)) {
            return false;
        }

        // 跟以前相同
        if (btcWallet != null && newWalletName.equals(btcWallet.getName())) {
            return true;
        }
        if (ethWallet != null && newWalletName.equals(ethWallet.getName())) {
            return true;
        }

        // 跟已存在钱包相同
        if (btcWallet != null) {
            if (BtcWalletDbHelper.isWalletExistedByName(newWalletName)) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_already_existed));
                return false;
            }
        } else if (ethWallet != null) {
            if (WalletStorage.isWalletNameExists(newWalletName)) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_already_existed));
                return false;
            }
        }

        return true;
    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {

            btcWallet = (LocalBtcWalletEntity) getIntent().getSerializableExtra("btc_wallet");
            LogUtils.errorWithLabel(TAG55, "" + (btcWallet != null ? btcWallet.getAddress() : null));

            if (btcWallet != null && btcWallet.getName() != null) {
                nameEditText.setText(btcWallet.getName());
                nameEditText.setSelection(btcWallet.getName().length());
            } else {
                // ethWallet is loaded only when btcWallet is missing or has no name, so at most
                // one wallet drives this screen.
                ethWallet = (LocalEthWalletEntity) getIntent().getSerializableExtra("eth_wallet");
                if (ethWallet != null && ethWallet.getName() != null) {
                    nameEditText.setText(ethWallet.getName());
                    nameEditText.setSelection(ethWallet.getName().length());
                }
            }
        }
    }

    /**
     * Only delegates; this screen needs no extra data loading.
     */
    @Override
    protected void loadData() {
        super.loadData();
    }

}
