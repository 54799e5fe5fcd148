/*
 * Drives the BTC create path with Robolectric. The HD tab opens the chooser, the chooser opens the
 * create form, and the form is filled and submitted. After the password dialog,
 * HdWallets.backUpMnemonic walks the mnemonic backup screens. The main test checks the result in
 * four places: the BTC wallet table, the WalletManager keystore, the saved home address
 * preference, and the HD tab once it receives the returned intent. The other two tests check the
 * toast for each bad form and the mnemonic check's refusal of a wrong word order.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.activity.ValidateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.btc.CreateBtcWalletActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.liangfeizc.flowlayout.FlowLayout;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** Job 49: a BTC wallet from a new mnemonic, checked word by word, becomes the HD tab's wallet. */
@RunWith(RobolectricTestRunner.class)
public class CreateBtcWalletTest {

    @Before
    public void setUp() {
        // Runs before each test, so no wallet or preference from an earlier test leaks into the
        // next one.
        HdWallets.freshStart();
    }

    /** The create form, reached from the HD tab's empty state. */
    private static CreateBtcWalletActivity openCreateForm(HdWalletFragment hd) {
        // Each step hands AppTest.next the activity that just started the next screen, so the
        // three taps must run in this order.
        hd.getView().findViewById(R.id.btcLl).performClick();
        CreateWalletActivity chooser = AppTest.next(hd.getActivity(), CreateWalletActivity.class);
        chooser.findViewById(R.id.createGsi).performClick();
        return AppTest.next(chooser, CreateBtcWalletActivity.class);
    }

    /**
     * Sets all four fields on every call, so each submit sees exactly these values and nothing
     * left over from an earlier fill.
     */
    private static void fill(Activity form, String name, String password, String again, String hint) {
        ((CombineEditText) form.findViewById(R.id.nameCet)).setContent(name);
        ((CombineEditText) form.findViewById(R.id.passCet)).setContent(password);
        ((CombineEditText) form.findViewById(R.id.againPassCet)).setContent(again);
        ((CombineEditText) form.findViewById(R.id.passHintCet)).setContent(hint);
    }

    @Test
    public void createsAWalletFromANewMnemonicAndShowsItOnTheHdTab() throws Exception {
        HdWalletFragment hd = HdWalletTabTest.openHdTab();
        CreateBtcWalletActivity form = openCreateForm(hd);
        fill(form, "Travel", HdWallets.PASSWORD, HdWallets.PASSWORD, "my usual one");
        // The agreement box is ticked before submit, because refusesAFormThatDoesNotPass shows
        // that an unticked box stops the form with a toast.
        form.findViewById(R.id.protocalLl).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        // "confirm that you keep the password"
        HdWallets.tapInDialog(R.id.bt_permision_ok);
        // the wallet is made off the main thread, and then the mnemonic screen opens
        AppTest.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        List<String> mnemonic = new ArrayList<>();
        // Fills the list with the words shown and returns the intent bound for the main tabs. The
        // list is later joined with single spaces and compared with the stored mnemonic.
        Intent home = HdWallets.backUpMnemonic(form, mnemonic);

        // saved with its keystore, and handed to the main tabs as the HD wallet
        String address = home.getStringExtra("home_wallet_address");
        // The intent's address is the key for every lookup below: the BTC wallet table, the
        // keystore under the chain name BITCOIN, and the home wallet preference.
        LocalBtcWalletEntity saved = BtcWalletDbHelper.getWalletByAddress(address);
        assertEquals("Travel", saved.getName());
        assertEquals(String.join(" ", mnemonic), saved.getMnemonic());
        assertNotNull(WalletManager.findWalletByAddress("BITCOIN", address));
        assertEquals(address, SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
        // Delivers the returned intent to the tab's activity as a new intent, and the wait follows
        // before the tab's views are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(hd.getActivity(), home);
        AppTest.waitUntil(() -> true);
        assertEquals("Travel", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(address, ((TextView) hd.getView().findViewById(R.id.addressTv)).getText().toString());
    }

    @Test
    public void refusesAFormThatDoesNotPass() throws Exception {
        CreateBtcWalletActivity form = openCreateForm(HdWalletTabTest.openHdTab());

        // short1A has seven characters, one fewer than the eight the expected message names.
        fill(form, "Travel", "short1A", "short1A", "hint");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_input_at_least_eight_pwd), HdWallets.toast());

        // The confirmation differs from the password, so only the mismatch toast can follow.
        fill(form, "Travel", HdWallets.PASSWORD, "Wallet124", "hint");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_twice_pwd_not_equal), HdWallets.toast());

        // All fields pass, but the agreement box was never ticked in this test, so the agreement
        // toast comes last.
        fill(form, "Travel", HdWallets.PASSWORD, HdWallets.PASSWORD, "hint");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(form.getString(R.string.hd_service_privacy_protocal), HdWallets.toast());
        // Null here means none of the three submits started a screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aMnemonicInTheWrongOrderIsRefused() throws Exception {
        // The wallet is made without the UI, and its words go to the check screen through the
        // mnemonic_list extra.
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Old", false);
        ArrayList<String> words = LocalBtcWalletEntity.transferStringToList(wallet.getMnemonic());
        ValidateMnemonicActivity check = Robolectric.buildActivity(ValidateMnemonicActivity.class,
                new Intent(HdWallets.app(), ValidateMnemonicActivity.class).putExtra("mnemonic_list", words)).setup().get();
        FlowLayout offered = check.findViewById(R.id.contentBottomFlowLayout);
        // Tapping every offered word in child order moves each one into the top layout. The chosen
        // order therefore equals the offered order.
        for (int i = 0; i < offered.getChildCount(); i++) {
            offered.getChildAt(i).findViewById(R.id.mnemonicButton).performClick();
        }
        FlowLayout chosen = check.findViewById(R.id.contentTopFlowLayout);
        // A shuffle can leave the words in the original order, so this branch forces a wrong order
        // before submitting.
        if (HdWallets.words(chosen).equals(words)) {
            // the shuffle kept the order: undo the first two and tap them the other way round
            chosen.getChildAt(0).findViewById(R.id.mnemonicButton).performClick();
            // Index 0 is tapped a second time because the first tap takes that word out and the
            // next word moves up to index 0.
            chosen.getChildAt(0).findViewById(R.id.mnemonicButton).performClick();
        }
        check.findViewById(R.id.submitBtn).performClick();
        assertEquals(check.getString(R.string.hd_validate_mnemonic_not_right), HdWallets.toast());
        // RESULT_CANCELED shows that the check set no success result after the wrong order.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
    }
}
