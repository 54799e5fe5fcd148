/*
 * Imports an Ethereum wallet from a pasted private key, entered with a wallet name, a password
 * typed twice and an agreement toggle. initListeners inflates the layout and binds the views that
 * loadData later wires up. On submit, adjustStatusBarHeight checks the form, a worker thread asks
 * HDWalletUtil to build the wallet from the key, and the UI thread passes the result to
 * saveWallet. saveWallet stores it through WalletStorage, marks it selected and opens
 * TabMainActivity.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.rey.material.widget.Button;

import org.consenlabs.tokencore.wallet.Wallet;

public class ImportEthPrvActivity extends HDBaseActivity {
    private static final String TAG = "ImportEthPrvActivity";
    /**
     * Written by the worker thread in the submit handler and read by the runOnUiThread block it
     * posts.
     */
    private Wallet wallet;
    private EditText contentEdit;
    private CombineEditText nameEdit;
    private CombineEditText passwordEdit;
    private CombineEditText confirmPasswordEdit;
    private Button submitButton;
    private LinearLayout protocolLayout;
    private ImageView protocolIcon;
    private TextView protocolText;
    /**
     * Starts false, so submission is refused until the agreement row has been toggled on.
     */
    private boolean protocolAccepted = false;

    @Override
    protected void initListeners() {
        // Set before the findViewById calls below, which can only locate views after this layout
        // is the content.
        setContentLayout(R.layout.activity_import_eth_prv);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_import_way_prv));
        contentEdit = (EditText) findViewById(R.id.contentEt);
        nameEdit = (CombineEditText) findViewById(R.id.nameCet);
        passwordEdit = (CombineEditText) findViewById(R.id.passCet);
        confirmPasswordEdit = (CombineEditText) findViewById(R.id.againPassCet);
        submitButton = (Button) findViewById(R.id.submitBtn);
        protocolLayout = (LinearLayout) findViewById(R.id.protocalLl);
        protocolIcon = (ImageView) findViewById(R.id.protocalIv);
        protocolText = (TextView) findViewById(R.id.protocalTv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
    }

    /**
     * Runs the form checks in order and stops at the first failure, showing its toast and
     * returning false. The key is only checked for being non-empty; any judgement of its format is
     * left to HDWalletUtil. Order matters for the message shown: an empty name with a short
     * password reports only the name.
     */
    public boolean adjustStatusBarHeight() {
        if (TextUtils.isEmpty(nameEdit.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_not_null));
            return false;
        }
        // A 7-character password fails here with the eight-character message, while 8 characters
        // go on to the PasswordUtil complexity check.
        if (TextUtils.isEmpty(passwordEdit.getContent()) || passwordEdit.getContent().length() < 8) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_input_at_least_eight_pwd));
            return false;
        }
        if (!PasswordUtil.isPasswordComplex(passwordEdit.getContent())) {
            ToastUtils.showLongToast(getApplicationContext(), getString(R.string.warning_pwd_Illegal));
            return false;
        }
        // The confirmation must match the password exactly, character for character, including
        // case.
        if (TextUtils.isEmpty(confirmPasswordEdit.getContent())
                || !confirmPasswordEdit.getContent().equals(passwordEdit.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_twice_pwd_not_equal));
            return false;
        }
        if (TextUtils.isEmpty(contentEdit.getText())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_prv_not_null));
            return false;
        }
        if (!protocolAccepted) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_service_privacy_protocal));
            return false;
        }
        return true;
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adjustStatusBarHeight()) {
                    // Values are read into final locals on the UI thread before the worker starts,
                    // so the background code never reads the views.
                    final String name = nameEdit.getContent();
                    final String password = passwordEdit.getContent();
                    final String preKey = contentEdit.getText().toString();
                    showLoadingDialog();
                    // The key-to-wallet conversion runs off the main thread. Its result is posted
                    // back with runOnUiThread, which closes the loading dialog and calls
                    // saveWallet.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            wallet = HDWalletUtil.createEthWalletFromPrivateKey(getApplicationContext(), preKey, name, password, "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    saveWallet(wallet);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips acceptance on each tap and swaps the icon in the same step, keeping it in
                // line with what validation checks.
                protocolAccepted = !protocolAccepted;
                protocolIcon.setImageResource(protocolAccepted ? R.mipmap.hd_icon_selected : R.mipmap.hd_icon_unselected);
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement page; English locales get a language query parameter appended, and
                // other locales get the default page.
                String targetUrl = "https://pages.wallet-provider.example/serviceProtocol.html";
                if (SupportedLocales.isEnglish(getApplicationContext())) {
                    targetUrl += "?lang=en";
                }
                startActivity(new Intent(getActivity(), BrowserActivity.class)
                        .putExtra("url", targetUrl)
                        .putExtra("finish_current_page", true));
            }
        });
    }

    /**
     * Does nothing when the wallet is null or has an empty address. Otherwise it wraps the wallet
     * with the name and password and the value 1, where the mnemonic import passes 0.
     * TabMainActivity is opened only when WalletStorage.saveWallet returns true.
     */
    private void saveWallet(Wallet wallet) {
        if (wallet == null || TextUtils.isEmpty(wallet.getAddress())) {
            return;
        }
        if (null != wallet) {
            String password = passwordEdit.getContent();
            LocalEthWalletEntity entity = LocalEthWalletEntity.wrapperEthWallet(nameEdit.getContent(),
                    password,
                    wallet,
                    1);
            // The icon id is fetched once and used both on the entity and in the selected-wallet
            // details.
            int resId = HdDataHelper.getDefaultWalletIcon("eth_wallet");
            entity.setIconId(resId);
            boolean result = WalletStorage.saveWallet(getApplicationContext(), entity, true);
            if (result) {
                Intent mIntent = new Intent(this, TabMainActivity.class);
                // The selection is recorded on the same intent that is launched on the next line.
                HdDataHelper.saveSelectedWallet(ImportEthPrvActivity.this,
                        mIntent, resId, entity.getName(), entity.getAddress(), "ETH");
                startActivity(mIntent);
            }
        }
    }
}
