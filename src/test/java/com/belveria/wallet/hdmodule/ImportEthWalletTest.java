/*
 * Imports ETH wallets from a mnemonic, a private key or a keystore JSON. The ETH import choice is
 * reached through the create-or-import chooser, or from the HD tab. fill types the secret, name
 * and password into a form, and each test ticks protocalLl before it submits. awaitImport waits
 * out the background import. handedOn then checks the started TabMainActivity intent, including
 * the ETH type and the address, and checks that WalletManager finds the same address. saved reads
 * the stored entity, whose lookup needs the 0x prefix. One test adds a database trigger to check
 * that a refused replacement keeps the stored wallet.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.activity.eth.ImportEthKeystoreActivity;
import com.belveria.wallet.hdmodule.activity.eth.ImportEthMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.eth.ImportEthPrvActivity;
import com.belveria.wallet.hdmodule.activity.eth.ImportEthSelectActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.widget.combineedittext.CombineEditText;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.utils.Numeric;

import androidx.test.platform.app.InstrumentationRegistry;

/** Job 57: an ETH wallet imported by its mnemonic, a keystore JSON or its private key. */
@RunWith(RobolectricTestRunner.class)
public class ImportEthWalletTest {

    /** The BIP-39 test mnemonic and its first ETH address (m/44'/60'/0'/0/0). */
    private static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    /**
     * Lowercase hex with no 0x, the form found in the intent extra and in WalletManager's lookup.
     */
    private static final String MNEMONIC_ADDRESS = "9858effd232b4033e47d90003d41ec34ecaeda94";
    /**
     * Sixty-four hex digits with no prefix; the tests feed it with 0x, bare, and cut short.
     */
    private static final String PRIVATE_KEY = "4c0ab6625fdd4b97f9725e3f91fdaabefeb6d482746a4af40f53399132fc61c1";
    /**
     * The address the tests expect from PRIVATE_KEY, whether it is imported directly or from a
     * keystore.
     */
    private static final String KEY_ADDRESS = "2c7536e3605d9c16a7a3d7b1898e529396a65c23";

    @Before
    public void setUp() {
        HdWallets.freshStart();
    }

    /** The import choice, as the HD tab's "create ETH" and the create-or-import screen open it. */
    private static ImportEthSelectActivity openImportChoice() {
        CreateWalletActivity chooser = Robolectric.buildActivity(CreateWalletActivity.class,
                new Intent(HdWallets.app(), CreateWalletActivity.class).putExtra("wallet_type", "eth_wallet")).setup().get();
        chooser.findViewById(R.id.importGsi).performClick();
        return AppTest.next(chooser, ImportEthSelectActivity.class);
    }

    private static void fill(Activity form, String secret, String name, String password, boolean again) {
        ((EditText) form.findViewById(R.id.contentEt)).setText(secret);
        ((CombineEditText) form.findViewById(R.id.nameCet)).setContent(name);
        ((CombineEditText) form.findViewById(R.id.passCet)).setContent(password);
        // The keystore forms pass again as false and skip the repeated password, since their
        // password must be the keystore's own.
        if (again) {
            ((CombineEditText) form.findViewById(R.id.againPassCet)).setContent(password);
        }
    }

    /** The main tabs' intent by which an import hands on its wallet, checked against the keystore. */
    private static Intent handedOn(Activity form, String address) {
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ETH", home.getStringExtra("home_wallet_type"));
        assertEquals(address, home.getStringExtra("home_wallet_address"));
        // The address must also be found by the wallet manager under ETHEREUM, not only in the
        // saved entity.
        assertEquals(address, WalletManager.findWalletByAddress("ETHEREUM", address).getAddress());
        return home;
    }

