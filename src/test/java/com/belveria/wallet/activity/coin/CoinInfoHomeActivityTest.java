/*
 * Covers the single-coin page reached by tapping a coin's row on the home tab: the header balance
 * and its RMB value, the records tab, the profit tab and the transfer buttons. openCoin launches
 * home, waits for the coin's row and taps it, and list finds a tab fragment's RecyclerView by the
 * fragment's class. Each test first sets up balances, transfers or purchases on the server, then
 * reads what the page shows.
 */
package com.belveria.wallet.activity.coin;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeFragmentTest;
import com.belveria.wallet.fragment.coindetail.CoinDetailFragment;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.StandIn;

/** Job 23: one coin's page, with its records and its profits, opened from its row on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class CoinInfoHomeActivityTest {

    /** Opens the home tab and taps the coin's row. */
    private static CoinInfoHomeActivity openCoin(String coin) throws Exception {
        // The row appears only after the home list has loaded its balances, hence the wait before
        // the tap.
        HomeFragment home = AppTest.launchHome();
        AppTest.waitUntil(() -> HomeFragmentTest.row(home, coin) != null);
        HomeFragmentTest.row(home, coin).performClick();
        return AppTest.startNext(CoinInfoHomeActivity.class);
    }

    /** The list of a page of the coin's tabs. */
    private static RecyclerView list(CoinInfoHomeActivity page, Class<? extends Fragment> tab) {
        // Searches the page's attached fragments, so the tab's fragment must already exist; the
        // profit test switches the pager before calling this.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((PullToRefreshRecycler) fragment.getView().findViewById(R.id.pullRecycler)).recyclerView;
            }
        }
        // Thrown when no fragment of the given class is attached.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void showsTheCoinWithItsRecordsAndLeadsToTransfers() throws Exception {
        // The second newAccount is the one signed in for the rest of the test; the first only
        // receives the transfer.
        String payee = AppTest.newAccount();
        String phone = AppTest.newAccount();
        AppTest.verify(phone);
        AppTest.credit(phone, "BTC", "1");
        // Sending 0.1 of the 1 BTC leaves 0.9 and one record, the first in the account's list.
        AppTest.transfer(payee, "BTC", "0.1");
        Map<String, Object> record = AppTest.account(phone).records.get(0);

        CoinInfoHomeActivity page = openCoin("BTC");
        // The address text appears once the page has loaded, and it must equal the record's
        // sending address.
        AppTest.waitUntil(() -> text(page, R.id.coinAddressTv).equals(record.get("fromCoinAddr")));
        assertEquals("BTC", text(page, R.id.coinNameTitleTv));
        assertEquals("0.9", text(page, R.id.coinAmountTv));
        // 0.9 BTC at 60000 USD, in RMB (7.20 a dollar)
        assertEquals("\u2248 " + page.getString(R.string.COIN_UNIT) + "388800", text(page, R.id.coinUnitTv));

        // The records tab is the pager's first page.
        RecyclerView records = list(page, CoinDetailFragment.class);
        AppTest.waitUntil(() -> records.getChildCount() == 1);
        // The amount text ends in a space, so the expected string keeps it; an outgoing amount
        // carries a minus sign.
        assertEquals("-0.1 ", ((TextView) records.getChildAt(0).findViewById(R.id.amountTv)).getText().toString());
        records.getChildAt(0).performClick();
        // Tapping a record opens its detail screen with the record's recdId.
        assertEquals(record.get("recdId"), AppTest.nextIntent(TradeHistoryDetailActivity.class).getStringExtra("recdId"));

        // Both buttons pass the coin on as coin_name.
        page.findViewById(R.id.transferOutBtn).performClick();
        assertEquals("BTC", AppTest.nextIntent(TransferAccountActivity.class).getStringExtra("coin_name"));
        page.findViewById(R.id.transferInBtn).performClick();
        assertEquals("BTC", AppTest.nextIntent(ReceiptMoneyActivity.class).getStringExtra("coin_name"));
    }

    @Test
    public void theProfitTabListsTheCoinsFinanceProfitsAndTheirTotal() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        // Buys 50 of the 100 USDT of product "20101" through the same proto call the app uses.
        AppTest.<BaseDao>reply(callback -> new IntervalProto().requestBuyPro(new IntervalProto.BuyProRequest("20101", "50"), callback));
        // one day of the flexible product's 0.02 % a day on 50 USDT
        StandIn.advanceClock(25L * 3600 * 1000);

        CoinInfoHomeActivity page = openCoin("USDT");
        ((ViewPager) page.findViewById(R.id.homeVp)).setCurrentItem(1);
        RecyclerView profits = list(page, CoinProfitListFragment.class);
        // 25 hours hold one whole day, so one profit row: 50 × 0.0002 = 0.01 USDT.
        AppTest.waitUntil(() -> profits.getChildCount() == 1);
        assertEquals("+0.01 ", ((TextView) profits.getChildAt(0).findViewById(R.id.profitNumTv)).getText().toString());
        assertEquals("USDT flexible", ((TextView) profits.getChildAt(0).findViewById(R.id.typeTv)).getText().toString());
        assertTrue(page.findViewById(R.id.totalProfitTv).isShown());
        // The label is followed by a full-width colon; one profit of 0.01 gives a total of 0.01
        // USDT.
        assertEquals(page.getString(R.string.total_profit) + "：0.01 USDT", text(page, R.id.totalProfitTv));
    }

    @Test
    public void theHeaderShowsTheBalanceTheServerHasNow() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "BTC", "1");
        HomeFragment home = AppTest.launchHome();
        // The home row shows 1 before the extra credit, so the home list holds the older balance.
        AppTest.waitUntil(() -> "1".equals(text(HomeFragmentTest.row(home, "BTC"), R.id.tv_account)));
        // the balance moves after the home list was loaded
        AppTest.credit(phone, "BTC", "0.5");
        HomeFragmentTest.row(home, "BTC").performClick();
        CoinInfoHomeActivity page = AppTest.startNext(CoinInfoHomeActivity.class);
        // The page shows 1.5 rather than the row's 1, and the header follows it: 1.5 × 60000 ×
        // 7.20 = 648000.
        AppTest.waitUntil(() -> "1.5".equals(text(page, R.id.coinAmountTv)));
        assertEquals("\u2248 " + page.getString(R.string.COIN_UNIT) + "648000", text(page, R.id.coinUnitTv));
    }
}
