/*
 * Tests the quick exchange screen and its history. openExchange builds QuickExchangeActivity from
 * the intent TransferTest.tapHome returns for the home tab's entry, then waits for the coin and
 * balance fields to load. exchange types an amount, submits, waits for a new record on the
 * account, then steps the main looper through the screen's countdown. The tests credit 100 USDT
 * and check the rate, the fee-reduced amount received, local refusals and the day-filtered
 * history. row, pickDay and collect read list rows and drive the date picker dialog.
 */
package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belveria.wallet.activity.quickexchange.QuickExchangeActivity;
import com.belveria.wallet.activity.quickexchange.QuickExchangeListActivity;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 35 and 36: quick exchange of one coin for another, and its history. */
@RunWith(RobolectricTestRunner.class)
public class QuickExchangeTest {

    /**
     * Both the available amount and the target coin load asynchronously, so each must be non-empty
     * before a test reads them.
     */
    static QuickExchangeActivity openExchange() throws Exception {
        QuickExchangeActivity exchange = Robolectric.buildActivity(QuickExchangeActivity.class,
                TransferTest.tapHome(R.id.quickExhangeTv)).setup().get();
        // the first coin that can be exchanged, and the first it exchanges into, with the balance
        AppTest.waitUntil(() -> text(exchange, R.id.availableAmountTv).length() > 0
                && text(exchange, R.id.toExchangeCoinNameTv).length() > 0);
        return exchange;
    }

    /** Exchanges an amount and waits for the result the screen shows after its 10 s countdown. */
    static void exchange(QuickExchangeActivity exchange, String phone, String amount) throws Exception {
        ((EditText) exchange.findViewById(R.id.inputAmountEt)).setText(amount);
        // Counting the records before submitting lets the wait detect the one record this exchange
        // adds, whatever the account already held.
        int records = AppTest.account(phone).records.size();
        exchange.findViewById(R.id.submitBtn).performClick();
        // The loading view appears synchronously on the click, before any reply.
        assertTrue(exchange.findViewById(R.id.exchangeLoadingView).isShown());
        AppTest.waitUntil(() -> AppTest.account(phone).records.size() > records);
        // the countdown runs while the reply comes back
        for (int second = 0; second < 10; second++) {
            // Each pass sleeps 100 ms of real time so the reply can land in the background, then
            // advances the main looper's clock by one second. Ten passes cover the 10 s countdown.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void exchangesAtTheRateItShows() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        QuickExchangeActivity exchange = openExchange();
        assertEquals("USDT", text(exchange, R.id.exchangeCoinNameTv));
        assertEquals("100 USDT", text(exchange, R.id.availableAmountTv));
        assertEquals("SAC", text(exchange, R.id.toExchangeCoinNameTv));
        // The rate read here drives the preview below: 50 × 20 = 1000 SAC, less 0.3 % (3 SAC),
        // gives 997.
        assertEquals("1USDT ≈ 20SAC", text(exchange, R.id.rateTv));
        ((EditText) exchange.findViewById(R.id.inputAmountEt)).setText("50");
        // 50 less the 0.3 % fee, at 20 SAC each
        assertEquals("997", text(exchange, R.id.toExchangeNumTv));

        exchange(exchange, phone, "50");
        // After the countdown the completion view and status icon replace the loading view, and
        // the status text names both amounts.
        assertTrue(exchange.findViewById(R.id.exchangeCompleteView).isShown());
        assertTrue(exchange.findViewById(R.id.statusIv).isShown());
        assertEquals("Exchanged 50 USDT for 997 SAC", text(exchange, R.id.statusTv));
        // Both balances moved by the exchanged amounts: 100 − 50 = 50 USDT, and 997 SAC received.
        assertEquals("50", balance(phone, "USDT"));
        assertEquals("997", balance(phone, "SAC"));
        exchange.findViewById(R.id.completeBtn).performClick();
        // The complete button finishes the screen at once, so no wait is needed.
        assertTrue(exchange.isFinishing());
    }

    @Test
    public void amountsOutsideTheLimitsOrTheBalanceAreRefused() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        QuickExchangeActivity exchange = openExchange();
        EditText input = exchange.findViewById(R.id.inputAmountEt);
        View submit = exchange.findViewById(R.id.submitBtn);
        // Three local checks run in order: empty input, an amount below the minimum of 10, and 150
        // above the 100 balance. Each shows its toast immediately.
        submit.performClick();
        assertEquals(exchange.getString(R.string.input_not_null), ShadowToast.getTextOfLatestToast());
        input.setText("5");
        submit.performClick();
        assertEquals(exchange.getString(R.string.no_litter_than) + "10", ShadowToast.getTextOfLatestToast());
        input.setText("150");
        submit.performClick();
        assertEquals(exchange.getString(R.string.no_sufficient_more), ShadowToast.getTextOfLatestToast());
        // No request went out, so the loading view never showed and the balance is still 100.
        assertFalse(exchange.findViewById(R.id.exchangeLoadingView).isShown());
        assertEquals("100", balance(phone, "USDT"));
    }

