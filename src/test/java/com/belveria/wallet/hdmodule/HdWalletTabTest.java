/*
 * Checks the home tab's HD wallet page under Robolectric. Each test starts from
 * HdWallets.freshStart and may first save a BTC wallet as the home wallet. It then launches the
 * main tabs, and openHdTab switches the home header to the HD page and returns that page's
 * fragment. Assertions read the fragment's views, the QR dialog, and a row that CoinBalanceAdapter
 * fills from a reused view. openHdTab is package-visible so that other HD tests reach the tab the
 * same way.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.Start;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.adapter.CoinBalanceAdapter;
import com.belveria.wallet.hdmodule.http.data.entity.BalanceRateEntity;
import com.belveria.wallet.hdmodule.http.data.entity.CoinPriceEntity;
import com.belveria.wallet.hdmodule.http.data.entity.HomeCoinEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 48: the home tab's HD side shows the current local wallet, or offers to create one. */
@RunWith(RobolectricTestRunner.class)
public class HdWalletTabTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the HD fragment's static flag cleared
        // and the wallet manager rescanned from the app's files directory.
        HdWallets.freshStart();
    }

    /** The launcher's main tabs, switched to the HD wallet on the home tab's header. */
    static HdWalletFragment openHdTab() throws Exception {
        // The cast assumes the launcher lands on the main tabs; if it lands anywhere else, the
        // test fails with a ClassCastException.
        return openHdTab((TabMainActivity) Start.launch());
    }

    /** The main tabs given, switched to the HD wallet on the home tab's header. */
    private static HdWalletFragment openHdTab(TabMainActivity main) {
        // The home tab is the first fragment held by the activity's manager, and its view is
        // awaited because the header button can only be found once the view exists.
        HomeTabFragment home = (HomeTabFragment) main.getSupportFragmentManager().getFragments().get(0);
        AppTest.waitUntil(() -> home.getView() != null);
        home.getView().findViewById(R.id.hdTabBtn).performClick();
        // The method returns only after the pager's HD fragment exists and reports a user-visible
        // hint, so callers read a page that has actually been switched to.
        AppTest.waitUntil(() -> home.getPagerAdapter().getHdWalletFragment() != null
                && home.getPagerAdapter().getHdWalletFragment().getUserVisibleHint());
        return home.getPagerAdapter().getHdWalletFragment();
    }

    @Test
    public void showsTheCurrentWalletWithItsValueInTheChosenCurrency() throws Exception {
        // The wallet is saved and selected as the home wallet before the tabs open, and true asks
        // for a segwit address.
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Savings", true);

        HdWalletFragment hd = openHdTab();

        // With a home wallet, the wallet panel shows and the create offer stays hidden;
        // withoutAWalletOffersToCreateOne checks the opposite case.
        assertTrue(hd.getView().findViewById(R.id.listContentView).isShown());
        assertFalse(hd.getView().findViewById(R.id.initialLl).isShown());
        assertEquals("Savings", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(wallet.getAddress(), ((TextView) hd.getView().findViewById(R.id.addressTv)).getText().toString());
        // the total's value comes once the rates service has answered
        TextView value = hd.getView().findViewById(R.id.convertTotalAmountTv);
        AppTest.waitUntil(() -> value.getText().length() > 0);
        assertTrue(value.getText().toString().startsWith(hd.getString(R.string.COIN_UNIT)));
    }

    /** Main tabs built again while the app runs, as after a rotation, show the wallet on their HD tab too. */
    @Test
    public void newMainTabsShowTheWalletAgain() throws Exception {
        HdWallets.createBtcWallet("Savings", true);
        HdWalletFragment first = openHdTab();
        assertEquals("Savings", ((TextView) first.getView().findViewById(R.id.walletNameTv)).getText().toString());

        // A second TabMainActivity is built from the first one's intent, and nothing here clears
        // HdWalletFragment.hasInitialized between the two builds.
        HdWalletFragment hd = openHdTab(Robolectric.buildActivity(TabMainActivity.class, first.getActivity().getIntent()).setup().get());

        assertTrue(hd.getView().findViewById(R.id.listContentView).isShown());
        assertEquals("Savings", ((TextView) hd.getView().findViewById(R.id.walletNameTv)).getText().toString());
    }

    @Test
    public void hidesTheAmountsAndShowsTheAddressAsAQrCode() throws Exception {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Savings", true);
        HdWalletFragment hd = openHdTab();
        TextView value = hd.getView().findViewById(R.id.convertTotalAmountTv);
        AppTest.waitUntil(() -> value.getText().length() > 0);

        // One tap masks both totals as four asterisks and writes false under is_assets_visible;
        // because the read defaults to true, an unwritten preference would fail the check.
        hd.getView().findViewById(R.id.assetsVisibilityIv).performClick();
        assertEquals("****", value.getText().toString());
        assertEquals("****", ((TextView) hd.getView().findViewById(R.id.totalNumTv)).getText().toString());
        assertFalse(SpUtil.getBoolean2(HdWallets.app(), "is_assets_visible", true));

        // The QR dialog splits the address over two text views, so the halves are joined before
        // the comparison.
        hd.getView().findViewById(R.id.qrCodeIv).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("Savings", ((TextView) qr.findViewById(R.id.walletNameTv)).getText().toString());
        assertEquals(wallet.getAddress(), ((TextView) qr.findViewById(R.id.tokenFirstTv)).getText().toString()
                + ((TextView) qr.findViewById(R.id.tokenSecondTv)).getText().toString());
    }

    @Test
    public void withoutAWalletOffersToCreateOne() throws Exception {
        // No wallet is saved in this test, so the tab shows the create offer, and tapping its BTC
        // row must start CreateWalletActivity.
        HdWalletFragment hd = openHdTab();

        assertTrue(hd.getView().findViewById(R.id.initialLl).isShown());
        hd.getView().findViewById(R.id.btcLl).performClick();
        AppTest.next(hd.getActivity(), CreateWalletActivity.class);
    }

    /** A coin whose price hasn't come shows no value, in its row or on its screen, of the coin bound before it. */
    @Test
    public void aCoinWithoutItsPriceShowsNoneOfAnotherCoins() throws Exception {
        Activity host = openHdTab().getActivity();
        // The first coin has balance 1 and a price of 20000, while the second has balance 2 and no
        // CoinPriceEntity at all.
        BalanceRateEntity priced = new BalanceRateEntity();
        priced.balance = "1";
        priced.coinPrice = new CoinPriceEntity();
        priced.coinPrice.priceRmb = "20000";
        BalanceRateEntity unpriced = new BalanceRateEntity();
        unpriced.balance = "2";
        List<HomeCoinEntity> coins = new ArrayList<>();
        coins.add(new HomeCoinEntity("BTC", "1", "BTC", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", priced));
        coins.add(new HomeCoinEntity("BTC", "2", "BTC", "3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy", unpriced));
        CoinBalanceAdapter adapter = new CoinBalanceAdapter(host, coins, "RMB", true);

        // the list hands the first coin's row to the second
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // If the reused row had kept the first coin's 20000 price, these texts would not be empty.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_coin_rate)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_rmb)).getText().toString());
        // The click on the second coin's row must start a screen with no coin_rate extra, rather
        // than one carrying the first coin's rate.
        row.performClick();
        assertNull(shadowOf(host).getNextStartedActivity().getStringExtra("coin_rate"));
    }
}
