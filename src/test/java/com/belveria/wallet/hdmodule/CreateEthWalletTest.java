/*
 * Runs the ETH create path the same way as the BTC one: the HD tab entry, a chooser titled for
 * ETH, the create form, the password dialog and the mnemonic backup, each test starting from
 * HdWallets.freshStart. The main test checks four things: the returned intent marks the wallet as
 * ETH, WalletStorage holds it under the 0x form of the intent's address, the keystore finds it
 * under ETHEREUM, and the HD tab shows it. The refusal test moves one bad field at a time past
 * each check. It ends with a name already taken by a wallet saved up front.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.activity.eth.CreateEthWalletActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.widget.combineedittext.CombineEditText;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** Job 56: an ETH wallet from a new mnemonic, checked word by word, becomes the HD tab's wallet. */
@RunWith(RobolectricTestRunner.class)
public class CreateEthWalletTest {

    @Before
    public void setUp() {
        HdWallets.freshStart();
    }

    /** The ETH create form, reached from the HD tab's empty state. */
    private static CreateEthWalletActivity openCreateForm(HdWalletFragment hd) {
        hd.getView().findViewById(R.id.ethLl).performClick();
        CreateWalletActivity chooser = AppTest.next(hd.getActivity(), CreateWalletActivity.class);
        // Both coins use CreateWalletActivity as the chooser, so its title confirms that the ETH
        // entry opened it.
        assertEquals(chooser.getString(R.string.hd_eth_wallet), ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        chooser.findViewById(R.id.createGsi).performClick();
        return AppTest.next(chooser, CreateEthWalletActivity.class);
    }

    /**
     * This form has no password hint field, unlike the BTC form.
     */
    private static void fill(Activity form, String name, String password, String again) {
        ((CombineEditText) form.findViewById(R.id.nameCet)).setContent(name);
        ((CombineEditText) form.findViewById(R.id.passCet)).setContent(password);
        ((CombineEditText) form.findViewById(R.id.againPassCet)).setContent(again);
    }

    @Test
    public void createsAWalletFromANewMnemonicAndShowsItOnTheHdTab() throws Exception {
        HdWalletFragment hd = HdWalletTabTest.openHdTab();
        CreateEthWalletActivity form = openCreateForm(hd);
        fill(form, "Spending", HdWallets.PASSWORD, HdWallets.PASSWORD);
        form.findViewById(R.id.protocalLl).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        // "confirm that you keep the password"
        HdWallets.tapInDialog(R.id.bt_permision_ok);
        // the wallet is made off the main thread, and then the mnemonic screen opens
        AppTest.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        List<String> mnemonic = new ArrayList<>();
        Intent home = HdWallets.backUpMnemonic(form, mnemonic);

        // saved with its keystore, and handed to the main tabs as the HD wallet
        assertEquals("ETH", home.getStringExtra("home_wallet_type"));
        String address = home.getStringExtra("home_wallet_address");
        // The intent carries the address without 0x, while WalletStorage is queried with the
        // prefixed form. The keystore lookup below takes the bare form and returns it unchanged.
        LocalEthWalletEntity saved = WalletStorage.getWalletByAddress("0x" + address);
        assertEquals("Spending", saved.getName());
        assertEquals(String.join(" ", mnemonic), saved.getMnemonic());
        assertEquals(address, WalletManager.findWalletByAddress("ETHEREUM", address).getAddress());
        // Hands the intent to the tab's activity as a new intent before the shown name and address
        // are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(hd.getActivity(), home);
        AppTest.waitUntil(() -> true);
        assertEquals("Spending", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(address, ((TextView) hd.getView().findViewById(R.id.addressTv)).getText().toString());
    }

    @Test
    public void refusesAFormThatDoesNotPass() throws Exception {
        // Saved before the form opens, so the last fill can reach the duplicate-name check.
        EthWallets.createEthWallet("Taken");
        CreateEthWalletActivity form = openCreateForm(HdWalletTabTest.openHdTab());

        // An empty name is refused first, even though both passwords are valid.
        fill(form, "", HdWallets.PASSWORD, HdWallets.PASSWORD);
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_wallet_name_not_null), HdWallets.toast());

        // wallet123 has nine characters, so it clears the eight-character length the BTC form asks
        // for. It is still refused with a different message, which shows this form checks more
        // than length.
        fill(form, "Spending", "wallet123", "wallet123");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.warning_pwd_Illegal), HdWallets.toast());

        fill(form, "Spending", HdWallets.PASSWORD, "Wallet124");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_twice_pwd_not_equal), HdWallets.toast());

        // Every field is valid but the agreement box is unticked, giving the agreement toast.
        fill(form, "Spending", HdWallets.PASSWORD, HdWallets.PASSWORD);
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_service_privacy_protocal), HdWallets.toast());

        // Ticking the box now leaves the already used name as the only fault.
        form.findViewById(R.id.protocalLl).performClick();
        fill(form, "Taken", HdWallets.PASSWORD, HdWallets.PASSWORD);
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_wallet_name_already_existed), HdWallets.toast());
        // None of the five refused submits started the mnemonic screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
