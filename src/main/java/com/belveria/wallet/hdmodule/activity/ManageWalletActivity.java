/*
 * Shows one BTC wallet's settings and lets the user rename it, edit its password hint, switch its
 * address type, export its mnemonic or private key, or delete it. The wallet comes in as the
 * btc_wallet extra and is held in walletEntity, and the rows are filled from it using the views
 * found in initListeners. Export and delete first open a password dialog checked against the
 * stored passphrase. Each dismissal of any of these dialogs feeds one shared counter that shows
 * the password hint. Edits from child screens and from the address-type popup are written into
 * walletEntity and reported to the caller through setResult.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.hdmodule.activity.btc.BtcChildAddressListActivity;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.widget.AddressTypePopup;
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
 * Screen for viewing and editing one BTC wallet passed in as the "btc_wallet" extra. It also
 * sets the KeystoreStorage for WalletManager, so keystore files are read from this app's
 * files directory.
 */
public class ManageWalletActivity extends HDBaseActivity implements View.OnClickListener, KeystoreStorage {
    private static final String TAG = "ManageWalletActivity";
    /**
     * Request codes for the two editing screens; onActivityResult uses them to tell the returning
     * results apart.
     */
    private static final int REQUEST_EDIT_NAME = 1000;
    private static final int REQUEST_EDIT_PASS_HINT = 1001;

    /**
     * Wallet being managed. Every edit made here or on a child screen is written into this object,
     * so later dialogs, popups and results see the current values. It is null when the extra is
     * missing, and most actions then return early.
     */
    private LocalBtcWalletEntity walletEntity;
    /**
     * Stored mnemonic split into words by transferStringToList; it stays null when the wallet has
     * no mnemonic.
     */
    private ArrayList<String> mnemonicList;

    private GeneralSettingItem nameItem;
    private GeneralSettingItem switchAddressTypeItem;
    private GeneralSettingItem addressItem;
    private GeneralSettingItem exportPrvItem;
    private GeneralSettingItem passHintItem;
    private GeneralSettingItem exportItem;

    private CardView deleteCard;
    private TextView protocolTv;

    private LinearLayout witnessLayout;

    private AddressTypePopup typePopup;
    /**
     * Number of password-dialog dismissals since the hint was last shown; it goes back to 0 each
     * time it reaches 3.
     */
    private int passHintClickCount = 0;

    /**
     * Last address this screen has shown or reported. A type switch only counts as a change when
     * its returned address differs from this value.
     */
    private String walletAddress;

