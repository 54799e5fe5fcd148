/*
 * Imports a BTC wallet from a private key or a mnemonic, together with a name, a password, its
 * confirmation, a password hint and an address-type choice, and then stores it. On submit the
 * input is validated, HDWalletUtil builds the wallet on a worker thread, and back on the UI thread
 * saveWallet stores it and opens TabMainActivity. The mode field is read by initViews for the
 * layout and later by validation and the import. The wallet field is written by the worker and
 * read by the runnable it posts.
 */
package com.belveria.wallet.hdmodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.belveria.wallet.Base.BaseAuthenFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.activity.btc.ImportBtcWalletHomeActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.rey.material.widget.Button;

import org.consenlabs.tokencore.wallet.Wallet;

public class ImportWalletFragment extends BaseAuthenFragment {

    private static final String TAG = "ImportBtcWalletFragment";
    // Import modes: from a private key or from a mnemonic phrase
    public static final int MODE_PRV_KEY = 0;
    public static final int MODE_MNEMONIC = 1;
    private ImageView scanImageView;
    private EditText contentEditText;
    private CombineEditText nameEditText;
    private CombineEditText passEditText;
    private CombineEditText againPassEditText;
    private CombineEditText passHintEditText;
    private RadioButton isolateRadio;
    private RadioButton commonRadio;
    private Button submitButton;
    private ImageView questionImageView;
    /**
     * Defaults to MODE_PRV_KEY. validateInput and the import treat any other value as mnemonic.
     */
    private int mode = MODE_PRV_KEY;
    /**
     * Holds the result of the last import. The worker thread assigns it before posting the
     * runnable that passes it to saveWallet.
     */
    private Wallet wallet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hd_layout_import_wallet, container, false);
        initViews(rootView);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {

        scanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored unless the fragment is attached to an
                // ImportBtcWalletHomeActivity, since the cast below needs that type.
                if (!isAdded() || getActivity() == null || !(getActivity() instanceof ImportBtcWalletHomeActivity))
                    return;
                ((ImportBtcWalletHomeActivity) getActivity()).adjustStatusBarHeight();
            }
        });

        isolateRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two radios are kept exclusive by hand, so either click leaves exactly one
                // checked. On submit, isolateRadio being checked becomes the segwit flag.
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

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Every input is read here on the UI thread before the worker starts, so the
                    // worker uses these copies and never touches a view.
                    final String walletName = nameEditText.getContent();
                    final String passWord = passEditText.getContent();
                    final String passHint = passHintEditText.getContent();
                    final String input = contentEditText.getText().toString();
                    final boolean segwit = isolateRadio.isChecked();
                    // The import runs off the main thread; its result comes back to the UI thread
                    // through the activity that hosts the fragment now.
                    final Activity activity = getActivity();
                    // Each branch dismisses the loading view in its posted runnable before calling
                    // saveWallet. The loading view therefore closes even when saveWallet returns
                    // early on a null wallet.
                    showLoading();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: in MODE_PRV_KEY the input goes to createBtcWalletFromWif
                            // and is saved with isPrvKeyWay true; in any other mode it goes to
                            // createBtcWalletFromMnemonic and is saved with false.
                            if (mode == MODE_PRV_KEY) {
                                wallet = HDWalletUtil.createBtcWalletFromWif(getHostContext(), input, walletName, passWord,
                                        passHint, segwit);
                                // The activity captured before the thread started is used here, so
                                // posting back does not depend on calling getActivity() from the
                                // worker.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        saveWallet(wallet, true);
                                    }
                                });
                            } else {
                                wallet = HDWalletUtil.createBtcWalletFromMnemonic(getHostContext(), input, walletName, passWord,
                                        passHint, segwit);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        saveWallet(wallet, false);
                                    }
                                });
                            }
                        }
                    }).start();
                }

            }
        });

        questionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the dialog as obj and dismisses it; the cast expects
                // DialogUtil to pass a CommonDialog.
                DialogUtil.showSingleButtonDialog(getActivity(), getString(R.string.hd_what_witness),
                        getString(R.string.hd_witness_content), getString(R.string.i_know), new ValidationCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                super.onSuccess(obj);
                                ((CommonDialog) obj).dismiss();
                            }
                        });
            }
        });

    }


    /**
     * A null wallet, or one with an empty address, returns before anything is written. Otherwise
     * the child addresses are stored first, then a LocalBtcWalletEntity built from the name and
     * password fields as they are now. Only a successful save marks the wallet as selected and
     * opens TabMainActivity.
     */
    private void saveWallet(Wallet wallet, boolean isPrvKeyWay) {
        if (wallet == null || TextUtils.isEmpty(wallet.getAddress())) {
            return;
        }
        HDWalletUtil.saveBtcChildAddresses(getHostContext(), wallet);
        LogUtils.d(TAG, "doWalletUpdateOp isPrvKeyWay\u2014\u2014>" + isPrvKeyWay);
        if (wallet != null) {
            String pdwTxet = passEditText.getContent();
            final LocalBtcWalletEntity btcWallet = LocalBtcWalletEntity
                    .wrapperBtcWallet(nameEditText.getContent(), pdwTxet, wallet, isPrvKeyWay);
            // Private-key imports get create way 1; mnemonic imports keep whatever
            // wrapperBtcWallet set.
            if (isPrvKeyWay)
                btcWallet.setCreateWay(1);
            // The same default icon index goes on the stored entity and to saveSelectedWallet, so
            // the two records agree.
            int index = HdDataHelper.getDefaultWalletIcon("btc_wallet");
            btcWallet.setIconId(index);
            boolean result = BtcWalletDbHelper.saveWallet(getHostContext(), btcWallet, true);

            // When the save reports false, nothing more happens here and the user stays on this
            // screen.
            if (result) {
                // The fragment may have been detached while the import ran. Without an activity no
                // Intent can be built, so the wallet stays saved but there is no navigation.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TabMainActivity.class);
                // saveSelectedWallet gets the intent before it is started, so anything it attaches
                // is already in place when TabMainActivity opens.
                HdDataHelper.saveSelectedWallet(getActivity(), intent, index, btcWallet.getName(),
                        btcWallet.getAddress(), "BTC");
                startActivity(intent);
            }
        }
    }

    private void initViews(View rootView) {
        contentEditText = (EditText) rootView.findViewById(R.id.contentEt);
        scanImageView = (ImageView) rootView.findViewById(R.id.scanIv);
        // Only here does mode shape the layout: mnemonic mode hides the scan icon and swaps the
        // hint. setMode must therefore run before onCreateView for these changes to show.
        if (mode == MODE_MNEMONIC) {
            scanImageView.setVisibility(View.GONE);
            contentEditText.setHint(R.string.hd_hint_import_mnemonic);
        }
        nameEditText = (CombineEditText) rootView.findViewById(R.id.nameCet);
        passEditText = (CombineEditText) rootView.findViewById(R.id.passCet);
        againPassEditText = (CombineEditText) rootView.findViewById(R.id.againPassCet);
        passHintEditText = (CombineEditText) rootView.findViewById(R.id.passHintCet);
        isolateRadio = (RadioButton) rootView.findViewById(R.id.isolateRb);
        commonRadio = (RadioButton) rootView.findViewById(R.id.commonRb);
        submitButton = (Button) rootView.findViewById(R.id.submitBtn);
        questionImageView = (ImageView) rootView.findViewById(R.id.questionIv);

    }

    /**
     * Null or empty text is ignored, so an existing entry is not wiped. Otherwise the field is
     * replaced and the cursor goes to the end; a 52-character string leaves it at position 52. The
     * views must exist first, since contentEditText is set only in initViews.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content))
            return;
        contentEditText.setText(content);
        contentEditText.setSelection(content.length());

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast and
     * returning false. Example: a 7-character password fails the length check before
     * PasswordUtil.isLegal is called. The key or mnemonic is checked last, so a problem there is
     * reported only once every other field passes.
     */
    public boolean validateInput() {
        if (TextUtils.isEmpty(nameEditText.getContent())) {
            ToastUtils.showToast(getHostContext(), getString(R.string.hd_wallet_name_not_null));
            return false;
        }
        // At least 8 characters are needed; exactly 8 passes this check.
        if (TextUtils.isEmpty(passEditText.getContent()) || passEditText.getContent().length() < 8) {
            ToastUtils.showToast(getHostContext(), getString(R.string.hd_input_at_least_eight_pwd));
            return false;
        }
        if (!PasswordUtil.isLegal(passEditText.getContent())) {
            ToastUtils.showWarnToast(getHostContext(), getString(R.string.warning_pwd_Illegal));
            return false;
        }
        // The confirmation must equal the password exactly, case and spaces included.
        if (TextUtils.isEmpty(againPassEditText.getContent()) ||
                !againPassEditText.getContent().equals(passEditText.getContent())) {
            ToastUtils.showToast(getHostContext(), getString(R.string.hd_twice_pwd_not_equal));
            return false;
        }
        if (TextUtils.isEmpty(passHintEditText.getContent())) {
            ToastUtils.showToast(getHostContext(), getString(R.string.hd_passhint_not_null));
            return false;
        }
        // A private key is only checked for being non-empty. A mnemonic must also pass
        // HdDataHelper.isMnemonicValid.
        if (mode == MODE_PRV_KEY) {
            if (TextUtils.isEmpty(contentEditText.getText())) {
                ToastUtils.showToast(getHostContext(), getString(R.string.hd_prv_not_null));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(contentEditText.getText())) {
                ToastUtils.showToast(getHostContext(), getString(R.string.hd_mnemonic_not_null));
                return false;
            }
            if (!HdDataHelper.isMnemonicValid(contentEditText.getText().toString())) {
                ToastUtils.showToast(getHostContext(), getString(R.string.hd_mnemonic_length_err));
                return false;
            }
        }
        return true;
    }

    /**
     * The value is not range-checked. Calling this after onCreateView changes validation and the
     * import, but not the scan icon or the hint.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


}
