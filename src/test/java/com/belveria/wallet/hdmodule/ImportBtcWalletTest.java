/*
 * Imports BTC wallets through the create-or-import chooser, whose import screen pages the
 * private-key form (page 0) and the mnemonic form (page 1). fillAndSubmit fills a page's name,
 * password and address type, submits it, and waits for the loading dialog to close. The tests then
 * check three results: the intent handed to TabMainActivity, the row BtcWalletDbHelper saved, and
 * the home wallet preference. The error checks read the latest toast through HdWallets.toast.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.activity.btc.ImportBtcWalletHomeActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.params.MainNetParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 50: a BTC wallet imported from a private key (typed or scanned) or from a mnemonic. */
@RunWith(RobolectricTestRunner.class)
public class ImportBtcWalletTest {

    /** The BIP 39 test mnemonic; its BIP 44 and BIP 49 first receive addresses are published. */
    private static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    @Before
    public void setUp() {
        // Before any screen opens, the test starts afresh and grants the camera and storage
        // permissions, so the scan path meets granted permission checks.
        HdWallets.freshStart();
        shadowOf(HdWallets.app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** The import screen as the create-or-import chooser opens it. */
    private static ImportBtcWalletHomeActivity openImport() {
        CreateWalletActivity chooser = Robolectric.buildActivity(CreateWalletActivity.class,
                new Intent(HdWallets.app(), CreateWalletActivity.class)).setup().get();
        // With no wallet_type extra, tapping import on the chooser leads to the BTC import screen.
        chooser.findViewById(R.id.importGsi).performClick();
        return AppTest.next(chooser, ImportBtcWalletHomeActivity.class);
    }

    /** Page 0 is the private key, page 1 the mnemonic. */
    private static Fragment page(ImportBtcWalletHomeActivity screen, int position) {
        // The index relies on the fragment manager listing the pages in pager order.
        return screen.getSupportFragmentManager().getFragments().get(position);
    }

    private static void fillAndSubmit(Fragment page, String name, boolean segwit) {
        ((CombineEditText) page.getView().findViewById(R.id.nameCet)).setContent(name);
        ((CombineEditText) page.getView().findViewById(R.id.passCet)).setContent(HdWallets.PASSWORD);
        ((CombineEditText) page.getView().findViewById(R.id.againPassCet)).setContent(HdWallets.PASSWORD);
        ((CombineEditText) page.getView().findViewById(R.id.passHintCet)).setContent("the usual");
        // The segwit argument picks isolateRb, and false picks commonRb.
        page.getView().findViewById(segwit ? R.id.isolateRb : R.id.commonRb).performClick();
        page.getView().findViewById(R.id.submitBtn).performClick();
        // an import runs off the main thread until it hides its loading dialog
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String typed(Fragment page) {
        return ((EditText) page.getView().findViewById(R.id.contentEt)).getText().toString();
    }

    @Test
    public void importsAScannedPrivateKeyAsTheHomeWallet() {
        // Each run makes a new random key, so the imported address never matches an earlier
        // wallet.
        ECKey key = new ECKey();
        ImportBtcWalletHomeActivity screen = openImport();
        Fragment privateKey = page(screen, 0);

        privateKey.getView().findViewById(R.id.scanIv).performClick();
        // The scan intent is captured with the WIF placed in it as scanned text, CaptureActivity
        // is built from it, and its result is relayed back to the screen as a real scan would be.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        scan.putExtra(CaptureActivity.SCANNED_TEXT, key.getPrivateKeyAsWiF(MainNetParams.get()));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(key.getPrivateKeyAsWiF(MainNetParams.get()), typed(privateKey));
        fillAndSubmit(privateKey, "Paper wallet", false);

        // The submission was made with segwit false, so the expected address is the key's plain
        // base58 main-network address.
        String address = key.toAddress(MainNetParams.get()).toBase58();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(address, home.getStringExtra("home_wallet_address"));
        LocalBtcWalletEntity saved = BtcWalletDbHelper.getWalletByAddress(address);
        assertEquals("Paper wallet", saved.getName());
        // A create way of 1 marks a wallet imported from a private key, as
        // HdWallets.importBtcWallet also sets it.
        assertEquals(1, saved.getCreateWay());
        assertEquals(address, SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
    }

    @Test
    public void importsAMnemonicOnTheChosenAddressType() {
        Fragment mnemonic = page(openImport(), 1);
        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText(MNEMONIC);
        fillAndSubmit(mnemonic, "Segwit", true);
        // Segwit true must give the 3-prefixed (P2SH) address, and the legacy import below must
        // give the 1-prefixed one for the same words.
        LocalBtcWalletEntity segwit = BtcWalletDbHelper.getWalletByAddress("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf");
        assertEquals("Segwit", segwit.getName());
        assertEquals(MNEMONIC, segwit.getMnemonic());

        // the same words once more, on the other type of address
        mnemonic = page(openImport(), 1);
        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText(MNEMONIC);
        fillAndSubmit(mnemonic, "Legacy", false);
        assertEquals("Legacy", BtcWalletDbHelper.getWalletByAddress("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA").getName());
    }

    @Test
    public void refusesAWrongMnemonicAndOneAlreadyImported() {
        ImportBtcWalletHomeActivity screen = openImport();
        Fragment mnemonic = page(screen, 1);
        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText(MNEMONIC.replace("about", "above"));
        fillAndSubmit(mnemonic, "Typo", true);
        assertEquals(screen.getString(R.string.hd_invalid_mnemonic), HdWallets.toast());

        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText("abandon abandon about");
        // Three words trip the length check instead.
        fillAndSubmit(mnemonic, "Short", true);
        assertEquals(screen.getString(R.string.hd_mnemonic_length_err), HdWallets.toast());

        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText(MNEMONIC);
        fillAndSubmit(mnemonic, "First", true);
        // Consumes the first import's started intent, so the assertNull below sees only what the
        // repeated import starts.
        shadowOf(screen).getNextStartedActivity();
        ((EditText) mnemonic.getView().findViewById(R.id.contentEt)).setText(MNEMONIC);
        // The same words with the same segwit choice produce the same address, which is refused as
        // already existing, and the saved row keeps the name First.
        fillAndSubmit(mnemonic, "Again", true);
        assertEquals(screen.getString(R.string.address_already_existed), HdWallets.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("First", BtcWalletDbHelper.getWalletByAddress("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf").getName());
    }

    @Test
    public void refusesAPrivateKeyOfAnotherFormat() {
        ImportBtcWalletHomeActivity screen = openImport();
        Fragment privateKey = page(screen, 0);
        ((EditText) privateKey.getView().findViewById(R.id.contentEt)).setText("not a key");
        fillAndSubmit(privateKey, "Bad", true);
        // Text that is not a WIF key gets the private-key format toast and starts no screen.
        assertEquals(screen.getString(R.string.hd_prv_format_err), HdWallets.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
