package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belveria.wallet.activity.ValidatePhoneMsgActivity;
import com.belveria.wallet.activity.address.AddAddressActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.shizhefei.view.viewpager.SViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;

import stubs.server.StandIn;

/** Job 27: transfer coin to another user or address, with the gates it passes through. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** Launches the app signed in, taps a home-tab entry and returns the intent that it sends. */
    static Intent tapHome(int viewId) throws Exception {
        TabMainActivity main = (TabMainActivity) Start.launch();
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        home.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static TransferAccountActivity openTransfer() throws Exception {
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class,
                tapHome(R.id.transferTv)).setup().get();
        // the coin list of the stand-in replaces the cached one
        AppTest.waitUntil(() -> text(transfer, R.id.tv_available_balance).length() > 0
                && transfer.findViewById(R.id.coinGsi).findViewById(R.id.tv_setting_name) != null
                && text(transfer.findViewById(R.id.coinGsi), R.id.tv_setting_name).equals("SAC"));
        return transfer;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.contentEt)).setText(text);
    }

    /** Fills the form and taps "next"; waits for the in/out-of-wallet check of the address. */
    static void fillForm(TransferAccountActivity transfer, String to, String amount) {
        type(transfer.findViewById(R.id.addressCet), to);
        type(transfer.findViewById(R.id.amountCet), amount);
        AppTest.waitUntil(() -> transfer.transferDao.isCoinAddrInWallet
                || transfer.findViewById(R.id.leastTransferOutAmountLl).getVisibility() == View.VISIBLE);
        transfer.findViewById(R.id.btn_next_step).performClick();
    }

    static boolean onConfirmPage(TransferAccountActivity transfer) {
        return ((SViewPager) transfer.findViewById(R.id.vp_transfer_account)).getCurrentItem() == 1;
    }

    /** Taps "confirm" on the confirmation page and returns the dialog it shows. */
    static Dialog confirm(TransferAccountActivity transfer) {
        View page = transfer.getSupportFragmentManager().getFragments().get(1).getView();
        page.findViewById(R.id.btn_confirm_transfer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static Dialog nextDialog(Dialog after) {
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String balance(String phone, String coin) {
        return AppTest.account(phone).balance(coin).stripTrailingZeros().toPlainString();
    }

    @Test
    public void transfersToAnotherUserWhoGetsTheCoins() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "100");
        TransferAccountActivity transfer = openTransfer();
        assertEquals("100", text(transfer, R.id.tv_available_balance));

        fillForm(transfer, payee, "30");
        AppTest.waitUntil(() -> onConfirmPage(transfer));
        View page = transfer.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("30 SAC", text(page, R.id.transferAmountTv));
        assertEquals(payee, text(page, R.id.transferOutAccountTv));
        Dialog password = confirm(transfer);
        ((EditText) password.findViewById(R.id.psi_password)).setText(AppTest.PAY_PWD);

        // done: the payee is not in the address book yet, so the app offers to add it
        Dialog save = nextDialog(password);
        assertEquals(transfer.getString(R.string.add_phone_book), text(save.getWindow().getDecorView(), R.id.tv_title_content));
        save.findViewById(R.id.bt_permision_ok).performClick();
        Intent add = shadowOf(transfer).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("SAC", add.getStringExtra("coin_name"));
        assertTrue(transfer.isFinishing());

        assertEquals("70", balance(payer, "SAC"));
        assertEquals("30", balance(payee, "SAC"));
        Map<String, Object> paid = AppTest.account(payer).records.get(0);
        Map<String, Object> received = AppTest.account(payee).records.get(0);
        assertEquals("pay", paid.get("transferType"));
        assertEquals("receive", received.get("transferType"));
        assertEquals(paid.get("toCoinAddr"), add.getStringExtra("COIN_ADDRESS"));
        assertEquals(paid.get("orderNo"), received.get("orderNo"));
    }
}