    @Test
    public void historyListsTheExchangesOfThePickedDay() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        QuickExchangeActivity exchange = openExchange();
        exchange(exchange, phone, "50");
        // The right icon starts the history screen; its intent is taken from the exchange screen's
        // started list and built with Robolectric.
        exchange.findViewById(R.id.rightIv).performClick();
        QuickExchangeListActivity history = Robolectric.buildActivity(QuickExchangeListActivity.class,
                shadowOf(exchange).getNextStartedActivity()).setup().get();
        RecyclerView list = ((PullToRefreshRecycler) history.findViewById(R.id.pullRecycler)).recyclerView;
        // The one exchange made above must be the only row.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("USDT " + history.getString(R.string.exchange) + " SAC", text(row, R.id.exchangeTitleTv));
        assertEquals("50", text(row, R.id.fromCoinAmountTv));
        assertEquals("997", text(row, R.id.toCoinAmountTv));
        assertEquals("1 USDT=20 SAC", text(row, R.id.rateTextTv));

        // the day of the exchange (the stand-in's clock may run ahead of the device's) holds it; a
        // year earlier holds none
        String day = String.valueOf(AppTest.account(phone).records.get(0).get("createTime")).substring(0, 10);
        // The first ten characters of the record's createTime give the yyyy-MM-dd form pickDay
        // splits on "-", and the picked day is then echoed in rightTv.
        pickDay(history, day);
        assertEquals(day, text(history, R.id.rightTv));
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // One is taken off the year and the "-MM-dd" tail is kept, giving the same day a year
        // earlier.
        pickDay(history, (Integer.parseInt(day.substring(0, 4)) - 1) + day.substring(4));
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Creates a holder for the position's view type and binds it by hand, so a row can be read
     * without the RecyclerView laying it out.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the day picker of the history, turns its wheels to a day (yyyy-MM-dd) and confirms. */
    static void pickDay(QuickExchangeListActivity history, String day) {
        // Clicking the date label shows the picker dialog that the search below looks for.
        history.findViewById(R.id.rightTv).performClick();
        List<View> views = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and owned by this history screen are searched, so pickers
            // dismissed earlier or opened by other screens are skipped.
            if (dialog.isShowing() && TransferTest.owner(dialog) == history) {
                collect(dialog.getWindow().getDecorView(), views);
            }
        }
        String[] fields = day.split("-");
        // wheel counts the pickers already set. Pickers found after the three fields are left
        // alone, and collect's depth-first order is what maps them to year, month and day.
        int wheel = 0;
        for (View view : views) {
            // year, month and day, in that order
            if (view instanceof NumberPicker && wheel < fields.length) {
                ((NumberPicker) view).setValue(Integer.parseInt(fields[wheel++]));
            }
        }
        for (View view : views) {
            // Every view whose text equals the confirm string is clicked, which closes the picker
            // with the chosen day.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(history.getString(R.string.confirm))) {
                view.performClick();
            }
        }
    }

    /**
     * Adds each view before its children, depth first, so the list follows the layout order that
     * pickDay relies on.
     */
    static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
