/*
 * Drives the app from a funded account's home tab, through the Mine tab and settings, to the
 * currency list, and picks the third row. It then checks three results of that choice: the value
 * stored in shared preferences, the tick mark on the rows, and the prices on the home list after
 * it reloads. AppTest creates the account, opens screens and polls until asynchronous replies
 * arrive, and HomeFragmentTest finds a coin's row.
 */
package com.belveria.wallet.activity;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeFragmentTest;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: choosing the display currency in the settings; the home tab values the coins in it. */
@RunWith(RobolectricTestRunner.class)
public class CurrencySelectActivityTest {

    /**
     * A row counts as chosen when its selection image was created from the checked radio drawable;
     * the Robolectric shadow records the resource id a drawable came from, so the check compares
     * ids rather than pixels.
     */
    private static boolean ticked(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.selectionIv)).getDrawable()).getCreatedFromResId()
                == R.mipmap.radio_button_check;
    }

    @Test
    public void theChosenCurrencyIsTickedKeptAndValuesTheHomeList() throws Exception {
        // Half a coin of BTC gives the home list a row whose value is checked again after the
        // switch.
        AppTest.credit(AppTest.newAccount(), "BTC", "0.5");
        HomeFragment home = AppTest.launchHome();
        // Waits for the first balance load, so the tabs and the BTC row exist before navigating.
        AppTest.waitUntil(() -> HomeFragmentTest.row(home, "BTC") != null);
        // Mine tab, its settings icon, the currency item
        ((ViewGroup) home.getActivity().findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
        home.getActivity().findViewById(R.id.settingIv).performClick();
        AppTest.startNext(SettingActivity.class).findViewById(R.id.gsi_currency).performClick();
        CurrencySelectActivity currencies = AppTest.startNext(CurrencySelectActivity.class);

        RecyclerView rows = ((PullToRefreshRecycler) currencies.findViewById(R.id.pullRecycler)).recyclerView;
        // The list shows six entries once loaded; index 2 must be the EUR entry, which the next
        // assertion confirms by its title.
        AppTest.waitUntil(() -> rows.getChildCount() == 6);
        View eur = rows.getChildAt(2);
        assertEquals(currencies.getString(R.string.eur_select), ((TextView) eur.findViewById(R.id.titleTv)).getText().toString());
        eur.performClick();
        // The stored preference is the row's label string itself, so it equals the title just
        // read.
        assertEquals(currencies.getString(R.string.eur_select), SpUtil.getString2(currencies, "currency_select", ""));
        // Polled because the adapter redraws after the click; row 2 must now carry the check and
        // row 0 must not.
        AppTest.waitUntil(() -> ticked(rows.getChildAt(2)) && !ticked(rows.getChildAt(0)));
        assertTrue(rows.getChildAt(2).findViewById(R.id.hintTv).isShown());

        // the home list loaded again: 60000 USD a coin at 0.92 EUR a dollar
        home.loadCoinBalances();
        String euro = currencies.getString(R.string.COIN_EUR);
        // Worked: 60000 × 0.92 = 55200, shown after the euro sign as the coin rate.
        AppTest.waitUntil(() -> (euro + "55200").equals(text(HomeFragmentTest.row(home, "BTC"), R.id.tv_coin_rate)));
        // The holding's value is 0.5 × 55200 = 27600, in the same currency.
        assertEquals(euro + "27600", text(HomeFragmentTest.row(home, "BTC"), R.id.tv_rmb));
    }
}
