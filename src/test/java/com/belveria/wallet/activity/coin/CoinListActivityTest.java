/*
 * Covers the coin list opened from the home tab's add button, where each coin has a follow switch
 * and the list has a search box. openCoinList signs in with BTC credited, keeps the home fragment
 * in a field, opens the list and waits for its seven coins; the helpers then read names and
 * switches from the rows on screen, and follow flags from the coin list cached on the device. The
 * h1000dp qualifier gives a tall screen, so all seven rows can be laid out as RecyclerView
 * children, which names and followSwitch need.
 */
package com.belveria.wallet.activity.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeFragmentTest;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

/** Job 22: choosing the coins to follow on the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CoinListActivityTest {

    /**
     * Set by openCoinList and read by homeRow, so homeRow works only once the list has been
     * opened.
     */
    private HomeFragment home;

    /** Signs in, opens the home tab and from there the coin list, once its coins are loaded from the server. */
    private CoinListActivity openCoinList() throws Exception {
        // A BTC balance puts BTC on the home tab, which the wait below relies on.
        AppTest.credit(AppTest.newAccount(), "BTC", "0.5");
        home = AppTest.launchHome();
        AppTest.waitUntil(() -> homeRow("BTC") != null);
        home.getView().findViewById(R.id.addFavoriteTv).performClick();
        CoinListActivity coins = AppTest.startNext(CoinListActivity.class);
        PullToRefreshRecycler list = coins.findViewById(R.id.pullRecycler);
        // Seven rows and a finished refresh mean the server's coin list is loaded and the switches
        // reflect it.
        AppTest.waitUntil(() -> names(coins).size() == 7 && !list.mSwipeRefreshLayout.isRefreshing());
        return coins;
    }

    private View homeRow(String coin) {
        return HomeFragmentTest.row(home, coin);
    }

    private static RecyclerView rows(CoinListActivity coins) {
        return ((PullToRefreshRecycler) coins.findViewById(R.id.pullRecycler)).recyclerView;
    }

    /** The coin names the list shows. */
    private static List<String> names(CoinListActivity coins) {
        List<String> names = new ArrayList<>();
        RecyclerView rows = rows(coins);
        // Only rows attached to the RecyclerView are read, so the count is the number laid out,
        // not the adapter's size.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.coinNameTv)).getText().toString());
        }
        return names;
    }

    private static ImageView followSwitch(CoinListActivity coins, String coin) {
        RecyclerView rows = rows(coins);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (coin.equals(((TextView) row.findViewById(R.id.coinNameTv)).getText().toString())) {
                return row.findViewById(R.id.switchIv);
            }
        }
        // Null when no laid-out row shows the coin.
        return null;
    }

    private static boolean on(ImageView followSwitch) {
        // The switch counts as on only when its drawable was created from icon_switch_open; any
        // other image counts as off.
        return shadowOf(followSwitch.getDrawable()).getCreatedFromResId() == R.mipmap.icon_switch_open;
    }

    /** Whether the coin list kept on the device marks the coin as followed. */
    private static boolean follows(String coin) {
        // Reads the coins cached on the device through LitePalHelper, not the rows on screen.
        for (SimpleCoinInfo info : LitePalHelper.getSimpleCoinInfos()) {
            if (info.coin.equals(coin)) {
                return info.followStatus;
            }
        }
        // A coin missing from the cache fails the test rather than counting as unfollowed.
        throw new AssertionError("no " + coin + " kept");
    }

    @Test
    public void aCoinNoLongerFollowedLeavesTheHomeList() throws Exception {
        CoinListActivity coins = openCoinList();
        ImageView btc = followSwitch(coins, "BTC");
        assertNotNull(btc);
        assertTrue(on(btc));
        btc.performClick();
        // followSwitch is looked up again on every poll, so a row bound anew after the change is
        // still found.
        AppTest.waitUntil(() -> !on(followSwitch(coins, "BTC")));
        // the home list, loaded again, leaves the coin out
        home.loadCoinBalances();
        AppTest.waitUntil(() -> homeRow("BTC") == null && homeRow("ETH") != null);

        followSwitch(coins, "BTC").performClick();
        AppTest.waitUntil(() -> on(followSwitch(coins, "BTC")));
        home.loadCoinBalances();
        AppTest.waitUntil(() -> homeRow("BTC") != null);
    }

    @Test
    public void theSearchShowsTheCoinsWhoseNameHoldsTheText() throws Exception {
        CoinListActivity coins = openCoinList();
        EditText search = coins.findViewById(R.id.contentEt);
        search.setText("bT");
        // "bT" matches "BTC" whatever the case, leaving one row; clearing the text brings back all
        // seven.
        AppTest.waitUntil(() -> names(coins).size() == 1);
        assertEquals("BTC", names(coins).get(0));
        search.setText("");
        AppTest.waitUntil(() -> names(coins).size() == 7);
    }

    @Test
    public void aFollowChangeTheServerRefusesIsUndone() throws Exception {
        CoinListActivity coins = openCoinList();
        // Ending the session on the server makes the follow request fail.
        StandIn.state().logout(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        followSwitch(coins, "ETH").performClick();
        // ETH starts out followed: the tap unfollows it in the cache before the server answers,
        // then the refusal restores both the cache and the switch.
        assertFalse("the choice is taken at once", follows("ETH"));
        AppTest.waitUntil(() -> follows("ETH"));
        AppTest.waitUntil(() -> on(followSwitch(coins, "ETH")));
    }
}