    /**
     * Sets the layout before calling super.initListeners, so the base class and the findViewById
     * calls below work on the inflated views. Every setting row then gets the same look, with its
     * icon hidden and black name text. Last, the keystore storage is set up and scanned.
     */
    @Override
    protected void initListeners() {
        LogUtils.log(TAG, "initMView");
        setContentLayout(R.layout.hd_activity_manage_wallet);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_manage_wallet));
        nameItem = (GeneralSettingItem) findViewById(R.id.nameGsi);
        addressItem = (GeneralSettingItem) findViewById(R.id.addressGsi);
        exportPrvItem = (GeneralSettingItem) findViewById(R.id.exportPrvGsi);
        switchAddressTypeItem = (GeneralSettingItem) findViewById(R.id.switchAddressTypeGsi);
        passHintItem = (GeneralSettingItem) findViewById(R.id.passHintGsi);
        exportItem = (GeneralSettingItem) findViewById(R.id.exportGsi);
        witnessLayout = (LinearLayout) findViewById(R.id.witnessLl);
        protocolTv = (TextView) findViewById(R.id.protocalTv);
        nameItem.hideIcon();
        nameItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);

        addressItem.hideIcon();
        exportPrvItem.hideIcon();
        addressItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        exportPrvItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);

        switchAddressTypeItem.hideIcon();
        switchAddressTypeItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        passHintItem.hideIcon();
        passHintItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);

        exportItem.hideIcon();
        exportItem.setSettingNameColorId(R.color.hd_mnemonic_text_black);
        deleteCard = (CardView) findViewById(R.id.deleteCv);
        // WalletManager.storage is static, so a storage over the same directory as getKeystoreDir
        // serves every later WalletManager call. It must be set before scanWallets so the scan
        // reads from that directory.
        WalletManager.storage = HDWalletUtil.keystoreAt(getApplicationContext().getFilesDir());
        // Scans the storage just assigned, before any exportPrivateKey call on this screen reaches
        // WalletManager.
        WalletManager.scanWallets();
    }

    /**
     * KeystoreStorage callback; it returns the same files directory that is passed to keystoreAt
     * above.
     */
    @Override
    public File getKeystoreDir() {
        return getFilesDir();
    }

    /**
     * Reads the wallet from the intent and fills the rows. A missing extra leaves walletEntity
     * null, and showWalletInfo then returns without touching any view.
     */
    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            walletEntity = (LocalBtcWalletEntity) getIntent().getSerializableExtra("btc_wallet");
            if (walletEntity != null && walletEntity.getMnemonic() != null) {
                // transferStringToList is only called when a mnemonic exists, so mnemonicList
                // stays null otherwise.
                mnemonicList = LocalBtcWalletEntity.transferStringToList(walletEntity.getMnemonic());
            }
            if (walletEntity != null) {
                // The current address is kept so an address-type switch can tell whether
                // the address really changed.
                walletAddress = walletEntity.getAddress();
            }

            showWalletInfo(walletEntity);
        }
    }


    /**
     * Fills the name and address hints, picks the visible export row, then applies the
     * type-dependent rows. The address row only gets its click listener here, and only when
     * createWay is not 1, so for create way 1 tapping it does nothing.
     */
    private void showWalletInfo(LocalBtcWalletEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getName() != null) {
            nameItem.setSettingRightHintContent(entity.getName());
        }
        if (entity.getAddress() != null) {
            addressItem.setSettingRightHintContent(entity.getAddress());
        }

        // Wallets created with create way 1 offer private key export instead of mnemonic export
        if (entity.getCreateWay() != 1) {
            exportItem.setVisibility(View.VISIBLE);
            exportPrvItem.setVisibility(View.GONE);
            addressItem.setOnClickListener(this);
        } else {
            exportItem.setVisibility(View.GONE);
            exportPrvItem.setVisibility(View.VISIBLE);
        }
        updateViewsByType(entity);
    }

    /**
     * Posts the row changes to the UI thread, so the same code serves initViewModel and the popup
     * callback. Type 1 shows the common label and hides the address row and the witness section.
     * Any other type, for example 2, shows the isolate label and both views. The address hint is
     * set in both branches, so it is already current when the row becomes visible again.
     */
    private void updateViewsByType(final LocalBtcWalletEntity wallet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wallet.getType() == 1) {
                    switchAddressTypeItem.setSettingRightHintContent(getString(R.string.address_isolate_type_common));
                    addressItem.setVisibility(View.GONE);
                    addressItem.setSettingRightHintContent(wallet.getAddress());
                    witnessLayout.setVisibility(View.GONE);
                } else {
                    switchAddressTypeItem.setSettingRightHintContent(getString(R.string.address_isolate_type_isolate));
                    addressItem.setVisibility(View.VISIBLE);
                    addressItem.setSettingRightHintContent(wallet.getAddress());
                    witnessLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Attaches the click listeners. The address row is left out because showWalletInfo decides
     * whether it is clickable.
     */
    @Override
    protected void loadData() {
        super.loadData();
        deleteCard.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        exportPrvItem.setOnClickListener(this);
        switchAddressTypeItem.setOnClickListener(this);
        passHintItem.setOnClickListener(this);
        exportItem.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
    }


    /**
     * Dispatches taps by view id. The address case reads walletEntity without a null check; it is
     * reached only through the listener that showWalletInfo attaches for a non-null wallet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protocalTv:
                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", "https://pages.wallet.example/HD_segwit.html").putExtra("finish_current_page", true));
                break;
            case R.id.addressGsi:
                startActivity(new Intent(getActivity(), BtcChildAddressListActivity.class).putExtra("wallet_address", walletEntity.getAddress()));
                break;
            case R.id.nameGsi:
                if (walletEntity != null) {
                    startActivityForResult(new Intent(getActivity(), EditWalletNameActivity.class).putExtra("btc_wallet", walletEntity), REQUEST_EDIT_NAME);
                }
                break;
            // Mnemonic export. On a correct password, CreateMnemonicActivity opens in backup mode
            // with the whole wallet. An empty passphrase or address only writes a log line.
            case R.id.exportGsi:
                if (walletEntity != null) {
                    String passphrase = walletEntity.getPassphrase();
                    if (!TextUtils.isEmpty(passphrase) && !TextUtils.isEmpty(walletEntity.getAddress())) {
                        DialogUtil.showPasswordDialog(getActivity(), passphrase, new ValidationCallback<String>() {
                            @Override
                            public void onSuccess(String mnemonic) {
                                super.onSuccess(mnemonic);
                                startActivity(new Intent(getActivity(), CreateMnemonicActivity.class).putExtra("btc_wallet", walletEntity).putExtra("back_up_mnemonic", true));
                            }

                            @Override
                            public void onDismiss() {
                                super.onDismiss();
                                // Each dismissal counts toward the hint dialog, the same as
                                // dismissals from private key export and delete.
                                showPassHintDialogIfNeeded();
                            }
                        });
                    } else {
                        LogUtils.log(TAG, "doDeleteOp——>密码为空，进行了返回");
                        return;
                    }
                }
                break;
            case R.id.exportPrvGsi:
                exportPrivateKey();
                break;
            case R.id.deleteCv:
                deleteWallet();
                break;
            case R.id.switchAddressTypeGsi:
                switchAddressType();
                break;
            case R.id.passHintGsi:
                if (walletEntity != null && walletEntity.getHint() != null) {
                    startActivityForResult(new Intent(getActivity(), EditPassHintActivity.class).putExtra("btc_wallet", walletEntity), REQUEST_EDIT_PASS_HINT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the password, then exports the key from WalletManager by wallet id and passphrase
     * and opens ExportWalletHomeActivity with it. An empty wallet id skips the export and still
     * opens the screen, with a null private_key extra. If the export throws, its message is shown
     * in a toast and no screen opens. Only this action also shows a try-later toast when the
     * passphrase or address is empty.
     */
    private void exportPrivateKey() {
        if (walletEntity == null) {
            return;
        }
        String passphrase = walletEntity.getPassphrase();
        if (!TextUtils.isEmpty(passphrase) && !TextUtils.isEmpty(walletEntity.getAddress())) {
            DialogUtil.showPasswordDialog(getActivity(), passphrase, new ValidationCallback<String>() {
                @Override
                public void onSuccess(String mnemonic) {
                    super.onSuccess(mnemonic);
                    String exportedKey = null;
                    if (!TextUtils.isEmpty(walletEntity.getWalletId())) {
                        try {
                            exportedKey = WalletManager.exportPrivateKey(walletEntity.getWalletId(), walletEntity.getPassphrase());
                            LogUtils.log(TAG, "doExportPrvOp");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast(getApplicationContext(), e.getMessage() + "");
                            return;
                        }
                    }
                    startActivity(new Intent(getActivity(), ExportWalletHomeActivity.class).putExtra("private_key", exportedKey));
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();
                    LogUtils.log(TAG, "onErrResultReturn");
                    showPassHintDialogIfNeeded();
                }
            });
        } else {
            LogUtils.log(TAG, "doDeleteOp——>密码为空，进行了返回");
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
    }

    /**
     * Shows the address-type popup. It is built on first use with the wallet's type at that
     * moment; later calls reuse the same popup and callback and pass the current type to show.
     * Nothing happens without a wallet or address.
     */
    private void switchAddressType() {
        if (walletEntity == null || TextUtils.isEmpty(walletEntity.getAddress())) {
            return;
        }
        if (typePopup == null) {
            typePopup = new AddressTypePopup(getActivity(), getWindow().getDecorView(),
                    walletEntity.getType(), new ValidationCallback<Integer>() {
                @Override
                public void onSuccess(Integer type) {
                    super.onSuccess(type);
                    int previousType = walletEntity.getType();
                    // The new type is set before the database call, so walletEntity already
                    // carries it there. It is put back below when no new address comes out of the
                    // switch.
                    walletEntity.setType(type);
                    String updatedAddress = BtcWalletDbHelper.updateWalletIsolateType(getActivity(),
                            walletEntity.getMnemonic(), walletEntity.getWalletId(),
                            walletEntity.getPassphrase(), type, walletEntity.getAddress());
                    // A non-empty returned address replaces the wallet's address even when it
                    // equals the old one.
                    if (!TextUtils.isEmpty(updatedAddress)) {
                        walletEntity.setAddress(updatedAddress);
                    }
                    // A result is only set when the new address differs from the last address
                    // shown on this screen. The caller then gets the new address, the new type and
                    // the witness-change flag.
                    if (!TextUtils.isEmpty(updatedAddress) && !updatedAddress.equals(walletAddress)) {
                        updateViewsByType(walletEntity);
                        walletAddress = updatedAddress;
                        Intent intent = new Intent();
                        intent.putExtra("wallet_address", updatedAddress);
                        intent.putExtra("change_witness_manage_page", true);
                        intent.putExtra("wallet_type", type);
                        setResult(RESULT_OK, intent);
                    } else {
                        // Switching failed or gave the same address: restore the previous type
                        walletEntity.setType(previousType);
                    }
                }
            });
        }
        typePopup.show(walletEntity.getType());
    }

    /**
     * Delete takes two steps: the password dialog, then a confirm dialog. The delete runs in the
     * confirm dialog's onCancel callback, using the string the password dialog passed to onSuccess
     * along with the wallet id and address. On success the caller is told which address was
     * removed and the screen closes.
     */
    private void deleteWallet() {
        if (walletEntity == null) {
            return;
        }
        String passphrase = walletEntity.getPassphrase();
        if (!TextUtils.isEmpty(passphrase) && !TextUtils.isEmpty(walletEntity.getAddress())) {
            DialogUtil.showPasswordDialog(getActivity(), passphrase, new ValidationCallback<String>() {
                @Override
                public void onSuccess(final String mnemonic) {
                    super.onSuccess(mnemonic);
                    DialogUtil.showConfirmDialog(getActivity(),
                            getString(R.string.gentle_hint),
                            getString(R.string.hd_delete_wallet_gentle_hint),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            new ValidationCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    // On failure only a toast is shown; the screen stays open and
                                    // no result is set.
                                    if (BtcWalletDbHelper.deleteWallet(walletEntity.getWalletId(), mnemonic, walletEntity.getAddress())) {
                                        ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.hd_delete_success));
                                        Intent result = new Intent();
                                        result.putExtra("delete_from_btc_manage_page", true);
                                        result.putExtra("wallet_address", walletEntity.getAddress());
                                        setResult(RESULT_OK, result);
                                        finish();
                                    } else {
                                        ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.hd_delete_fail));
                                    }
                                }
                            });
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();
                    showPassHintDialogIfNeeded();
                }
            });
        } else {
            LogUtils.log(TAG, "doDeleteOp——>密码为空，进行了返回");
            return;
        }
    }

    // Shows the password hint after every third failed password entry
    private void showPassHintDialogIfNeeded() {
        LogUtils.log(TAG, "judgeShowPassHintDialog");
        // Shared by the export, private key export and delete dialogs. For example, one export
        // dismissal followed by two delete dismissals brings the count to 3 and shows the hint.
        passHintClickCount++;
        if (passHintClickCount == 3) {
            passHintClickCount = 0;
            DialogUtil.showActionDialog(getActivity(),
                    getString(R.string.hd_pass_hint_info),
                    walletEntity.getHint(),
                    getString(R.string.i_know),
                    new ValidationCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            ((CommonDialog) o).dismiss();
                        }
                    });
        }
    }

    /**
     * Copies results from the child screens into walletEntity. A new name is shown and replaces
     * any earlier result with one that carries the name and address. A new hint sets a bare
     * RESULT_OK, which replaces an earlier result with one that has no data. Empty or missing
     * values change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                String newName = data.getStringExtra("new_wallet_name");
                if (!TextUtils.isEmpty(newName)) {
                    walletEntity.setName(newName);
                    nameItem.setSettingRightHintContent(newName);
                    Intent result = new Intent();
                    result.putExtra("new_wallet_name", newName);
                    result.putExtra("wallet_address", walletEntity.getAddress());
                    setResult(RESULT_OK, result);
                }
            }
        } else if (requestCode == REQUEST_EDIT_PASS_HINT && resultCode == RESULT_OK) {
            if (data != null) {
                String newHint = data.getStringExtra("new_wallet_pass_hint");
                if (!TextUtils.isEmpty(newHint)) {
                    walletEntity.setHint(newHint);
                    setResult(RESULT_OK);
                }
            }
        }
    }

    /**
     * Dismisses the address-type popup if it was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (typePopup != null) {
            typePopup.dismissDelayed();
        }
    }
}
