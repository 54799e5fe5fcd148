/*
 * Imports an Ethereum wallet from pasted keystore text together with a chosen name and password,
 * stores it, and opens the main tab screen with that wallet selected. initListeners sets the
 * layout and finds the views, and loadData then attaches the click handlers to them. On submit,
 * adjustStatusBarHeight validates the input and the agreement tick, the keystore is decoded on a
 * background thread, and saveWallet runs back on the UI thread. The wallet field carries the
 * result from the worker thread to the UI callback.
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
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.rey.material.widget.Button;

import org.consenlabs.tokencore.wallet.Wallet;

/**
 * Describe:导入ETH Keystore
 */
public class ImportEthKeystoreActivity extends HDBaseActivity {
    private static final String TAG = "ImportEthKeystoreActivity";
    private EditText contentEditText;
    private CombineEditText nameEditText, passEditText;
    private Button submitButton;
    private LinearLayout protocolLayout;
    private ImageView protocolIcon;
    private TextView protocolText;
    /**
     * Toggled by tapping protocolLayout; submit is refused while it is false.
     */
    private boolean protocolChecked; // 协议
    private Wallet wallet;

    public ImportEthKeystoreActivity() {
        this.protocolChecked = false;
    }

    @Override
    protected void initListeners() {
        // The layout must be set before the lookups below, and these views must exist before
        // loadData attaches its listeners.
        setContentLayout(R.layout.activity_import_eth_keystore);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_keystore_import));

        contentEditText = (EditText) findViewById(R.id.contentEt);
        nameEditText = (CombineEditText) findViewById(R.id.nameCet);
        passEditText = (CombineEditText) findViewById(R.id.passCet);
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
     * Checks in order: name, password, keystore text, agreement. The first failing check shows its
     * message and returns false; true only when all pass.
     */
    public boolean adjustStatusBarHeight() {
        if (TextUtils.isEmpty(nameEditText.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_wallet_name_not_null));
            return false;
        }
        if (TextUtils.isEmpty(passEditText.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.pass_not_null));
            return false;
        }
        if (TextUtils.isEmpty(contentEditText.getText())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_keystore_not_null));
            return false;
        }
        if (!protocolChecked) {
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
            public void onClick(View v) {
                if (adjustStatusBarHeight()) {
                    // Inputs are read on the UI thread into finals before the worker starts, so
                    // the worker never touches the views.
                    final String name = nameEditText.getContent();
                    final String pass = passEditText.getContent();
                    final String content = contentEditText.getText().toString();
                    showLoadingDialog();
                    // The keystore is imported off the main thread while the loading dialog shows.
                    // The dialog is dismissed before saveWallet runs back on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result, or one with an empty address, makes saveWallet return
                            // without any message.
                            wallet = HDWalletUtil.createEthWalletFromKeystore(getApplicationContext(), content, name, pass, "");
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
            public void onClick(View v) {
                // Flips the agreement flag and swaps the icon to match.
                protocolChecked = !protocolChecked;
                protocolIcon.setImageResource(protocolChecked ? R.mipmap.hd_icon_selected
                        : R.mipmap.hd_icon_unselected);
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://pages.wallet.example/userProtocol.html";
                // English locales get lang=en appended; every other locale uses the bare address.
                if (SupportedLocales.isEnglish(getApplicationContext())) {
                    url += "?lang=en";
                }
                startActivity(new Intent(getActivity(), BrowserActivity.class)
                        .putExtra("url", url)
                        .putExtra("finish_current_page", true)
                );
            }
        });
    }

    /**
     * Wraps the decoded wallet with the entered name and password, assigns the default ETH wallet
     * icon and stores it. Only a true result from WalletStorage.saveWallet leads on: the selection
     * is recorded through the intent and the main tab screen is started. A false result shows
     * nothing.
     */
    private void saveWallet(Wallet ethWallet) {
        if (ethWallet == null || TextUtils.isEmpty(ethWallet.getAddress())) {
            return;
        }
        if (ethWallet != null) {

            String password = passEditText.getContent();
            LocalEthWalletEntity entity = LocalEthWalletEntity.wrapperEthWallet(
                    nameEditText.getContent(), password, ethWallet, 2);
            final int iconId = HdDataHelper.getDefaultWalletIcon("eth_wallet");
            entity.setIconId(iconId);
            boolean addResult = WalletStorage.saveWallet(getApplicationContext(), entity, true);
            if (addResult) {
                Intent intent = new Intent(this, TabMainActivity.class);
                // The selection helper receives the intent before it is started, together with the
                // icon, name, address and the coin type ETH.
                HdDataHelper.saveSelectedWallet(this, intent, iconId, entity.getName(), entity.getAddress(), "ETH");
                startActivity(intent);
            }
        }
    }
}
