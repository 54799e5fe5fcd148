/*
 * Drives an ETH wallet's manage screen and the screens it opens: renaming, changing the password,
 * exporting the private key and the keystore, showing the mnemonic again, and deleting. Wallets
 * are created with EthWallets.createEthWallet and looked up in two stores. WalletStorage is keyed
 * by the address with "0x" in front. Tokencore's WalletManager is keyed by the bare address.
 * Password checks go through tokencore's exportPrivateKey, which throws on a wrong password.
 * Screens are caught with AppTest.next, and results go back through HdWallets.returnResult.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.CreateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.EditWalletNameActivity;
import com.belveria.wallet.hdmodule.activity.ManageEthWalletActivity;
import com.belveria.wallet.hdmodule.activity.WalletListActivity;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.belveria.wallet.hdmodule.activity.eth.EditEthPwdActivity;
import com.belveria.wallet.hdmodule.activity.eth.ExportEthKeystoreActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.combineedittext.CombineEditText;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletFile;
import org.web3j.protocol.ObjectMapperFactory;

/** Job 59: an ETH wallet renamed, its password changed, backed up, exported and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ManageEthWalletTest {

    @Before
    public void setUp() {
        // Clears all wallets and preferences before each test.
        HdWallets.freshStart();
    }

    /** The manage screen of a wallet, as the wallet list opens it. */
    private static ManageEthWalletActivity manage(WalletListActivity list, String name) {
        // Opens the named row of the list and expects a ManageEthWalletActivity in return.
        return HdWallets.manage(list, name, ManageEthWalletActivity.class);
    }

    private static String privateKey(LocalEthWalletEntity wallet, String password) {
        // Unlocks the tokencore keystore with password and returns the key. Used as a check that
        // the password opens the keystore, and to compare keys before and after a password change.
        return WalletManager.exportPrivateKey(wallet.getWalletId(), password);
    }

    @Test
    public void renamesTheWalletAndChangesItsPassword() {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Old name");
        // The key is taken before any change, so it can be checked again under the new password.
        String key = privateKey(wallet, HdWallets.PASSWORD);
        WalletListActivity list = HdWallets.openWalletList();
        ManageEthWalletActivity screen = manage(list, "Old name");
        assertEquals("Old name", HdWallets.rightHint(screen, R.id.nameGsi));
        // The address row shows the bare address, without "0x".
        assertEquals(wallet.getAddress(), HdWallets.rightHint(screen, R.id.addressGsi));

        screen.findViewById(R.id.nameGsi).performClick();
        EditWalletNameActivity name = AppTest.next(screen, EditWalletNameActivity.class);
        ((EditText) name.findViewById(R.id.nameEt)).setText("New name");
        name.findViewById(R.id.rightTv).performClick();
        HdWallets.returnResult(name, screen);
        assertEquals("New name", HdWallets.rightHint(screen, R.id.nameGsi));
        // The rename reaches both stores: WalletStorage is looked up with "0x" in front of the
        // address, and tokencore's metadata by the bare address.
        assertEquals("New name", WalletStorage.getWalletByAddress("0x" + wallet.getAddress()).getName());
        assertEquals("New name", WalletManager.findWalletByAddress("ETHEREUM", wallet.getAddress()).getMetadata().getName());

        screen.findViewById(R.id.passGsi).performClick();
        EditEthPwdActivity password = AppTest.next(screen, EditEthPwdActivity.class);
        ((CombineEditText) password.findViewById(R.id.oldPassCet)).setContent(HdWallets.PASSWORD);
        ((CombineEditText) password.findViewById(R.id.passCet)).setContent("Changed99");
        ((CombineEditText) password.findViewById(R.id.againPassCet)).setContent("Changed99");
        // submitBtn takes the old password and the new one twice. Only when the two new entries
        // match and the old one opens the keystore does the screen report success with RESULT_OK.
        password.findViewById(R.id.submitBtn).performClick();
        assertEquals(password.getString(R.string.hd_update_success), HdWallets.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        // the same key, now under the new password only
        assertEquals(key, privateKey(wallet, "Changed99"));
        // WalletStorage keeps the passphrase itself, so it must follow the change as well.
        assertEquals("Changed99", WalletStorage.getWalletByAddress("0x" + wallet.getAddress()).getPassphrase());
        try {
            privateKey(wallet, HdWallets.PASSWORD);
            // AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow it if the old password still opens the keystore.
            throw new AssertionError("the old password still opens the keystore");
        } catch (RuntimeException expected) {
            // Tokencore rejects a wrong password with a RuntimeException whose message is
            // "mac_unmatch".
            assertEquals("mac_unmatch", expected.getMessage());
        }

        // back in the list, the row has the new name
        screen.finish();
        HdWallets.returnResult(screen, list);
        SwitchWalletTest.row(list, "New name");
    }

    @Test
    public void exportsThePrivateKeyAndTheKeystoreAndShowsTheMnemonic() throws Exception {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Backup");
        ManageEthWalletActivity screen = manage(HdWallets.openWalletList(), "Backup");

        screen.findViewById(R.id.exportPrvGsi).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        ExportWalletHomeActivity export = AppTest.next(screen, ExportWalletHomeActivity.class);
        Fragment text = export.getSupportFragmentManager().getFragments().get(0);
        String key = ((TextView) text.getView().findViewById(R.id.prvKeyTv)).getText().toString();
        // Proof that the exported key is the wallet's own: web3j's Credentials derives "0x" plus
        // the wallet's address from it.
        assertEquals("0x" + wallet.getAddress(), Credentials.create(key).getAddress());

        screen.findViewById(R.id.exportKeystoreGsi).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        ExportEthKeystoreActivity keystore = AppTest.next(screen, ExportEthKeystoreActivity.class);
        String json = ((TextView) keystore.findViewById(R.id.keystoreTv)).getText().toString();
        // The shown text must parse as a web3j WalletFile. Its address field is the bare address.
        WalletFile file = ObjectMapperFactory.getObjectMapper().readValue(json, WalletFile.class);
        assertEquals(wallet.getAddress(), file.getAddress());
        // not yet copied: "keep it safe" instead of closing
        keystore.findViewById(R.id.submitBtn).performClick();
        assertFalse(keystore.isFinishing());
        // Dismisses that warning with its OK button.
        HdWallets.tapInDialog(R.id.bt_permision_ok);
        // copyTv puts the exact JSON on the clipboard.
        keystore.findViewById(R.id.copyTv).performClick();
        ClipboardManager clipboard = (ClipboardManager) HdWallets.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(json, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the copy, the same button closes the screen.
        keystore.findViewById(R.id.submitBtn).performClick();
        assertTrue(keystore.isFinishing());

        screen.findViewById(R.id.exportGsi).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        CreateMnemonicActivity backup = AppTest.next(screen, CreateMnemonicActivity.class);
        // Joined with single spaces, the backup screen's words equal the stored mnemonic.
        assertEquals(wallet.getMnemonic(), String.join(" ", HdWallets.words(backup.findViewById(R.id.contentFlowLayout))));
    }

    @Test
    public void aWrongPasswordExportsNothingAndTheThirdShowsTheHint() {
        EthWallets.createEthWallet("Locked");
        ManageEthWalletActivity screen = manage(HdWallets.openWalletList(), "Locked");

        screen.findViewById(R.id.exportPrvGsi).performClick();
        // Three wrong passwords each give the wrong-password toast.
        for (int attempt = 0; attempt < 3; attempt++) {
            HdWallets.enterPassword("Wrong123");
            assertEquals(screen.getString(R.string.hd_err_pass), HdWallets.toast());
        }
        // After the third failure, the dialog's title becomes the pass-hint text.
        assertEquals(screen.getString(R.string.hd_pass_hint_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // No export screen was started by any wrong attempt.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aWrongOldPasswordOrAnotherRepeatChangesNothing() {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Kept");
        // The password screen is built directly, with the wallet passed as the "eth_wallet" extra,
        // as the manage screen would pass it.
        EditEthPwdActivity password = Robolectric.buildActivity(EditEthPwdActivity.class,
                new Intent(HdWallets.app(), EditEthPwdActivity.class).putExtra("eth_wallet", wallet)).setup().get();
        ((CombineEditText) password.findViewById(R.id.oldPassCet)).setContent(HdWallets.PASSWORD);
        ((CombineEditText) password.findViewById(R.id.passCet)).setContent("Changed99");
        ((CombineEditText) password.findViewById(R.id.againPassCet)).setContent("Changed98");
        password.findViewById(R.id.submitBtn).performClick();
        // The new password and its repeat differ ("Changed99" and "Changed98"), so the screen
        // refuses before the old password is checked.
        assertEquals(password.getString(R.string.hd_twice_pwd_not_equal), HdWallets.toast());

        ((CombineEditText) password.findViewById(R.id.oldPassCet)).setContent("Wrong123");
        ((CombineEditText) password.findViewById(R.id.againPassCet)).setContent("Changed99");
        // Now the repeat matches, but the old password is wrong, so the update fails.
        password.findViewById(R.id.submitBtn).performClick();
        assertEquals(password.getString(R.string.hd_update_fail), HdWallets.toast());
        assertFalse(password.isFinishing());
        // Neither attempt touched the stored passphrase.
        assertEquals(HdWallets.PASSWORD, WalletStorage.getWalletByAddress("0x" + wallet.getAddress()).getPassphrase());
    }

    @Test
    public void deletesTheWalletAndTheListHandsTheTabAnother() {
        LocalEthWalletEntity kept = EthWallets.createEthWallet("Kept");
        LocalEthWalletEntity gone = EthWallets.createEthWallet("Gone");
        WalletListActivity list = HdWallets.openWalletList();
        ManageEthWalletActivity screen = manage(list, "Gone");

        screen.findViewById(R.id.deleteCv).performClick();
        // Deletion needs the password and then a confirmation.
        HdWallets.enterPassword(HdWallets.PASSWORD);
        // "delete it?": confirm
        HdWallets.tapInDialog(R.id.bt_permision_ok);
        assertEquals(screen.getString(R.string.hd_delete_success), HdWallets.toast());
        assertTrue(screen.isFinishing());
        assertNull(WalletStorage.getWalletByAddress("0x" + gone.getAddress()));
        // The wallet is removed from WalletStorage and from tokencore alike.
        assertNull(WalletManager.findWalletByAddress("ETHEREUM", gone.getAddress()));

        HdWallets.returnResult(screen, list);
        // Once the list has the result, the home wallet address preference points to the remaining
        // wallet.
        assertEquals(kept.getAddress(), SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
    }
}
