/*
 * Manages one locally stored ETH wallet that arrives as the Serializable "eth_wallet" extra. On
 * setup the screen points WalletManager at a keystore in the app's files directory and scans it,
 * so later exports can find the wallet by id. The screen shows the wallet's name and address,
 * starts the name and password edit screens for a result, and puts mnemonic, keystore and
 * private-key export, as well as deletion, behind a password dialog given the stored passphrase.
 * Changes and deletions are handed back to the caller through setResult. Dismissals of those
 * dialogs share a counter that brings up the password hint.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.belveria.wallet.hdmodule.activity.eth.EditEthPwdActivity;
import com.belveria.wallet.hdmodule.activity.eth.ExportEthKeystoreActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;

import java.io.File;
import java.util.ArrayList;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

/**
 * Implementing KeystoreStorage lets this activity supply the keystore directory through
 * getKeystoreDir.
 */
public class ManageEthWalletActivity extends HDBaseActivity implements View.OnClickListener, KeystoreStorage {
    private static final String TAG = "ManageEthWalletActivity";
    /**
     * Stays null when the extra is missing; it is replaced by a fresh copy from WalletStorage
     * after the password edit screen returns.
     */
    private LocalEthWalletEntity wallet;
    private GeneralSettingItem nameItem, addressItem, exportPrvItem, exportKeystoreItem, passItem, exportItem;
    private CardView deleteCard;
    private ArrayList<String> mnemonicWords;

