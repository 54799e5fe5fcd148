/*
 * Drives the HD tab's wallet picker under Robolectric. Wallets are created through the HdWallets
 * helpers, the tab and the wallet list are opened, and rows are found by the name they show. The
 * first test follows a choice from the list back to the tab, through a new intent to the tab's
 * activity and an address saved in preferences. The second test checks that pulling the list down
 * reloads it.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.hdmodule.activity.WalletListActivity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

/** Job 51: the wallet list picks the HD tab's wallet. */
@RunWith(RobolectricTestRunner.class)
public class SwitchWalletTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's wallets are created after this reset.
        HdWallets.freshStart();
    }

    /** The row of the list that shows a wallet's name. */
    static View row(WalletListActivity list, String name) {
        // Takes the first row whose name view reads exactly the given name. Rows without that view
        // are skipped, and two wallets with the same name would resolve to the first one.
        for (View row : HdWallets.rows(list)) {
            TextView text = row.findViewById(R.id.walletChildNameTv);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        // Throwing here also serves as the assertion that the wallet is listed, which the second
        // test relies on.
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void choosesAnotherWalletForTheHdTab() throws Exception {
        LocalBtcWalletEntity first = HdWallets.createBtcWallet("First", true);
        HdWallets.createBtcWallet("Second", false);
        HdWalletFragment hd = HdWalletTabTest.openHdTab();
        HomeTabFragment home = (HomeTabFragment) hd.getParentFragment();
        // Before any choice, the tab shows Second, the wallet created last.
        assertEquals("Second", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());

        // The selector lives in the parent HomeTabFragment's view, not in the HD fragment's view,
        // and clicking it opens the wallet list.
        home.getView().findViewById(R.id.hdSelectLl).performClick();
        WalletListActivity list = AppTest.next(hd.getActivity(), WalletListActivity.class);
        // the current wallet's row is marked
        assertEquals(View.VISIBLE, row(list, "Second").findViewById(R.id.dotView).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "First").findViewById(R.id.dotView).getVisibility());
        // Choosing the unmarked wallet should move the HD tab to it.
        row(list, "First").performClick();

        Intent chosen = shadowOf(list).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("BTC", chosen.getStringExtra("home_wallet_type"));
        // The choice is already stored in preferences at this point, before the intent reaches the
        // tab's activity.
        assertEquals(first.getAddress(), SpUtil.getString2(HdWallets.app(), "home_wallet_address", ""));
        // Robolectric only records the started intent, so the test delivers it to the running main
        // activity the way onNewIntent would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(hd.getActivity(), chosen);
        AppTest.waitUntil(() -> true);
        // Both the name and the address on the tab must now be First's.
        assertEquals("First", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(first.getAddress(), ((TextView) hd.getView().findViewById(R.id.addressTv)).getText().toString());
    }

    @Test
    public void pullingDownReloadsTheListAndStops() {
        HdWallets.createBtcWallet("First", true);
        WalletListActivity list = HdWallets.openWalletList();
        HdWallets.createBtcWallet("Made meanwhile", true);
        PullToRefreshRecycler recycler = list.findViewById(R.id.pullRecycler);

        // Starts a refresh as a pull-down would. The list loaded before "Made meanwhile" existed,
        // so that row can only appear through this reload.
        recycler.setRefreshing();

        // Returns only once the swipe layout stops refreshing, so a refresh that never ends fails
        // the wait.
        AppTest.waitUntil(() -> !recycler.mSwipeRefreshLayout.isRefreshing());
        // row() throws if the new wallet is missing, so this line is the assertion.
        row(list, "Made meanwhile");
    }
}
