/*
 * Checks the main screen's finance tab. openZone taps the tab, finds the ContractFinanceFragment2
 * page and waits for its product list. The tests then check the zone's figures, its agreement
 * dialog and where its entries lead. The second test shows that closing the agreement with its
 * cross goes back to the tab chosen before.
 */
package com.belveria.wallet;

import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static com.belveria.wallet.ContractFinanceTest.accept;
import static com.belveria.wallet.ContractFinanceTest.agreement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceAssetListActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity;
import com.belveria.wallet.adapter.MainTabAdapter;
import com.belveria.wallet.fragment.finance.ContractFinanceFragment2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: the main tabs' finance tab, the PET/EUSC zone. */
@RunWith(RobolectricTestRunner.class)
public class FinanceZoneTest {

    @After
    public void tearDown() {
        // Same end step as the other finance tests, run after each test.
        ContractFinanceTest.end();
    }

    /** Starts the app and taps the finance tab; returns the zone's page once its products arrived. */
    static View openZone(TabMainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.tabmain_indicator);
        tabs.getChildAt(MainTabAdapter.TAB_EXTRA).performClick();
        assertEquals(MainTabAdapter.TAB_EXTRA, main.getCurrentTabIndex());
        View page = null;
        // Scans the attached fragments and keeps the view of the last ContractFinanceFragment2. If
        // there is none, page stays null and the findViewById below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContractFinanceFragment2) {
                page = fragment.getView();
            }
        }
        ListView products = page.findViewById(R.id.productImLv);
        // Products arrive asynchronously. The method returns only once the adapter exists and
        // holds a row, so callers never count an empty list.
        waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        return page;
    }

    @Test
    public void theFinanceTabShowsThePetZoneAndLeadsToItsProductsAndHoldings() throws Exception {
        AppTest.newAccount();
        TabMainActivity main = (TabMainActivity) Start.launch();
        View zone = openZone(main);
        // Two products, nothing held yet, and the rank button visible.
        assertEquals(2, ((ListView) zone.findViewById(R.id.productImLv)).getAdapter().getCount());
        assertEquals("0", text(zone, R.id.totalAssetsTv));
        assertTrue(zone.findViewById(R.id.rankBtn).isShown());

        // the zone's agreement first
        Dialog agreement = agreement();
        // The agreement dialog comes up with the zone and is accepted before its entries are used.
        assertNotNull(agreement);
        accept(agreement);

        // the hot products lead to their purchase, the assets to the holdings, the rules to the browser
        ListView hot = zone.findViewById(R.id.lv_01);
        // Row 1 of the hot list is built straight from its adapter and its body clicked. The
        // purchase screen it opens gets id 9702.
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.ll_eusc_list_body).performClick();
        Activity purchase = AppTest.started();
        assertTrue(purchase instanceof ContractFinanceRechargeActivity);
        assertEquals("9702", purchase.getIntent().getStringExtra("id"));
        zone.findViewById(R.id.totalAssetsLl).performClick();
        Activity holdings = AppTest.started();
        assertTrue(holdings instanceof ContractFinanceAssetListActivity);
        // The holdings screen is opened with id 97.
        assertEquals("97", holdings.getIntent().getStringExtra("id"));
        zone.findViewById(R.id.checkRuleTv).performClick();
        Activity rules = AppTest.started();
        assertTrue(rules instanceof BrowserActivity);
        assertEquals("https://pages.walletsite.example/finance_rules.html", rules.getIntent().getStringExtra("url"));
    }

    @Test
    public void closingTheAgreementReturnsToTheTabBefore() throws Exception {
        AppTest.newAccount();
        TabMainActivity main = (TabMainActivity) Start.launch();
        ViewGroup tabs = main.findViewById(R.id.tabmain_indicator);
        // Selects the mine tab first, so it is the tab the zone was opened from.
        tabs.getChildAt(MainTabAdapter.TAB_MINE).performClick();
        openZone(main);
        Dialog agreement = agreement();
        agreement.findViewById(R.id.crossIv).performClick();
        // Closing the agreement switches back to the mine tab, and agreement() then finds no
        // dialog.
        assertEquals(MainTabAdapter.TAB_MINE, main.getCurrentTabIndex());
        assertNull(agreement());
    }
}