    /**
     * Request codes that onActivityResult matches to route each edit screen's result.
     */
    private static final int REQUEST_EDIT_NAME = 1000;
    private static final int REQUEST_EDIT_HINT = 1001;
    private static final int REQUEST_EDIT_PASS = 1002;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_manage_eth_wallet);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_manage_wallet));
        nameItem = findViewById(R.id.nameGsi);
        addressItem = findViewById(R.id.addressGsi);
        exportPrvItem = findViewById(R.id.exportPrvGsi);
        exportKeystoreItem = findViewById(R.id.exportKeystoreGsi);
        passItem = findViewById(R.id.passGsi);
        exportItem = findViewById(R.id.exportGsi);
        nameItem.hideIcon();
        nameItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        addressItem.hideIcon();
        addressItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        exportKeystoreItem.hideIcon();
        exportKeystoreItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        exportPrvItem.hideIcon();
        exportPrvItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        passItem.hideIcon();
        passItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        exportItem.hideIcon();
        exportItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        deleteCard = findViewById(R.id.deleteCv);
        // The storage must be assigned before scanWallets, so the scan reads the keystore in the
        // directory returned by getKeystoreDir.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    @Override
    public File getKeystoreDir() {
        // Uses the app's internal files directory, the same one each time this screen opens.
        return getFilesDir();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // The cast throws ClassCastException if the extra holds another Serializable type.
            wallet = (LocalEthWalletEntity) getIntent().getSerializableExtra("eth_wallet");
            if (wallet != null) {
                if (wallet.getMnemonic() != null) {
                    // The mnemonic string is split into words by a helper on the BTC wallet
                    // entity.
                    mnemonicWords = LocalBtcWalletEntity.transferStringToList(wallet.getMnemonic());
                }

            }
            // Also called when the extra is missing; showWalletInfo returns at once for a null
            // wallet.
            showWalletInfo(wallet);
        }
    }

    private void showWalletInfo(LocalEthWalletEntity wallet) {
        if (wallet == null) {
            return;
        }
        if (wallet.getName() != null) {
            nameItem.setSettingRightHintContent(wallet.getName());
        }
        if (wallet.getAddress() != null) {
            addressItem.setSettingRightHintContent("" + wallet.getAddress());
        }
        // mnemonic export is only offered for wallets created with create way 0
        if (wallet.getCreateWay() != 0) {
            exportItem.setVisibility(View.GONE);
        } else {
            exportItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        deleteCard.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        exportPrvItem.setOnClickListener(this);
        passItem.setOnClickListener(this);
        exportItem.setOnClickListener(this);
        exportKeystoreItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addressGsi:
                if (wallet != null && wallet.getAddress() != null) {
                    AppUtils.copyAndOpenUrl((Context) ManageEthWalletActivity.this.getActivity(), "" + wallet.getAddress(), getString(R.string.already_copy));
                }
                break;
            case R.id.nameGsi:
                if (wallet != null) {
                    // The whole wallet entity is sent to the edit screens under the same
                    // "eth_wallet" key used to open this screen.
                    startActivityForResult(new Intent(getActivity(), EditWalletNameActivity.class).putExtra("eth_wallet", this.wallet), REQUEST_EDIT_NAME);
                }
                break;
            case R.id.passGsi:
                if (wallet != null) {
                    startActivityForResult(new Intent(getActivity(), EditEthPwdActivity.class).putExtra("eth_wallet", this.wallet), REQUEST_EDIT_PASS);
                }
                break;
            case R.id.exportGsi:
                // The export and delete rows do not check wallet here; exportWallet returns on its
                // own when wallet is null.
                exportWallet(EXPORT_MNEMONIC);
                break;
            case R.id.exportKeystoreGsi:
                exportWallet(EXPORT_KEYSTORE);
                break;
            case R.id.exportPrvGsi:
                exportWallet(EXPORT_PRIVATE_KEY);
                break;
            case R.id.deleteCv:
                deleteWallet();
                break;
        }
    }

    /**
     * Export modes passed to exportWallet and compared in its success callback to choose the
     * target screen.
     */
    private final int EXPORT_MNEMONIC = 0;
    private final int EXPORT_KEYSTORE = 1;
    private final int EXPORT_PRIVATE_KEY = 2;
    private int exportMode = EXPORT_MNEMONIC;

    /**
     * Export needs a non-empty passphrase and address, otherwise a try-later toast is shown; the
     * password dialog receives the stored passphrase, and onSuccess opens the screen for the
     * chosen mode.
     */
    private void exportWallet(final int mode) {
        if (wallet != null) {
            String pass = wallet.getPassphrase();
            if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(wallet.getAddress())) {
                LogUtils.log(TAG, "doDeleteOp——>密码为空，进行了返回");
                ToastUtils.showResourceToast(getApplicationContext(), R.string.try_later);
                return;
            } else {
                DialogUtil.showPasswordDialog(getActivity(), pass, new ValidationCallback<String>() {
                    @Override
                    public void onSuccess(String enterPassword) {
                        super.onSuccess(enterPassword);
                        if (mode == EXPORT_MNEMONIC) {
                            // Mnemonic export reuses the mnemonic screen, with "back_up_mnemonic"
                            // set to true.
                            startActivity(new Intent(getActivity(), CreateMnemonicActivity.class).putExtra("eth_wallet", wallet).putExtra("back_up_mnemonic", true));
                        } else if (mode == EXPORT_PRIVATE_KEY) {
                            String privateKey = null;
                            if (!TextUtils.isEmpty(wallet.getWalletId())) {
                                try {
                                    // The export uses the stored passphrase, not the entered text;
                                    // if it throws, the exception is printed and privateKey stays
                                    // null.
                                    privateKey = WalletManager.exportPrivateKey(wallet.getWalletId(), wallet.getPassphrase());
                                    ToastUtils.showResourceToast(getActivity(), R.string.try_later);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The export screen opens even when the wallet id is empty or the
                            // export failed, in which case it receives a null "private_key" extra.
                            startActivity(new Intent(getActivity(), ExportWalletHomeActivity.class).putExtra("private_key", privateKey));
                        } else if (mode == EXPORT_KEYSTORE) {
                            String keyStore = null;
                            if (!TextUtils.isEmpty(wallet.getWalletId())) {
                                try {
                                    keyStore = WalletManager.exportKeystore(wallet.getWalletId(), wallet.getPassphrase());
                                    LogUtils.log(TAG, "doExportKeystore");
                                    ToastUtils.showResourceToast(getActivity(), R.string.try_later);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // As with the private key, the keystore screen opens with a null
                            // "key_store" extra when the id is empty or the export threw.
                            startActivity(new Intent(getActivity(), ExportEthKeystoreActivity.class).putExtra("key_store", keyStore));
                        }
                    }

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        LogUtils.log(TAG, "onErrResultReturn");
                        judgeShowPassHintDialog();
                    }
                });
            }
        }
    }

    /**
     * Deletion takes two steps: the password dialog, then a confirm dialog; both the stored
     * passphrase and the address must be non-empty, or it returns after logging.
     */
    private void deleteWallet() {
        String pass = wallet.getPassphrase();
        if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(wallet.getAddress())) {
            LogUtils.log(TAG, "doDeleteOp——>密码为空，进行了返回");
            return;
        } else {
            DialogUtil.showPasswordDialog(getActivity(), pass, new ValidationCallback<String>() {
                @Override
                public void onSuccess(final String password) {
                    super.onSuccess(password);
                    DialogUtil.showConfirmDialog((Context) ManageEthWalletActivity.this.getActivity(), getString(R.string.gentle_hint), getString(R.string.hd_delete_wallet_gentle_hint), getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            // Removal runs in the confirm callback's onCancel hook and passes the
                            // password typed into the first dialog, together with the wallet id
                            // and address.
                            boolean result = WalletStorage.removeWallet(wallet.getWalletId(), password, wallet.getAddress());
                            if (result) {
                                ToastUtils.showShortToastOnUi(ManageEthWalletActivity.this.getActivity(), getString(R.string.hd_delete_success));
                                Intent intent = new Intent();
                                intent.putExtra("delete_from_eth_manage_page", true);
                                intent.putExtra("wallet_address", wallet.getAddress());
                                // The caller gets RESULT_OK with the delete flag and the wallet
                                // address, so it can find the removed entry; the screen then
                                // finishes.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showShortToastOnUi(ManageEthWalletActivity.this.getActivity(), getString(R.string.hd_delete_fail));
                            }
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();
                    LogUtils.log(TAG, "onErrResultReturn");
                    judgeShowPassHintDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty new name updates the in-memory wallet and the name row, and sets a result
        // holding the name and address; the caller only receives it when this screen finishes.
        if (requestCode == REQUEST_EDIT_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                String newName = data.getStringExtra("new_wallet_name");
                if (!TextUtils.isEmpty(newName)) {
                    this.wallet.setName(newName);
                    nameItem.setSettingRightHintContent(newName);
                    Intent intent = new Intent();
                    intent.putExtra("new_wallet_name", newName);
                    intent.putExtra("wallet_address", this.wallet.getAddress());
                    setResult(RESULT_OK, intent);
                }
            }
        } else if (requestCode == REQUEST_EDIT_HINT && resultCode == RESULT_OK) {
            if (data != null) {
                String newHint = data.getStringExtra("new_wallet_pass_hint");
                if (!TextUtils.isEmpty(newHint)) {
                    this.wallet.setHint(newHint);
                    // This result carries no data and replaces any result set earlier, such as a
                    // name change, because only the last setResult call is delivered.
                    setResult(RESULT_OK);
                }
            }
        } else if (requestCode == REQUEST_EDIT_PASS && resultCode == RESULT_OK) {
            if (this.wallet != null && this.wallet.getAddress() != null) {
                // reload the wallet after its password was changed
                this.wallet = WalletStorage.getWalletByAddress(this.wallet.getAddress());
            }

        }
    }

    /**
     * One counter shared by the export and delete password dialogs; it only resets when the hint
     * is shown.
     */
    private int pressCount = 0;

    // Shows the password hint after every third wrong password entered in the password dialogs
    private void judgeShowPassHintDialog() {
        LogUtils.log(TAG, "judgeShowPassHintDialog");
        pressCount++;
        // For example, the first and second dismissals show nothing; the third shows the wallet's
        // hint and sets the count back to 0, so the next hint comes after three more.
        if (pressCount == 3) {
            pressCount = 0;
            DialogUtil.showActionDialog(getActivity(), getString(R.string.hd_pass_hint_info), this.wallet.getHint(), getString(R.string.i_know), new ValidationCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    CommonDialog dialog = (CommonDialog) result;
                    dialog.dismiss();
                }
            });
        }
    }
}
