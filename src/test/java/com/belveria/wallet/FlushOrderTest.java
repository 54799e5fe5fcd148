/*
 * Exercises the flush-order margin account screen. open credits 1000 USDT and waits for the screen
 * to load. transferIn opens the transfer screen and submits one of its four preset amounts. After
 * a transfer, each test hands RESULT_OK back to the account by hand, and only then does the
 * account show the new margin. The first test walks a whole cycle: margin in, brushing, hourly
 * orders, profit withdrawal, stop and margin return. The others check that refreshing the order
 * list adds no duplicate rows, that an amount above the balance offers a deposit instead, and that
 * the margin cannot be returned while brushing.
 */
package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static com.belveria.wallet.ContractFinanceTest.later;
import static com.belveria.wallet.ContractFinanceTest.row;
import static com.belveria.wallet.ContractFinanceTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.finance.flushorder.FlushOrderTransferActivity;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 45: the flush-order (order brushing) margin account. */
@RunWith(RobolectricTestRunner.class)
public class FlushOrderTest {

    /** SAC brushed with a USDT margin, as a page opens it. */
    static final String ACCOUNT = "{\"page\":\"com.belveria.wallet.activity.finance.flushorder.FlushOrderCoinActivity\","
            + "\"pay_coin_id\":\"3\",\"coin_id\":\"4\",\"coin_name\":\"SAC\"}";

    @After
    public void tearDown() {
        // Same end step as the other finance tests, run after each test.
        ContractFinanceTest.end();
    }

    /** Opens the margin account with 1000 USDT in the balance; returns it once loaded. */
    static Activity open(String phone) throws Exception {
        AppTest.credit(phone, "USDT", "1000");
        Activity account = AppTest.openPage(ACCOUNT);
        // Waits for the balance line to show the credited amount, so later steps read a loaded
        // screen.
        waitUntil(() -> text(account, R.id.balanceTv).equals("1000 USDT"));
        return account;
    }

    /** Moves a margin in on the transfer screen, choosing the amount at that position. */
    static Activity transferIn(Activity account, int choice) throws Exception {
        account.findViewById(R.id.transferTv).performClick();
        Activity transfer = AppTest.started();
        assertTrue(transfer instanceof FlushOrderTransferActivity);
        GridView amounts = transfer.findViewById(R.id.gridView);
        // The preset amounts load asynchronously, so clicking before the grid holds all four would
        // hit an empty adapter. The tests' balances show that position 0 moves 100, position 1
        // moves 500 and position 3 moves 5000.
        waitUntil(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 4);
        amounts.getAdapter().getView(choice, null, amounts).findViewById(R.id.selectBtn).performClick();
        // The outcome is left to the caller: the screen finishes on success, or stays open with a
        // dialog when the amount is refused.
        transfer.findViewById(R.id.submitBtn).performClick();
        return transfer;
    }