    /** Waits for the import, which runs off the main thread, to hide its loading dialog. */
    private static void awaitImport() {
        // A background import shows a loading dialog before it starts, so the wait ends when the
        // latest dialog hides.
        AppTest.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The saved wallet of an address (WalletStorage looks it up in the 0x form). */
    private static LocalEthWalletEntity saved(String address) {
        return WalletStorage.getWalletByAddress("0x" + address);
    }

    @Test
    public void importsAMnemonicFromTheHdTab() throws Exception {
        // Starts from the real HD tab, so the handed-on intent can then be delivered to the main
        // tabs that host it.
        HdWalletFragment hd = HdWalletTabTest.openHdTab();
        hd.getView().findViewById(R.id.ethLl).performClick();
        CreateWalletActivity chooser = AppTest.next(hd.getActivity(), CreateWalletActivity.class);
        chooser.findViewById(R.id.importGsi).performClick();
        ImportEthSelectActivity choice = AppTest.next(chooser, ImportEthSelectActivity.class);
        choice.findViewById(R.id.mnemonicGsi).performClick();
        ImportEthMnemonicActivity form = AppTest.next(choice, ImportEthMnemonicActivity.class);

        fill(form, MNEMONIC, "Restored", HdWallets.PASSWORD, true);
        form.findViewById(R.id.protocalLl).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        awaitImport();

        Intent home = handedOn(form, MNEMONIC_ADDRESS);
        assertEquals("Restored", saved(MNEMONIC_ADDRESS).getName());
        assertEquals(MNEMONIC, saved(MNEMONIC_ADDRESS).getMnemonic());
        // The import's intent is delivered to the running main tabs as a new intent, and the HD
        // fragment must then show the restored wallet's name and address.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(hd.getActivity(), home);
        AppTest.waitUntil(() -> true);
        assertEquals("Restored", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(MNEMONIC_ADDRESS, ((TextView) hd.getView().findViewById(R.id.addressTv)).getText().toString());
    }

    @Test
    public void importsAPrivateKey() {
        ImportEthSelectActivity choice = openImportChoice();
        choice.findViewById(R.id.prvGsi).performClick();
        ImportEthPrvActivity form = AppTest.next(choice, ImportEthPrvActivity.class);

        // The key is typed with a 0x prefix; cleanHexPrefix below makes the comparison hold
        // whether or not the stored key keeps the prefix.
        fill(form, "0x" + PRIVATE_KEY, "Paper key", HdWallets.PASSWORD, true);
        form.findViewById(R.id.protocalLl).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        awaitImport();

        handedOn(form, KEY_ADDRESS);
        assertEquals("Paper key", saved(KEY_ADDRESS).getName());
        // A create way of 1 marks an import from a private key.
        assertEquals(1, saved(KEY_ADDRESS).getCreateWay());
        assertEquals(PRIVATE_KEY, Numeric.cleanHexPrefix(saved(KEY_ADDRESS).getPrvKey()));
    }

    /** Importing a wallet again replaces the saved one, and keeps it when the new one can't be saved. */
    @Test
    public void aReplacementTheDatabaseRefusesKeepsTheSavedWallet() {
        // Runs the private-key import first, so a wallet named Paper key is saved at KEY_ADDRESS.
        importsAPrivateKey();
        ImportEthPrvActivity again = Robolectric.buildActivity(ImportEthPrvActivity.class).setup().get();
        again.findViewById(R.id.protocalLl).performClick();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(HdWallets.app().getDatabasePath("wallet.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // the database refuses a row of this name, as when it is full
        database.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON LocalEthWalletEntity WHEN NEW.name = 'Renamed' BEGIN SELECT RAISE(ABORT, 'full'); END");
        database.close();

        // The same key, this time without 0x, resolves to the same address, so the import would
        // replace Paper key if the database accepted it.
        fill(again, PRIVATE_KEY, "Renamed", HdWallets.PASSWORD, true);
        again.findViewById(R.id.submitBtn).performClick();
        awaitImport();

        // When the save fails, no main tabs start and the stored name is still Paper key.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Paper key", saved(KEY_ADDRESS).getName());
    }

    @Test
    public void importsAKeystoreWithItsPassword() throws Exception {
        // web3j's createLight encrypts the key under the password Keystore9, and the ObjectMapper
        // turns the result into the JSON a user would paste.
        String keystore = ObjectMapperFactory.getObjectMapper().writeValueAsString(
                Wallet.createLight("Keystore9", ECKeyPair.create(Numeric.toBigInt(PRIVATE_KEY))));
        ImportEthSelectActivity choice = openImportChoice();
        choice.findViewById(R.id.keystoreGsi).performClick();
        ImportEthKeystoreActivity form = AppTest.next(choice, ImportEthKeystoreActivity.class);
        // the terms open in the browser
        form.findViewById(R.id.protocalTv).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        fill(form, keystore, "From a file", "Keystore9", false);
        form.findViewById(R.id.protocalLl).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        // the keystore is decrypted off the main thread, under the loading dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitImport();

        handedOn(form, KEY_ADDRESS);
        assertEquals("From a file", saved(KEY_ADDRESS).getName());
        // The stored passphrase is the keystore's password, which was typed without a repeat.
        assertEquals("Keystore9", saved(KEY_ADDRESS).getPassphrase());
    }

    @Test
    public void refusesABadMnemonicKeyOrKeystorePassword() throws Exception {
        ImportEthMnemonicActivity words = Robolectric.buildActivity(ImportEthMnemonicActivity.class).setup().get();
        words.findViewById(R.id.protocalLl).performClick();
        // Four words fail the length check on the main thread, before any import starts, so the
        // toast is read without waiting.
        fill(words, "abandon abandon abandon about", "Restored", HdWallets.PASSWORD, true);
        words.findViewById(R.id.submitBtn).performClick();
        assertEquals(words.getString(R.string.hd_mnemonic_length_err), HdWallets.toast());
        // Twelve words in which the last is not a mnemonic word pass the length check and fail
        // only in the background import.
        fill(words, MNEMONIC.replace("about", "abouts"), "Restored", HdWallets.PASSWORD, true);
        words.findViewById(R.id.submitBtn).performClick();
        awaitImport();
        assertEquals(words.getString(R.string.hd_invalid_mnemonic), HdWallets.toast());
        assertNull(shadowOf(words).getNextStartedActivity());

        ImportEthPrvActivity key = Robolectric.buildActivity(ImportEthPrvActivity.class).setup().get();
        key.findViewById(R.id.protocalLl).performClick();
        // Dropping the first two characters leaves 62 hex digits, which the form rejects with the
        // format toast.
        fill(key, PRIVATE_KEY.substring(2), "Paper key", HdWallets.PASSWORD, true);
        key.findViewById(R.id.submitBtn).performClick();
        awaitImport();
        assertEquals(key.getString(R.string.hd_prv_format_err), HdWallets.toast());
        assertNull(shadowOf(key).getNextStartedActivity());

        String keystore = ObjectMapperFactory.getObjectMapper().writeValueAsString(
                Wallet.createLight("Keystore9", ECKeyPair.create(Numeric.toBigInt(PRIVATE_KEY))));
        ImportEthKeystoreActivity file = Robolectric.buildActivity(ImportEthKeystoreActivity.class).setup().get();
        file.findViewById(R.id.protocalLl).performClick();
        // The keystore opened with Keystore8 instead of its own password gives the wrong-password
        // toast and starts no screen.
        fill(file, keystore, "From a file", "Keystore8", false);
        file.findViewById(R.id.submitBtn).performClick();
        awaitImport();
        assertEquals(file.getString(R.string.hd_err_pass), HdWallets.toast());
        assertNull(shadowOf(file).getNextStartedActivity());
    }
}
