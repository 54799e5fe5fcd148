package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.activity.CreateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.ValidateMnemonicActivity;
import com.belveria.wallet.hdmodule.activity.WalletListActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.hdmodule.widget.MnemonicButton;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;
import com.liangfeizc.flowlayout.FlowLayout;

import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the HD wallet tests share: a BTC wallet made as the create screens make it, coins for an
 * address from the stand-in's faucet, the next screen the app starts, and the buttons of its dialogs.
 */
final class HdWallets {

    /** The password of the wallets made here. */
    static final String PASSWORD = "Wallet123";

    private HdWallets() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new app start: the HD tab's static flag is cleared, as LoginActivity clears it. */
    static void freshStart() {
        AppTest.startStandIn();
        HdWalletFragment.hasInitialized = false;
        WalletManager.storage = () -> app().getFilesDir();
        WalletManager.scanWallets();
    }

    /**
     * A BTC wallet from a new mnemonic, saved and made the home wallet as CreateBtcWalletActivity
     * and CreateMnemonicActivity do it.
     */
    static LocalBtcWalletEntity createBtcWallet(String name, boolean segwit) {
        Wallet wallet = HDWalletUtil.createWallet(name, PASSWORD, "hint of " + name, "btc_wallet", segwit ? "P2WPKH" : "NORMAL");
        HDWalletUtil.saveBtcChildAddresses(app(), wallet);
        LocalBtcWalletEntity entity = LocalBtcWalletEntity.wrapperBtcWallet(name, PASSWORD, wallet, false);
        int icon = HdDataHelper.getDefaultWalletIcon("btc_wallet");
        entity.setIconId(icon);
        BtcWalletDbHelper.saveWallet(app(), entity, true);
        HdDataHelper.saveSelectedWallet(app(), null, icon, name, entity.getAddress(), "BTC");
        return BtcWalletDbHelper.getWalletByAddress(entity.getAddress());
    }

    /**
     * A BTC wallet imported from a mnemonic or a private key (WIF), saved and made the home wallet
     * as ImportWalletFragment does it.
     */
    static LocalBtcWalletEntity importBtcWallet(String name, String secret, boolean privateKey, boolean segwit) {
        Wallet wallet = privateKey
                ? HDWalletUtil.createBtcWalletFromWif(app(), secret, name, PASSWORD, "hint of " + name, segwit)
                : HDWalletUtil.createBtcWalletFromMnemonic(app(), secret, name, PASSWORD, "hint of " + name, segwit);
        HDWalletUtil.saveBtcChildAddresses(app(), wallet);
        LocalBtcWalletEntity entity = LocalBtcWalletEntity.wrapperBtcWallet(name, PASSWORD, wallet, privateKey);
        if (privateKey) {
            entity.setCreateWay(1);
        }
        int icon = HdDataHelper.getDefaultWalletIcon("btc_wallet");
        entity.setIconId(icon);
        BtcWalletDbHelper.saveWallet(app(), entity, true);
        HdDataHelper.saveSelectedWallet(app(), null, icon, name, entity.getAddress(), "BTC");
        return BtcWalletDbHelper.getWalletByAddress(entity.getAddress());
    }

    /** The words of a row of mnemonic buttons, in their order. */
    static List<String> words(FlowLayout layout) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            words.add(((MnemonicButton) layout.getChildAt(i)).getText());
        }
        return words;
    }

    /**
     * The mnemonic screen that a create form opens: its twelve words are read into the list, tapped
     * in their order on the check screen, which accepts them; returns the intent by which the
     * mnemonic screen then hands the new wallet to the main tabs.
     */
    static Intent backUpMnemonic(Activity form, List<String> mnemonic) {
        CreateMnemonicActivity shown = AppTest.next(form, CreateMnemonicActivity.class);
        mnemonic.addAll(words(shown.findViewById(R.id.contentFlowLayout)));
        assertEquals(12, mnemonic.size());
        shown.findViewById(R.id.submitBtn).performClick();
        Intent validation = shadowOf(shown).peekNextStartedActivityForResult().intent;
        ValidateMnemonicActivity check = AppTest.next(shown, ValidateMnemonicActivity.class);
        // the words are offered shuffled: tap them in their order
        FlowLayout offered = check.findViewById(R.id.contentBottomFlowLayout);
        for (String word : mnemonic) {
            for (int i = 0; i < offered.getChildCount(); i++) {
                MnemonicButton button = (MnemonicButton) offered.getChildAt(i);
                if (button.getText().equals(word) && button.findViewById(R.id.mnemonicButton).isEnabled()) {
                    button.findViewById(R.id.mnemonicButton).performClick();
                    break;
                }
            }
        }
        check.findViewById(R.id.submitBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(shown).receiveResult(validation, Activity.RESULT_OK, null);

        Intent home = shadowOf(shown).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    static WalletListActivity openWalletList() {
        return Robolectric.buildActivity(WalletListActivity.class, new Intent(app(), WalletListActivity.class)).setup().get();
    }

    /** The manage screen of a wallet, as the wallet list opens it. */
    static <T extends Activity> T manage(WalletListActivity list, String name, Class<T> type) {
        SwitchWalletTest.row(list, name).findViewById(R.id.manageLl).performClick();
        return AppTest.next(list, type);
    }

    /** The hint on the right of a setting row of a screen. */
    static String rightHint(Activity screen, int item) {
        return ((TextView) screen.findViewById(item).findViewById(R.id.tv_hint_right)).getText().toString();
    }

    /** Fills a send form (BTC or ETH) and taps its button. */
    static void fillSendForm(Activity form, String to, String amount) {
        ((CombineEditText) form.findViewById(R.id.addressCet)).setContent(to);
        ((CombineEditText) form.findViewById(R.id.amountCet)).setContent(amount);
        form.findViewById(R.id.submitBtn).performClick();
    }

    /** Types a password into the HD password dialog shown last and confirms it. */
    static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GeneralMyCombinEdit) dialog.findViewById(R.id.passGce)).getEditText().setText(password);
        tapInDialog(R.id.confirmBtn);
    }

    /** The stand-in's faucet pays satoshi to the address (blockchain.info, main network). */
    static void fund(String address, long satoshi) {
        get("https://blockchain.info/standin/btc/fund?address=" + address + "&satoshi=" + satoshi);
    }

    static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** Hands the result of the screen to the one that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The rows a list screen shows now, laid out on a tall screen. */
    static List<View> rows(Activity screen) {
        RecyclerView list = ((PullToRefreshRecycler) screen.findViewById(R.id.pullRecycler)).recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The text of the toast shown last, once the toasts posted to the main looper are out. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view of the dialog shown last. */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = dialog.findViewById(id);
        assertNotNull("no such view in the dialog", view);
        view.performClick();
        AppTest.waitUntil(() -> true);
    }
}
