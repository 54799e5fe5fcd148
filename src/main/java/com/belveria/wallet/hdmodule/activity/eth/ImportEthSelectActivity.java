/*
 * Offers three ways to import an Ethereum wallet: mnemonic, keystore and private key. Each choice
 * opens its import screen for a result using one shared request code. When any of them returns
 * RESULT_OK, this screen returns RESULT_OK to its own caller and finishes, so success passes up
 * the chain.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.content.Intent;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.widget.GeneralSettingItem;

public class ImportEthSelectActivity extends HDBaseActivity {
    private GeneralSettingItem mnemonicItem;
    private GeneralSettingItem keystoreItem;
    private GeneralSettingItem prvItem;
    /**
     * One request code serves all three routes, so onActivityResult reacts the same way whichever
     * import screen reported success.
     */
    private int REQUEST_CODE = 1000;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_import_eth_select);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_import_eth_wallet));
        mnemonicItem = (GeneralSettingItem) findViewById(R.id.mnemonicGsi);
        // Each item's icon is hidden right after lookup, so the three rows show only their text.
        mnemonicItem.hideIcon();
        keystoreItem = (GeneralSettingItem) findViewById(R.id.keystoreGsi);
        keystoreItem.hideIcon();
        prvItem = (GeneralSettingItem) findViewById(R.id.prvGsi);
        prvItem.hideIcon();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
    }

    @Override
    protected void loadData() {
        super.loadData();
        mnemonicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), ImportEthMnemonicActivity.class), REQUEST_CODE);
            }
        });
        keystoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), ImportEthKeystoreActivity.class), REQUEST_CODE);
            }
        });
        prvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), ImportEthPrvActivity.class), REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with RESULT_OK closes the screen. A cancel or back from
        // an import screen leaves this list open so another route can be picked.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
