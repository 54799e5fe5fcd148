package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 25: the transaction history with its type filter, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryActivityTest {

    /** An outside address for BTC. */
    static final String OUTSIDE = "1" + "a".repeat(33);

    /**
     * Signs in an account that paid 0.1 BTC to another account of the wallet (whose phone this
     * returns), moved 0.05 BTC to its HengJiu account and sent 0.01 BTC out of the wallet.
     */
    static String accountWithRecords() {
        String payee = AppTest.newAccount();
        String phone = AppTest.newAccount();
        AppTest.verify(phone);
        AppTest.credit(phone, "BTC", "1");
        AppTest.transfer(payee, "BTC", "0.1");
        AppTest.toHengJiu("BTC", "0.05");
        AppTest.transfer(OUTSIDE, "BTC", "0.01");
        return payee;
    }

    /**
     * The Mine tab's history item opens the history; the type list it passes offers the filter
     * as the screen is created, before any reply of the server.
     */
    static TradeHistoryActivity openHistory() throws Exception {
        HomeFragment home = AppTest.launchHome();
        ((ViewGroup) home.getActivity().findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
        home.getActivity().findViewById(R.id.gsi_history).performClick();
        AppTest.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<TradeHistoryActivity> screen = Robolectric.buildActivity(TradeHistoryActivity.class, intent).create();
        assertEquals(screen.get().getString(R.string.all), filterButton(screen.get()).getText().toString());
        return screen.start().postCreate(null).resume().visible().get();
    }

    static RecyclerView rows(TradeHistoryActivity history) {
        return ((PullToRefreshRecycler) history.findViewById(R.id.pullRecycler)).recyclerView;
    }

    /** The type names of the rows shown. */
    static List<String> types(TradeHistoryActivity history) {
        List<String> types = new ArrayList<>();
        RecyclerView rows = rows(history);
        for (int i = 0; i < rows.getChildCount(); i++) {
            types.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_trade_name)).getText().toString());
        }
        return types;
    }

    private static TextView filterButton(TradeHistoryActivity history) {
        return history.findViewById(R.id.rightTv);
    }

    @Test
    public void listsTheRecordsAndFiltersThemByType() throws Exception {
        accountWithRecords();
        TradeHistoryActivity history = openHistory();
        AppTest.waitUntil(() -> types(history).size() == 3);
        assertEquals("-0.05 BTC", ((TextView) rows(history).getChildAt(1).findViewById(R.id.tv_rmb)).getText().toString());

        filterButton(history).performClick();
        AppTest.chooseType("HengJiu account");
        AppTest.waitUntil(() -> types(history).size() == 1);
        assertEquals("HengJiu account", types(history).get(0));
        assertEquals("HengJiu account", filterButton(history).getText().toString());

        filterButton(history).performClick();
        AppTest.chooseType("Transfer");
        AppTest.waitUntil(() -> types(history).size() == 2);
        assertEquals("Transfer", types(history).get(0));
        assertEquals("Transfer", types(history).get(1));
    }

    @Test
    public void openedWithoutTypesItAsksTheServerForThem() throws Exception {
        accountWithRecords();
        // as the message list and the transfer result open it
        TradeHistoryActivity history = Robolectric.buildActivity(TradeHistoryActivity.class).setup().get();
        AppTest.waitUntil(() -> history.getString(R.string.all).equals(filterButton(history).getText().toString()));
        AppTest.waitUntil(() -> types(history).size() == 3);
        filterButton(history).performClick();
        AppTest.chooseType("HengJiu account");
        AppTest.waitUntil(() -> types(history).size() == 1);
    }
}
