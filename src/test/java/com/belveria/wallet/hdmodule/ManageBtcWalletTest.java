/*
 * Drives a BTC wallet's manage screen, reached from the wallet list, and each screen it opens. The
 * tests cover renaming, the password hint, showing the mnemonic again, exporting an imported key,
 * switching the address type, child addresses and deletion. Every test starts from
 * HdWallets.freshStart() and builds its wallets through HdWallets. It then clicks views and
 * catches each started screen with AppTest.next. When a child screen finishes,
 * HdWallets.returnResult(child, parent) runs before the parent is checked again. Assertions read
 * the views, the rows of BtcWalletDbHelper, the wallets in tokencore's WalletManager and the
 * preferences read through SpUtil.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.CreateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.EditPassHintActivity;
import com.belveria.wallet.hdmodule.activity.EditWalletNameActivity;
import com.belveria.wallet.hdmodule.activity.ManageWalletActivity;
import com.belveria.wallet.hdmodule.activity.WalletListActivity;
import com.belveria.wallet.hdmodule.activity.btc.BtcChildAddressListActivity;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.BtcChildAddressEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.SpUtil;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.params.MainNetParams;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 52: a BTC wallet's manage screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ManageBtcWalletTest {

    /**
     * A fixed twelve-word phrase, so that switchesTheAddressType can compare against exact
     * addresses derived from it.
     */
    private static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    @Before
    public void setUp() {
        // Runs before every test, so no wallet, preference or stored address carries over from one
        // test to the next.
        HdWallets.freshStart();
    }

    /** The manage screen of a wallet, as the wallet list opens it. */
    private static ManageWalletActivity manage(WalletListActivity list, String name) {
        // Opens the row named name in the given list and expects the manage screen it starts to be
        // a ManageWalletActivity.
        return HdWallets.manage(list, name, ManageWalletActivity.class);
    }

    @Test
    public void renamesTheWalletAndChangesItsHint() {
        // The hint checked further down, "hint of Old name", is the one HdWallets.createBtcWallet
        // stores, since the edit screen shows it before anything is typed.
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Old name", true);
        WalletListActivity list = HdWallets.openWalletList();
        ManageWalletActivity screen = manage(list, "Old name");
        // The name row shows the current name as its right-hand hint.
        assertEquals("Old name", HdWallets.rightHint(screen, R.id.nameGsi));

        screen.findViewById(R.id.nameGsi).performClick();
        EditWalletNameActivity name = AppTest.next(screen, EditWalletNameActivity.class);
        ((EditText) name.findViewById(R.id.nameEt)).setText("New name");
        // rightTv saves the name, and the edit screen must finish for a result to go back.
        name.findViewById(R.id.rightTv).performClick();
        assertTrue(name.isFinishing());
        // Only after the result reaches the manage screen does its name row show "New name". The
        // database check that follows shows the rename is stored under the unchanged address.
        HdWallets.returnResult(name, screen);
        assertEquals("New name", HdWallets.rightHint(screen, R.id.nameGsi));
        assertEquals("New name", BtcWalletDbHelper.getWalletByAddress(wallet.getAddress()).getName());

        screen.findViewById(R.id.passHintGsi).performClick();
        EditPassHintActivity hint = AppTest.next(screen, EditPassHintActivity.class);
        // The hint editor opens prefilled with the stored hint.
        assertEquals("hint of Old name", ((EditText) hint.findViewById(R.id.passHintEt)).getText().toString());
        ((EditText) hint.findViewById(R.id.passHintEt)).setText("the long one");
        hint.findViewById(R.id.rightTv).performClick();
        HdWallets.returnResult(hint, screen);
        assertEquals("the long one", BtcWalletDbHelper.getWalletByAddress(wallet.getAddress()).getHint());

        // back in the list, the row has the new name
        screen.finish();
        // The list must get the manage screen's result before SwitchWalletTest.row can find a row
        // under the new name.
        HdWallets.returnResult(screen, list);
        SwitchWalletTest.row(list, "New name");
    }

    @Test
    public void aNameThatAnotherWalletHasIsRefused() {
        HdWallets.createBtcWallet("Taken", true);
        HdWallets.createBtcWallet("Mine", true);
        ManageWalletActivity screen = manage(HdWallets.openWalletList(), "Mine");
        screen.findViewById(R.id.nameGsi).performClick();
        EditWalletNameActivity name = AppTest.next(screen, EditWalletNameActivity.class);
        ((EditText) name.findViewById(R.id.nameEt)).setText("Taken");
        name.findViewById(R.id.rightTv).performClick();
        // A name already held by another wallet gives a toast, and the editor stays open so the
        // user can choose another name.
        assertEquals(name.getString(R.string.hd_wallet_name_already_existed), HdWallets.toast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void showsTheMnemonicAgainForTheRightPasswordOnly() {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Backup", true);
        ManageWalletActivity screen = manage(HdWallets.openWalletList(), "Backup");

        screen.findViewById(R.id.exportGsi).performClick();
        // Three wrong passwords in a row. Each one gives the wrong-password toast and opens no
        // screen.
        for (int attempt = 0; attempt < 3; attempt++) {
            HdWallets.enterPassword("Wrong123");
            assertEquals(screen.getString(R.string.hd_err_pass), HdWallets.toast());
        }
        // the third wrong password shows the password hint
        assertEquals("hint of Backup", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_content)).getText().toString());
        // No backup screen was started by any of the wrong attempts.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The password dialog is opened again, because the correct password must go through a
        // fresh click.
        screen.findViewById(R.id.exportGsi).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        CreateMnemonicActivity backup = AppTest.next(screen, CreateMnemonicActivity.class);
        // The backup screen lays the words out in contentFlowLayout. Joined with single spaces,
        // they must match the stored mnemonic exactly.
        assertEquals(wallet.getMnemonic(), String.join(" ", HdWallets.words(backup.findViewById(R.id.contentFlowLayout))));
    }

    @Test
    public void exportsThePrivateKeyOfAnImportedKey() {
        ECKey key = new ECKey();
        // A fresh random key in mainnet WIF form, so the exported text can be compared against a
        // key the test itself holds.
        String wif = key.getPrivateKeyAsWiF(MainNetParams.get());
        HdWallets.importBtcWallet("Paper", wif, true, false);
        ManageWalletActivity screen = manage(HdWallets.openWalletList(), "Paper");
        // A wallet imported from a single key has no mnemonic, so the mnemonic export row is
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.exportGsi).getVisibility());

        screen.findViewById(R.id.exportPrvGsi).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        ExportWalletHomeActivity export = AppTest.next(screen, ExportWalletHomeActivity.class);
        // Fragment 0 of the export screen shows the key as text, and fragment 1 shows it as a QR
        // code.
        Fragment text = export.getSupportFragmentManager().getFragments().get(0);
        assertEquals(wif, ((TextView) text.getView().findViewById(R.id.prvKeyTv)).getText().toString());
        Fragment qr = export.getSupportFragmentManager().getFragments().get(1);
        qr.getView().findViewById(R.id.copyBtn).performClick();
        // In the QR fragment, copyBtn removes the cover over the code, and the image view then
        // holds a bitmap.
        assertEquals(View.GONE, qr.getView().findViewById(R.id.coverLl).getVisibility());
        assertTrue(((ImageView) qr.getView().findViewById(R.id.qrIv)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void switchesTheAddressType() {
        HdWallets.importBtcWallet("Words", MNEMONIC, false, true);
        WalletListActivity list = HdWallets.openWalletList();
        ManageWalletActivity screen = manage(list, "Words");
        // The address shown before the switch, derived from MNEMONIC.
        assertEquals("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf", HdWallets.rightHint(screen, R.id.addressGsi));

        screen.findViewById(R.id.switchAddressTypeGsi).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // commonCv is the popup's choice that moves the wallet to the legacy path.
        types.getContentView().findViewById(R.id.commonCv).performClick();

        // the same words on the legacy path (BIP 44)
        String legacy = "1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA";
        // The manage screen sets the new address as its result under "wallet_address", for the
        // list to pick up.
        assertEquals(legacy, shadowOf(screen).getResultIntent().getStringExtra("wallet_address"));
        assertEquals(1, BtcWalletDbHelper.getWalletByAddress(legacy).getType());
        // The switch replaces the stored wallet rather than adding one. The old address is gone
        // from the database, and the new row has type 1.
        assertNull(BtcWalletDbHelper.getWalletByAddress("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf"));
        assertNotNull(WalletManager.findWalletByAddress("BITCOIN", legacy));
        // After the switch to the legacy type, the address row that leads to the child addresses
        // is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.addressGsi).getVisibility());
        // the list and the HD tab follow
        screen.finish();
        HdWallets.returnResult(screen, list);
        // Once the list has the result, the home wallet address preference points to the legacy
        // address.
        assertEquals(legacy, SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
    }

    @Test
    public void derivesChildAddressesAndMarksTheUsedOnes() {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Shop", true);
        ManageWalletActivity screen = manage(HdWallets.openWalletList(), "Shop");
        screen.findViewById(R.id.addressGsi).performClick();
        BtcChildAddressListActivity children = AppTest.next(screen, BtcChildAddressListActivity.class);
        ListView rows = children.findViewById(R.id.addressLv);
        // A new wallet's child list starts with one row.
        assertEquals(1, rows.getAdapter().getCount());

        children.findViewById(R.id.addTv).performClick();
        children.findViewById(R.id.addTv).performClick();
        // Each tap on addTv adds one row, so two taps give three rows.
        assertEquals(3, rows.getAdapter().getCount());
        // The adapter puts the newest address first. That address must equal tokencore's receive
        // address at index 2, after the two added ones at indexes 1 and 2.
        String newest = ((BtcChildAddressEntity) rows.getAdapter().getItem(0)).getAddress();
        assertEquals(WalletManager.findWalletByAddress("BITCOIN", wallet.getAddress()).newReceiveAddress(2), newest);
        // The database keeps 2 child addresses while the list shows 3 rows. It orders them oldest
        // first, so the newest one is at index 1 in the wait below.
        assertEquals(2, BtcWalletDbHelper.getBtcChildAddresses(wallet.getAddress()).size());

        // coins reach the newest address: the refresh marks it used
        HdWallets.fund(newest, 5000);
        // rightTv refreshes the list, which checks the addresses on the network.
        children.findViewById(R.id.rightTv).performClick();
        AppTest.waitUntil(() -> BtcWalletDbHelper.getBtcChildAddresses(wallet.getAddress()).get(1).isUsed());
        View first = rows.getAdapter().getView(0, null, rows);
        // The used address's row hides its dot but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, first.findViewById(R.id.dotView).getVisibility());

        // a tap makes it the address that the receive screen shows
        first.performClick();
        // The chosen receive address is stored under the wallet's address followed by
        // "_btc_selected_address".
        assertEquals(newest, SpUtil.getString2(HdWallets.app(), wallet.getAddress() + "_btc_selected_address", ""));
    }

    @Test
    public void deletesTheWalletAndTheListHandsTheTabAnother() {
        LocalBtcWalletEntity kept = HdWallets.createBtcWallet("Kept", true);
        // Gone is created with false and Kept with true, so the home tab falls back to Kept once
        // Gone is removed.
        LocalBtcWalletEntity gone = HdWallets.createBtcWallet("Gone", false);
        WalletListActivity list = HdWallets.openWalletList();
        ManageWalletActivity screen = manage(list, "Gone");

        screen.findViewById(R.id.deleteCv).performClick();
        // Deletion asks for the password first and then for a confirmation. Both must pass before
        // anything is removed.
        HdWallets.enterPassword(HdWallets.PASSWORD);
        // "delete it?": confirm
        HdWallets.tapInDialog(R.id.bt_permision_ok);
        assertEquals(screen.getString(R.string.hd_delete_success), HdWallets.toast());
        assertTrue(screen.isFinishing());
        assertNull(BtcWalletDbHelper.getWalletByAddress(gone.getAddress()));
        // The wallet is removed both from the database and from tokencore's store.
        assertNull(WalletManager.findWalletByAddress("BITCOIN", gone.getAddress()));

        HdWallets.returnResult(screen, list);
        // After the result, the list makes the remaining wallet the home wallet.
        assertEquals(kept.getAddress(), SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
        list.onBackPressed();
        // Going back from the list returns that same address under "home_wallet_address", so the
        // screen that opened the list can follow it.
        assertEquals(kept.getAddress(), shadowOf(list).getResultIntent().getStringExtra("home_wallet_address"));
    }
}