    @Test
    public void aMarginBrushesOrdersWhoseProfitIsWithdrawn() throws Exception {
        String phone = AppTest.newAccount();
        Activity account = open(phone);
        assertEquals("0 USDT", text(account, R.id.guaranteeTv));
        // No margin yet, and the leverage shown is 3.
        assertEquals("3", text(account, R.id.leverTv));

        Activity transfer = transferIn(account, 1);
        waitUntil(transfer::isFinishing);
        // 1000 − 500 leaves 500 in the balance.
        assertEquals("500", balance(phone, "USDT"));
        // Robolectric does not return the finished transfer's result by itself. The account's
        // started-for-result intent is given RESULT_OK here, and only after that does the margin
        // line update.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(account, R.id.guaranteeTv).equals("500 USDT"));

        account.findViewById(R.id.startFlushBtn).performClick();
        // 500 USDT at level 3 brush 1500 USDT worth of SAC (0.05 USD) an order
        waitUntil(() -> text(account, R.id.flushTv).equals("30000 SAC"));
        assertTrue(account.findViewById(R.id.exitFlushBtn).isShown());

        // an order completes every hour and earns 0.01 %
        later(2 * 60 * 60 * 1000L + 1000);
        // pulled down: the screen is its swipe layout's listener
        ((SwipeRefreshLayout.OnRefreshListener) account).onRefresh();
        // Two hours plus one second passes the second hourly order. Each order earns 30000 × 0.01
        // % = 3 SAC, so the profit is 6 SAC from two orders.
        waitUntil(() -> text(account, R.id.profitTv).equals("6 SAC"));
        waitUntil(() -> text(account, R.id.alreadyFlushNumTv).equals("2"));
        View order = row(rows(account), 0);
        assertEquals("30000", text(order, R.id.amountTv));

        // Withdrawing moves the 6 SAC profit into the SAC balance and resets the profit line to 0.
        account.findViewById(R.id.withdrawTv).performClick();
        waitUntil(() -> text(account, R.id.profitTv).equals("0 SAC"));
        assertEquals("6", balance(phone, "SAC"));

        // stopped, the margin goes back
        account.findViewById(R.id.exitFlushBtn).performClick();
        waitUntil(() -> account.findViewById(R.id.startFlushBtn).isShown());
        // Brushing has stopped, so the margin comes back: 500 + 500 = 1000 USDT.
        account.findViewById(R.id.rebackGuaranteeAmountBtn).performClick();
        waitUntil(() -> text(account, R.id.guaranteeTv).equals("0 USDT"));
        assertEquals("1000", balance(phone, "USDT"));

        // the margin's moves, newest first, in the transfer screen's records
        account.findViewById(R.id.transferTv).performClick();
        AppTest.started().findViewById(R.id.rightTv).performClick();
        RecyclerView moves = rows(AppTest.started());
        // One move in and one move out; the move out, being newer, is row 0.
        waitUntil(() -> moves.getAdapter().getItemCount() == 2);
        assertEquals("Margin out", text(row(moves, 0), R.id.typeTv));
        assertEquals("500", text(row(moves, 1), R.id.amountTv));
    }

    @Test
    public void theOrderListPulledDownShowsEachOrderOnce() throws Exception {
        String phone = AppTest.newAccount();
        Activity account = open(phone);
        Activity transfer = transferIn(account, 1);
        waitUntil(transfer::isFinishing);
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(account, R.id.guaranteeTv).equals("500 USDT"));
        account.findViewById(R.id.startFlushBtn).performClick();
        waitUntil(() -> text(account, R.id.flushTv).equals("30000 SAC"));
        later(2 * 60 * 60 * 1000L + 1000);
        ((SwipeRefreshLayout.OnRefreshListener) account).onRefresh();
        waitUntil(() -> text(account, R.id.alreadyFlushNumTv).equals("2"));
        RecyclerView orders = rows(account);
        // Row count after the screen's refresh, compared below with the count after the list's own
        // pull-down.
        int shown = orders.getAdapter().getItemCount();

        // the order list itself pulled down
        PullToRefreshRecycler pull = account.findViewById(R.id.pullRecycler);
        pull.setRefreshing();
        // Waits for the pull refresh to end. The count must stay the same, so a refresh may not
        // add the same orders again.
        waitUntil(() -> !pull.mSwipeRefreshLayout.isRefreshing());
        assertEquals(shown, orders.getAdapter().getItemCount());
    }

    @Test
    public void aMarginBeyondTheBalanceOffersADepositAndABrushingMarginStays() throws Exception {
        String phone = AppTest.newAccount();
        Activity account = open(phone);
        // 5000 USDT are more than the balance: no transfer, a deposit is offered
        Activity transfer = transferIn(account, 3);
        // 5000 is more than the 1000 balance. No transfer happens, and a dialog offers the deposit
        // screen instead.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.bt_permision_ok).performClick();
        assertTrue(AppTest.started() instanceof ReceiptMoneyActivity);
        assertFalse(transfer.isFinishing());
        assertEquals("1000", balance(phone, "USDT"));

        // while brushing, the server keeps the margin
        transfer.finish();
        // A new transfer screen moves 100 in after the refused one is closed.
        transfer = transferIn(account, 0);
        waitUntil(transfer::isFinishing);
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(account, R.id.guaranteeTv).equals("100 USDT"));
        account.findViewById(R.id.startFlushBtn).performClick();
        waitUntil(() -> account.findViewById(R.id.exitFlushBtn).isShown());
        // While brushing, returning the margin is refused with a toast.
        account.findViewById(R.id.rebackGuaranteeAmountBtn).performClick();
        waitUntil(() -> "Please stop brushing first".equals(ShadowToast.getTextOfLatestToast()));
        // The 100 margin stays with the server, so the balance is 1000 − 100 = 900.
        assertEquals("900", balance(phone, "USDT"));
    }
}
