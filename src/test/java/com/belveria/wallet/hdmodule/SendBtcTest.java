/*
 * Sends BTC from an HD wallet through the send form, the confirm screen and the password dialog,
 * then checks what arrived on the network. Amounts are compared with a fee of 7910 satoshi for one
 * input at 35 sat/b, so the numbers in the assertions follow from that figure. Funds are put in
 * place with HdWallets.fund. Unspent outputs are read back through HdWallets.get on
 * blockchain.info's unspent query. The second test walks the form's refusals in order: the
 * sender's own address, a broken address, too small a balance, and a wrong password.
 */
package com.belveria.wallet.hdmodule;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.HDBtcCoinDetailActivity;
import com.belveria.wallet.hdmodule.activity.btc.HDTradeHistoryDetailActivity;
import com.belveria.wallet.hdmodule.activity.btc.TransferBtcActivity;
import com.belveria.wallet.hdmodule.activity.btc.TransferBtcConfirmActivity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.params.MainNetParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 55: BTC sent from the HD wallet, signed on the phone and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SendBtcTest {

    @Before
    public void setUp() {
        // Starts each test with no wallets and no stored preferences.
        HdWallets.freshStart();
    }

    /** The send form once it has the wallet's unspent outputs. */
    private static TransferBtcActivity sendForm(Intent intent) {
        // Builds the send form from intent and runs it through its lifecycle.
        TransferBtcActivity form = Robolectric.buildActivity(TransferBtcActivity.class, intent).setup().get();
        // The form loads the wallet's unspent outputs behind loadingDialog2. The form is ready
        // once that dialog was never made or is no longer showing.
        AppTest.waitUntil(() -> form.loadingDialog2 == null || !form.loadingDialog2.isShowing());
        return form;
    }

    @Test
    public void sendsSignedCoinsAndTheListShowsThem() throws Exception {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Spending", true);
        HdWallets.fund(wallet.getAddress(), 150_000);
        String to = new ECKey().toAddress(MainNetParams.get()).toBase58();
        // 150000 satoshi is shown as "0.0015" on the wallet's coin row.
        HDBtcCoinDetailActivity coin = BtcTransactionsTest.openCoinRow(HdWalletTabTest.openHdTab(), wallet, "0.0015");

        coin.findViewById(R.id.transferOutBtn).performClick();
        // The coin screen starts the form for a result, so the intent is taken from that pending
        // start and the form is built from it.
        TransferBtcActivity form = sendForm(shadowOf(coin).peekNextStartedActivityForResult().intent);
        HdWallets.fillSendForm(form, to, "0.0005");
        TransferBtcConfirmActivity confirm = AppTest.next(form, TransferBtcConfirmActivity.class);
        // one input at 35 sat/b: (148 + 2 * 34 + 10) * 35 satoshi
        assertEquals("0.0000791 BTC", text(confirm, R.id.feeTv));
        confirm.findViewById(R.id.submitBtn).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        AppTest.waitUntil(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.hd_tx_broadcast_ok), HdWallets.toast());
        // The recipient holds one output of 50000 satoshi (0.0005 BTC).
        assertTrue(HdWallets.get("https://blockchain.info/unspent?active=" + to).contains("\"value\":50000,"));
        // The change is 150000 - 50000 - 7910 = 92090 satoshi, back at the wallet's own address.
        assertTrue(HdWallets.get("https://blockchain.info/unspent?active=" + wallet.getAddress()).contains("\"value\":92090,"));

        // back on the transactions, the spend is the newest row
        HdWallets.returnResult(confirm, form);
        // The form closes once the confirm screen's result reaches it.
        assertTrue(form.isFinishing());
        HdWallets.returnResult(form, coin);
        // Waits for the coin screen's list to reload to three rows after the form's result comes
        // back. Row 1 then holds the spend.
        AppTest.waitUntil(() -> HdWallets.rows(coin).size() == 3);
        List<View> rows = HdWallets.rows(coin);
        assertEquals("-0.0005", ((TextView) rows.get(1).findViewById(R.id.amountTv)).getText().toString());
        rows.get(1).performClick();
        HDTradeHistoryDetailActivity detail = AppTest.next(coin, HDTradeHistoryDetailActivity.class);
        AppTest.waitUntil(() -> detail.findViewById(R.id.statusIv).getVisibility() == View.VISIBLE);
        // Only the first 28 characters of the recipient's address are checked against the receive
        // field.
        assertTrue(text(detail, R.id.receiveTv).contains(to.substring(0, 28)));
        // The detail screen shows the same fee, without the unit.
        assertEquals("0.0000791", text(detail, R.id.feeTv));
    }

    @Test
    public void refusesWhatItCannotSend() throws Exception {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Small", false);
        HdWallets.fund(wallet.getAddress(), 20_000);
        TransferBtcActivity form = sendForm(new Intent(HdWallets.app(), TransferBtcActivity.class)
                .putExtra("coin_name", "BTC").putExtra("wallet_address", wallet.getAddress()).putExtra("coin_amount", "0.0002"));
        String to = new ECKey().toAddress(MainNetParams.get()).toBase58();

        // The sender's own address is refused as the receiver.
        HdWallets.fillSendForm(form, wallet.getAddress(), "0.0001");
        assertEquals(form.getString(R.string.hd_receive_address_can_not_be_send_address), HdWallets.toast());
        // Changes only the last character (to 'b' if it is 'a', to 'a' otherwise), so the address
        // always differs and fails its format check.
        HdWallets.fillSendForm(form, to.substring(0, to.length() - 1) + (to.endsWith("a") ? "b" : "a"), "0.0001");
        assertEquals(form.getString(R.string.hd_receive_address_format_err), HdWallets.toast());
        // 20000 satoshi don't pay 15000 and a fee of 7910
        HdWallets.fillSendForm(form, to, "0.00015");
        assertEquals(form.getString(R.string.not_sufficient_funds), HdWallets.toast());
        // None of the three refusals started the confirm screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        // 10000 + 7910 = 17910 satoshi fits within 20000, so the form goes on to confirm.
        HdWallets.fillSendForm(form, to, "0.0001");
        TransferBtcConfirmActivity confirm = AppTest.next(form, TransferBtcConfirmActivity.class);
        confirm.findViewById(R.id.submitBtn).performClick();
        HdWallets.enterPassword("Wrong1234");
        assertEquals(confirm.getString(R.string.hd_err_pass), HdWallets.toast());
        assertFalse(confirm.isFinishing());
        // The wrong password broadcasts nothing: the recipient has no unspent output.
        assertFalse(HdWallets.get("https://blockchain.info/unspent?active=" + to).contains("value"));
    }
}
