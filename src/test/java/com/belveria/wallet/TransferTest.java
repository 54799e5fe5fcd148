/*
 * Robolectric tests drive coin transfers end to end against the StandIn server, checking both what
 * the screens show and the balances and records the server keeps. Each test sets up accounts and
 * balances through AppTest first, then opens TransferAccountActivity from the home tab of the
 * launched app and works through the form, the confirmation page, the fund-password dialog, the
 * SMS check and the screen that follows. Robolectric only records the activities the app starts,
 * so the helpers build each started activity themselves and hand results back with receiveResult.
 * Server replies arrive asynchronously, so every step that depends on one waits with
 * AppTest.waitUntil.
 */
package com.belveria.wallet;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.activity.HengJiuTransferActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.ValidatePhoneMsgActivity;
import com.belveria.wallet.activity.address.AddAddressActivity;
import com.belveria.wallet.activity.address.AddressListActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.AddressListDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.fragment.transfer.ConfirmTransferFragment;
import com.belveria.wallet.proto.AddressBookProto;
import com.belveria.wallet.proto.ProtoBase;
import com.shizhefei.view.viewpager.SViewPager;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import stubs.server.StandIn;

/**
 * Jobs 27-30: transfer coin to another user or address with the gates it passes through, started
 * from a scanned code or with a payee from the address book, and transfer to the HengJiu account.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** An address outside the wallet. */
    static final String OUTSIDE = "0x52908400098527886e0f7030069857d2e4169ee7";

    /** Launches the app signed in, taps a home-tab entry and returns the intent that it sends. */
    static Intent tapHome(int viewId) throws Exception {
        // The cast expects Start.launch to end on the tabbed main screen; if the launcher hands
        // over elsewhere, this throws ClassCastException.
        TabMainActivity main = (TabMainActivity) Start.launch();
        // The home tab is taken to be the first fragment the manager holds, and its view contains
        // the entries.
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        home.findViewById(viewId).performClick();
        // Under Robolectric the click only queues the intent, so the caller must build the
        // activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Opens the form and returns only once the coin data has come in: a balance is shown and the
     * coin selector reads SAC. The null check keeps text() from being called on a selector that
     * has no name view yet.
     */
    static TransferAccountActivity openTransfer() throws Exception {
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class,
                tapHome(R.id.transferTv)).setup().get();
        // the coin list of the stand-in replaces the cached one
        AppTest.waitUntil(() -> text(transfer, R.id.tv_available_balance).length() > 0
                && transfer.findViewById(R.id.coinGsi).findViewById(R.id.tv_setting_name) != null
                && text(transfer.findViewById(R.id.coinGsi), R.id.tv_setting_name).equals("SAC"));
        return transfer;
    }

    /**
     * Form fields are compound views whose editable part is the child contentEt; setText fires the
     * field's text watchers just as typing does.
     */
    static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.contentEt)).setText(text);
    }

    /** Fills the form and taps "next"; waits for the in/out-of-wallet check of the address. */
    static void fillForm(TransferAccountActivity transfer, String to, String amount) {
        // The address goes in before the amount; the address is what triggers the in-wallet check
        // that the wait below depends on.
        type(transfer.findViewById(R.id.addressCet), to);
        type(transfer.findViewById(R.id.amountCet), amount);
        // Either outcome ends the wait: an address inside the wallet sets isCoinAddrInWallet, and
        // one outside it shows the least out-of-wallet amount row.
        AppTest.waitUntil(() -> transfer.transferDao.isCoinAddrInWallet
                || transfer.findViewById(R.id.leastTransferOutAmountLl).getVisibility() == View.VISIBLE);
        // Tapping only after the check returns means the form validates against a known in-wallet
        // or out-of-wallet status.
        transfer.findViewById(R.id.btn_next_step).performClick();
    }

    /**
     * Page 1 of the pager is the confirmation page; any other index means the form has not moved
     * on.
     */
    static boolean onConfirmPage(TransferAccountActivity transfer) {
        return ((SViewPager) transfer.findViewById(R.id.vp_transfer_account)).getCurrentItem() == 1;
    }

    static View confirmPage(TransferAccountActivity transfer) {
        // The fragment is found by type rather than by position in the manager's list, and a
        // missing one fails with a message instead of a NullPointerException.
        for (Fragment fragment : transfer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmTransferFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no confirmation page");
    }

    /** Taps "confirm" on the confirmation page and returns the dialog it shows. */
    static Dialog confirm(TransferAccountActivity transfer) {
        confirmPage(transfer).findViewById(R.id.btn_confirm_transfer).performClick();
        // This is the dialog that the confirm click shows at once; if the click starts the SMS
        // check instead, no new dialog appears and the previous latest one is returned.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog of a screen that holds the view and returns it (the main tabs may show their own meanwhile). */
    static Dialog dialogWith(Activity screen, int viewId) {
        // A one-element array lets the lambda store its finding, because lambdas can capture only
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        AppTest.waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The owner check leaves out dialogs of other screens that use the same view ids;
                // if several match, the last shown wins.
                if (dialog.isShowing() && dialog.findViewById(viewId) != null && owner(dialog) == screen) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity a dialog was made for. */
    static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        // Dialog contexts are often wrappers, such as a themed one, around the activity, so the
        // loop unwraps them until it reaches an activity or a context that wraps nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // An application context yields null, which never equals a screen.
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Waits until the app starts a screen of that class and returns the intent. */
    static Intent nextStarted(Class<? extends Activity> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Only the head of the queue is inspected and peeking does not consume it, so an unrelated
        // start queued ahead of the wanted one keeps this wait from ending.
        AppTest.waitUntil(() -> app.peekNextStartedActivity() != null
                && app.peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
        return app.getNextStartedActivity();
    }

    /** Runs the SMS check the activity asked for with the code the stand-in sent, and hands its result back. */
    static void passSmsCheck(Activity caller, String phone) {
        // The SMS check is started for a result, so it is taken from the for-result queue and must
        // target ValidatePhoneMsgActivity.
        Intent sms = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ValidatePhoneMsgActivity.class.getName(), sms.getComponent().getClassName());
        ValidatePhoneMsgActivity check = Robolectric.buildActivity(ValidatePhoneMsgActivity.class, sms).setup().get();
        // The code is sent asynchronously; the server records it by phone and purpose PAY, and the
        // account string doubles as that phone.
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "PAY") != null);
        ((EditText) check.findViewById(R.id.gmce_captcha).findViewById(R.id.et_hint)).setText(StandIn.smsCode(phone, "PAY"));
        check.findViewById(R.id.tv_next_step).performClick();
        // The check finishes only after the server accepts the code, and its result code and
        // intent are set by then.
        AppTest.waitUntil(check::isFinishing);
        // Passing the original request intent lets the caller's onActivityResult match its request
        // code.
        shadowOf(caller).receiveResult(sms, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
    }

    /** Taps a coin in the coin list sheet that is showing. */
    static void pickCoin(String coin) {
        // The sheet opened by the preceding coinGsi click is expected to be the latest dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.contentIlv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (coin.equals(((SimpleCoinInfo) list.getAdapter().getItem(i)).coin)) {
                // A fresh row view is made and clicked, so this relies on the row's own click
                // handler, not on the list's item-click listener.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError(coin + " is not in the list");
    }

    @Test
    public void transfersToAnotherUserWhoGetsTheCoins() throws Exception {
        // Every test that has a payee creates it before the payer, and passSmsCheck uses the
        // payer's string as the phone.
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        // Verification is required to get past "next"; unverifiedIdentityIsSentToVerification
        // covers the other path.
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        assertEquals("100", text(transfer, R.id.tv_available_balance));

        // This payee is an account address inside the wallet.
        fillForm(transfer, payee, "30");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        View page = confirmPage(transfer);
        assertEquals("30 SAC", text(page, R.id.transferAmountTv));
        assertEquals(payee, text(page, R.id.transferOutAccountTv));
        Dialog password = confirm(transfer);
        ((EditText) password.findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);

        // done: the payee is not in the address book yet, so the app offers to add it
        Dialog save = dialogWith(transfer, R.id.bt_permision_ok);
        // The first dialog with an OK button after paying is the offer to add the payee to the
        // address book.
        assertEquals(transfer.getString(R.string.add_phone_book), text(save.getWindow().getDecorView(), R.id.tv_title_content));
        save.findViewById(R.id.bt_permision_ok).performClick();
        Intent add = shadowOf(transfer).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("SAC", add.getStringExtra("coin_name"));
        // The form finishes once the user accepts, after it has started AddAddressActivity with
        // the coin preselected.
        assertTrue(transfer.isFinishing());

        // Credited 100, sent 30, left 70: this in-wallet transfer took no fee.
        assertEquals("70", balance(payer, "SAC"));
        assertEquals("30", balance(payee, "SAC"));
        // the cached coin list shows what is left until the next reload
        for (SimpleCoinInfo coin : CoinDataHelper.returnSimpleCoinInfoListFromLocal()) {
            if (coin.coin.equals("SAC")) {
                // The local copy of the coin list is updated in place and stores the amount in its
                // decimal form, so it reads "70.0" where the server says "70".
                assertEquals("70.0", coin.amount);
            }
        }
        Map<String, Object> paid = AppTest.account(payer).records.get(0);
        Map<String, Object> received = AppTest.account(payee).records.get(0);
        assertEquals("pay", paid.get("transferType"));
        assertEquals("receive", received.get("transferType"));
        // The address offered for saving is the one the server recorded as the destination, and
        // both sides of the trade share one order number.
        assertEquals(paid.get("toCoinAddr"), add.getStringExtra("COIN_ADDRESS"));
        assertEquals(paid.get("orderNo"), received.get("orderNo"));
    }

    @Test
    public void unverifiedIdentityIsSentToVerification() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        // Without AppTest.verify, "next" shows a dialog that leads to identity verification
        // instead of the confirmation page.
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        fillForm(transfer, payee, "30");
        Dialog verify = dialogWith(transfer, R.id.bt_permision_ok);
        verify.findViewById(R.id.bt_permision_ok).performClick();
        assertEquals(AuthenRegionActivity.class.getName(),
                shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(onConfirmPage(transfer));
        // Nothing moved: the balance is still the credited 100.
        assertEquals("100", balance(payer, "SAC"));
    }

    @Test
    public void wrongFundPasswordKeepsTheDialogOpenUntilTheRightOne() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        fillForm(transfer, payee, "30");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        Dialog password = confirm(transfer);
        EditText digits = password.findViewById(R.id.psi_password);
        // Entering six digits submits on its own, with no confirm tap, so this wrong entry is
        // checked at once.
        digits.setText("654321");
        AppTest.waitUntil(() -> text(password.getWindow().getDecorView(), R.id.errTv).length() > 0);
        assertTrue(password.isShowing());
        // A refused password empties the digits and shows an error, and the dialog stays open for
        // another try.
        assertEquals("", digits.getText().toString());
        assertEquals("100", balance(payer, "SAC"));

        digits.setText(AppTest.PAY_PWD);
        AppTest.waitUntil(() -> !password.isShowing());
        // The right password closes the dialog and 100 − 30 leaves 70.
        assertEquals("70", balance(payer, "SAC"));
    }

    @Test
    public void confirmAfterTheSixDigitsTransfersOnce() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        fillForm(transfer, payee, "30");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        Dialog password = confirm(transfer);
        ((EditText) password.findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);
        // the user taps Confirm as well
        password.findViewById(R.id.btn_confirm).performClick();
        // The offer to save the payee appears only after the transfer has finished, so it marks
        // the end.
        dialogWith(transfer, R.id.bt_permision_ok);
        // 70, not 40: the transfer of 30 went through only once.
        assertEquals("70", balance(payer, "SAC"));
    }

    @Test
    public void balanceSpentMeanwhileShowsTheServersRefusal() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        fillForm(transfer, payee, "80");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        // another device spends part of the balance before this one confirms
        AppTest.credit(payer, "SAC", "-50");
        Dialog password = confirm(transfer);
        ((EditText) password.findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);
        // The refusal dialog is recognised by its icon view, and it replaces the password dialog.
        Dialog refusal = dialogWith(transfer, R.id.iconIv);
        assertFalse(password.isShowing());
        assertTrue(text(refusal.getWindow().getDecorView(), R.id.tv_title_content).startsWith("Not enough SAC"));
        assertEquals("50", balance(payer, "SAC"));
        // A refused transfer moves nothing: the payer keeps 50 and the payee has 0.
        assertEquals("0", balance(payee, "SAC"));
    }

    /** A coin that sets no fee of either kind is sent with none, not with the fee of the coin chosen before it. */
    @Test
    public void coinThatSetsNoFeeIsSentWithNone() throws Exception {
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "1000");
        AppTest.credit(payer, "ETH", "5");
        String[] keys = {"transferInWalletFee", "transferInWalletPercentFee", "transferOutWalletFee", "transferOutWalletPercentFee"};
        String[] fees = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // setCoinData returns the value it replaced, so the loop blanks all four ETH fee
            // settings while keeping their old values for the finally block.
            fees[i] = StandIn.setCoinData("ETH", keys[i], "");
        }
        try {
            TransferAccountActivity transfer = openTransfer();
            // The form starts on SAC with an outside address, so SAC's out-of-wallet fee is loaded
            // before the coin is switched.
            type(transfer.findViewById(R.id.addressCet), OUTSIDE);
            type(transfer.findViewById(R.id.amountCet), "150");
            AppTest.waitUntil(() -> transfer.findViewById(R.id.leastTransferOutAmountLl).getVisibility() == View.VISIBLE);
            transfer.findViewById(R.id.coinGsi).performClick();
            pickCoin("ETH");
            type(transfer.findViewById(R.id.amountCet), "1");
            // The condition is true from the start, so the call returns at its first check and
            // only gives waitUntil's own pass a chance to run.
            AppTest.waitUntil(() -> true);
            transfer.findViewById(R.id.btn_next_step).performClick();
            AppTest.waitUntil(() -> onConfirmPage(transfer));
            // With every fee setting blank for ETH, the page must show 0 ETH and not SAC's fee
            // carried over.
            assertEquals("0 ETH", text(confirmPage(transfer), R.id.feeTv));
        } finally {
            // The ETH fees are restored even when an assertion fails, so later tests see the
            // server's usual coin data.
            for (int i = 0; i < keys.length; i++) {
                StandIn.setCoinData("ETH", keys[i], fees[i]);
            }
        }
    }

    /** An amount and then an address typed while the coin list is on its way, none cached, wait for a coin. */
    @Test
    public void addressTypedBeforeAnyCoinHasComeWaitsForOne() throws Exception {
        String payee = AppTest.newAccount();
        AppTest.newAccount();
        // The intent is taken while the real server is still set, because launching the app needs
        // it.
        Intent intent = tapHome(R.id.transferTv);
        // Both caches, the one in memory and the LitePal table, are cleared so the form has no
        // coin to fall back on.
        BaseApplication.setSimpleCoinInfos(null);
        LitePal.deleteAll(SimpleCoinInfo.class);
        String server = ProtoBase.baseUrl;
        // a server that takes the coin list request and doesn't answer it yet
        try (ServerSocket pending = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // ProtoBase.baseUrl is static and shared by all requests, so it is restored in finally
            // for every later test.
            ProtoBase.baseUrl = "https://localhost:" + pending.getLocalPort() + "/";
            TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class, intent).setup().get();
            type(transfer.findViewById(R.id.amountCet), "30");
            type(transfer.findViewById(R.id.addressCet), payee);
            // No coin has arrived, so the balance stays empty, and typing the address must not
            // fail before one comes.
            assertEquals("", text(transfer, R.id.tv_available_balance));
        } finally {
            ProtoBase.baseUrl = server;
        }
    }

    @Test
    public void outsideAddressNeedsTheSmsCodeAndPaysTheOutsideFee() throws Exception {
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "1000");
        // the address is in the payer's address book already
        AppTest.account(payer).contactAddresses.add(OUTSIDE);
        TransferAccountActivity transfer = openTransfer();
        fillForm(transfer, OUTSIDE, "150");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        View page = confirmPage(transfer);
        // Outside the wallet a fee applies: 10 SAC on 150 makes 160 paid in all.
        assertEquals("10 SAC", text(page, R.id.feeTv));
        assertEquals("160 SAC", text(page, R.id.actualPayTv));
        confirm(transfer);

        // Confirming for an outside address starts the SMS check first, and the password dialog
        // shows only after it passes.
        passSmsCheck(transfer, payer);

        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);
        AppTest.waitUntil(transfer::isFinishing);
        // 1000 − 160 = 840.
        assertEquals("840", balance(payer, "SAC"));
        Map<String, Object> paid = AppTest.account(payer).records.get(0);
        // no offer to save it: the trade detail opens
        Intent detail = shadowOf(transfer).getNextStartedActivity();
        assertEquals(TradeHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paid.get("orderNo"), detail.getStringExtra("recdId"));
        assertEquals(OUTSIDE, paid.get("toCoinAddr"));
        assertEquals("10", paid.get("fee"));
    }

    @Test
    public void largeInWalletAmountAlsoNeedsTheSmsCode() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "20000");
        TransferAccountActivity transfer = openTransfer();
        // 14000 SAC at 0.36 RMB is worth more than the limit the home screen loaded (5000)
        fillForm(transfer, payee, "14000");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        // The dialog showing before confirm is kept to prove that the click shows no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        confirm(transfer);
        assertEquals(ValidatePhoneMsgActivity.class.getName(),
                shadowOf(transfer).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The same dialog is still the latest, so the amount sent the user to the SMS check before
        // the password dialog.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void formRefusesWhatCannotBeSent() throws Exception {
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "1000");
        TransferAccountActivity transfer = openTransfer();
        View next = transfer.findViewById(R.id.btn_next_step);
        // The checks run in order, one per tap: empty address, malformed address, zero amount,
        // then the least amount.
        next.performClick();
        assertEquals(transfer.getString(R.string.input_receipt_money_person_address), ShadowToast.getTextOfLatestToast());

        type(transfer.findViewById(R.id.addressCet), "not an address");
        next.performClick();
        assertEquals(transfer.getString(R.string.check_input_cuz_transfer_address_err), ShadowToast.getTextOfLatestToast());
        // A malformed address also shows the hint under the field, besides the toast.
        assertTrue(transfer.findViewById(R.id.walletAddressInputHint).isShown());

        type(transfer.findViewById(R.id.addressCet), OUTSIDE);
        type(transfer.findViewById(R.id.amountCet), "0");
        next.performClick();
        assertEquals(transfer.getString(R.string.transfer_amount_not_zero), ShadowToast.getTextOfLatestToast());
        // an amount begun with its decimal point
        type(transfer.findViewById(R.id.amountCet), ".");
        AppTest.waitUntil(() -> true);
        next.performClick();
        assertEquals(transfer.getString(R.string.transfer_amount_not_zero), ShadowToast.getTextOfLatestToast());

        // below the least amount that may leave the wallet
        type(transfer.findViewById(R.id.amountCet), "50");
        next.performClick();
        // For this outside address the least amount is 100, and the toast appends it to its text.
        assertEquals(transfer.getString(R.string.least_transfer_num) + "100", ShadowToast.getTextOfLatestToast());
        AppTest.waitUntil(() -> true);
        assertFalse(onConfirmPage(transfer));
    }

    /** Runs the camera's stand-in for a scan request as if it read the text, and hands its result back. */
    static void scan(Activity caller, ShadowActivity.IntentForResult request, String text) {
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request intent is copied with the scanned text added, so the capture screen sees
        // what it was asked for plus the text it should return.
        Intent scanner = new Intent(request.intent).putExtra(CaptureActivity.SCANNED_TEXT, text);
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        // The result goes back under the original request intent so the caller's request code
        // matches; empty text yields the failure toast.
        shadowOf(caller).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void scannedAddressOpensTheTransferFormWithIt() throws Exception {
        AppTest.newAccount();
        // With the camera and storage permissions granted, the scan entry starts the capture
        // screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        TabMainActivity main = (TabMainActivity) Start.launch();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.scanTv).performClick();
        scan(main, shadowOf(main).getNextStartedActivityForResult(), OUTSIDE);

        // The main screen hands a scanned address on to the transfer form through this intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class, opened).setup().get();
        assertEquals(OUTSIDE, ((EditText) transfer.findViewById(R.id.addressCet).findViewById(R.id.contentEt)).getText().toString());
    }

    @Test
    public void scanIconOfTheFormFillsTheAddressOrTellsItReadNothing() throws Exception {
        AppTest.newAccount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        TransferAccountActivity transfer = openTransfer();
        View scanIcon = transfer.findViewById(R.id.addressCet).findViewById(R.id.leftIv);
        scanIcon.performClick();
        scan(transfer, shadowOf(transfer).getNextStartedActivityForResult(), "");
        assertEquals(transfer.getString(R.string.analyse_qrcode_fail), ShadowToast.getTextOfLatestToast());

        scanIcon.performClick();
        scan(transfer, shadowOf(transfer).getNextStartedActivityForResult(), OUTSIDE);
        assertEquals(OUTSIDE, ((EditText) transfer.findViewById(R.id.addressCet).findViewById(R.id.contentEt)).getText().toString());
    }

    @Test
    public void payeePickedFromTheAddressBookFillsCoinAddressAndNote() throws Exception {
        AppTest.newAccount();
        // A contact entry with the outside address and a note is created on the server before the
        // form opens.
        AppTest.<AddressListDao>reply(callback -> new AddressBookProto().createContactAddress(
                new AddressBookProto.CreateContactAddressRequest(OUTSIDE, "2", "Exchange deposit"), callback));
        TransferAccountActivity transfer = openTransfer();
        View addressField = transfer.findViewById(R.id.addressCet);
        // The right icon of the address field opens the address book for a result.
        addressField.findViewById(R.id.rightIv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(transfer).getNextStartedActivityForResult();
        AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class, pick.intent).setup().get();
        // The wait ends once the list has drawn a row; the row is the parent of that text view.
        AppTest.waitUntil(() -> book.findViewById(R.id.contentTv) != null);
        ((View) book.findViewById(R.id.contentTv).getParent()).performClick();
        // Picking a row finishes the book with its result at once.
        assertTrue(book.isFinishing());
        shadowOf(transfer).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());

        assertEquals(OUTSIDE, ((EditText) addressField.findViewById(R.id.contentEt)).getText().toString());
        assertEquals("Exchange deposit", text(addressField, R.id.subTitleTv));
        // The pick fills the address and its note, and switches the coin selector to the entry's
        // coin, ETH here.
        assertEquals("ETH", text(transfer.findViewById(R.id.coinGsi), R.id.tv_setting_name));
    }

    @Test
    public void transferToTheHengJiuAccount() throws Exception {
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "1000");
        TransferAccountActivity form = openTransfer();
        // The HengJiu screen is opened for a result and starts on the form's current coin.
        form.findViewById(R.id.tv_transfer_to_hengjiu).performClick();
        HengJiuTransferActivity hengJiu = Robolectric.buildActivity(HengJiuTransferActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("SAC", text(hengJiu.findViewById(R.id.coinGsi), R.id.tv_setting_name));
        // an amount typed from its decimal point on
        type(hengJiu.findViewById(R.id.amountCet), ".");
        // Typing a lone decimal point first and then the amount must leave a valid 200.
        type(hengJiu.findViewById(R.id.amountCet), "200");
        hengJiu.findViewById(R.id.btn_next_step).performClick();

        // the transfer screen opens on its confirmation page, to the HengJiu account
        Intent opened = nextStarted(TransferAccountActivity.class);
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class, opened).setup().get();
        // It opens directly on its confirmation page, since the HengJiu screen already took the
        // amount.
        assertTrue(onConfirmPage(transfer));
        View page = confirmPage(transfer);
        assertEquals(transfer.getString(R.string.hengjiu), text(page, R.id.transferTokenTv).trim());
        confirm(transfer);
        // This transfer requires the SMS check before the password, as outside transfers do.
        passSmsCheck(transfer, payer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);
        AppTest.waitUntil(transfer::isFinishing);

        Intent detail = shadowOf(transfer).getNextStartedActivity();
        assertEquals(TradeHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        Map<String, Object> paid = AppTest.account(payer).records.get(0);
        assertEquals("HengJiu", paid.get("transferTypeEname"));
        assertEquals(paid.get("orderNo"), detail.getStringExtra("recdId"));
        // 1000 − 200 − 10 = 790, so this transfer carries the same fee of 10 SAC.
        assertEquals("790", balance(payer, "SAC"));
    }
}
