/*
 * Robolectric tests of the screen that shows one transaction. Two tests open the history through
 * TradeHistoryActivityTest's helpers, tap a row with openRecord and wait for the detail fields to
 * load before checking them. One covers a transfer to another wallet user and its transfer-again
 * button, and one covers a transfer leaving the wallet, whose hash opens the browser screen. The
 * third starts the screen directly with a record id, as a push message would, and expects the
 * server's "not found" toast.
 */
package com.belveria.wallet.activity;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 26: one transaction, opened from the history. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryDetailActivityTest {

    /** Opens the history from the Mine tab and taps its row of that index. */
    private static TradeHistoryDetailActivity openRecord(int row) throws Exception {
        TradeHistoryActivity history = TradeHistoryActivityTest.openHistory();
        // Waits until the history has three entries, so that rows 0 and 2, the ones the tests tap,
        // exist before the click.
        AppTest.waitUntil(() -> TradeHistoryActivityTest.types(history).size() == 3);
        TradeHistoryActivityTest.rows(history).getChildAt(row).performClick();
        // Returns the detail screen that the row's click started, so the tests work on a running
        // activity rather than on its intent.
        return AppTest.startNext(TradeHistoryDetailActivity.class);
    }

    @Test
    public void showsATransferToAnotherUserAndTransfersAgain() throws Exception {
        String payee = TradeHistoryActivityTest.accountWithRecords();
        // The payee's first record is the transfer it received; its status text and receiving
        // address are what the detail screen must show.
        Map<String, Object> received = AppTest.account(payee).records.get(0);
        TradeHistoryDetailActivity detail = openRecord(2);
        // The amount appearing marks the record as loaded; the fields below are read only after
        // it, because the screen fills in its views once the reply arrives.
        AppTest.waitUntil(() -> "-0.1".equals(text(detail, R.id.tradeNumTv)));
        assertEquals("BTC", text(detail, R.id.coinNameTv));
        assertEquals(received.get("recdStatusStr"), text(detail, R.id.statusTv));
        assertEquals("Transfer", text(detail, R.id.typeTv));
        assertEquals("0.9 BTC", text(detail, R.id.coinAmountTv));
        String to = (String) received.get("toCoinAddr");
        // The receiving address is split at 28 characters: the first line holds characters 0 to
        // 27, and the second line holds the rest followed by the payee's account in parentheses.
        assertEquals(to.substring(0, 28), text(detail, R.id.receiveTv));
        assertEquals(to.substring(28) + " (" + payee + ")", text(detail, R.id.receive2Tv));
        assertFalse("a transfer inside the wallet has no transaction hash", detail.findViewById(R.id.hashLl).isShown());

        TextView again = detail.findViewById(R.id.submitBtn);
        assertEquals(detail.getString(R.string.transfer_again), again.getText().toString());
        again.performClick();
        Intent transfer = AppTest.nextIntent(TransferAccountActivity.class);
        assertEquals(to, transfer.getStringExtra("COIN_ADDRESS"));
        assertEquals("BTC", transfer.getStringExtra("coin_name"));
        // "Transfer again" passes the same address and coin to the transfer screen and closes the
        // detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTransferOutOfTheWalletShowsItsHashAndOpensTheExplorer() throws Exception {
        TradeHistoryActivityTest.accountWithRecords();
        // Row 0 is the transfer that left the wallet, the one with an amount of -0.01.
        TradeHistoryDetailActivity detail = openRecord(0);
        AppTest.waitUntil(() -> "-0.01".equals(text(detail, R.id.tradeNumTv)));
        String hash = text(detail, R.id.hashNumTv);
        // The hash must be 0x followed by 64 lowercase hex digits; the hash is also the assert
        // message, so a failure prints it.
        assertTrue(hash, hash.matches("0x[0-9a-f]{64}"));
        detail.findViewById(R.id.detailTv).performClick();
        // The explorer link must end with the BTC transaction path followed by that same hash.
        assertTrue(AppTest.nextIntent(BrowserActivity.class).getStringExtra("url").endsWith("/btc/tx/" + hash));
    }

    @Test
    public void aRecordTheServerDoesNotHaveIsReported() throws Exception {
        // The test uses a fresh account, for which it expects the server to hold no record with id
        // 1.
        AppTest.newAccount();
        // as a push message about a record opens it
        Robolectric.buildActivity(TradeHistoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeHistoryDetailActivity.class).putExtra("recdId", "1")).setup();
        // The lookup answers asynchronously, and no toast exists until it does, so the test waits
        // for the first toast before reading it.
        AppTest.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such record", ShadowToast.getTextOfLatestToast());
    }
}
