package com.belveria.wallet.hdmodule;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.HDBtcCoinDetailActivity;
import com.belveria.wallet.hdmodule.activity.btc.HDTradeHistoryDetailActivity;
import com.belveria.wallet.hdmodule.adapter.CoinBalanceAdapter;
import com.belveria.wallet.hdmodule.http.data.entity.BalanceRateEntity;
import com.belveria.wallet.hdmodule.http.data.entity.HomeCoinEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.PriceListResponse;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.proto.CommonProto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 53: a BTC wallet's transactions, and one of them in detail. */
@RunWith(RobolectricTestRunner.class)
public class BtcTransactionsTest {

    @Before
    public void setUp() {
        // Each test needs fresh HD state, so wallets and funds from earlier tests don't change the
        // rows.
        HdWallets.freshStart();
    }

    /**
     * The wallet's BTC row, as the HD tab builds it (a HomeCoinEntity of type BTC with the rates
     * service's price), tapped: its transactions screen.
     */
    static HDBtcCoinDetailActivity openCoinRow(HdWalletFragment hd, LocalBtcWalletEntity wallet, String amount) {
        BalanceRateEntity price = new BalanceRateEntity();
        price.balance = amount;
        // The rates service reply gives the coin price that the row's value is based on.
        PriceListResponse rates = AppTest.reply(callback -> new CommonProto().getRateByCoinId(callback));
        price.coinPrice = rates.result.result;
        List<HomeCoinEntity> coins = new ArrayList<>();
        coins.add(new HomeCoinEntity("BTC", amount, "BTC", wallet.getAddress(), price));
        CoinBalanceAdapter adapter = new CoinBalanceAdapter(hd.getActivity(), coins, "RMB", true);
        // Building the row with no recycled view and no parent, then clicking it, opens the detail
        // screen just as a tap on the tab does.
        adapter.getView(0, null, null).performClick();
        HDBtcCoinDetailActivity detail = AppTest.next(hd.getActivity(), HDBtcCoinDetailActivity.class);
        // Row 0 is the header showing the balance, so more than one row means the transactions
        // have loaded.
        AppTest.waitUntil(() -> HdWallets.rows(detail).size() > 1);
        return detail;
    }

    @Test
    public void listsTheTransactionsAndShowsOneWithItsConfirmations() throws Exception {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Savings", true);
        // 150_000 and 2_500 satoshi are 0.0015 and 0.000025 BTC; together that is 152_500 satoshi,
        // the 0.001525 passed below.
        HdWallets.fund(wallet.getAddress(), 150_000);
        HdWallets.fund(wallet.getAddress(), 2_500);

        HDBtcCoinDetailActivity list = openCoinRow(HdWalletTabTest.openHdTab(), wallet, "0.001525");
        List<View> rows = HdWallets.rows(list);
        assertEquals("0.001525", text(rows.get(0), R.id.coinAmountTv));
        // newest first, each received from the faucet
        assertEquals(3, rows.size());
        assertEquals("0.000025", text(rows.get(1), R.id.amountTv));
        assertEquals("0.0015", text(rows.get(2), R.id.amountTv));
        assertTrue(text(rows.get(2), R.id.coinAddressNameTv).startsWith(list.getString(R.string.receipt_money)));

        HdWallets.get("https://blockchain.info/standin/btc/mine?blocks=1");
        rows.get(2).performClick();
        HDTradeHistoryDetailActivity detail = AppTest.next(list, HDTradeHistoryDetailActivity.class);
        // The status icon appears only once the confirmation count has loaded.
        AppTest.waitUntil(() -> detail.findViewById(R.id.statusIv).getVisibility() == View.VISIBLE);
        assertEquals("0.0015", text(detail.getWindow().getDecorView(), R.id.tradeNumTv));
        // Only the first 28 characters of the address are matched, which allows for the displayed
        // address being shortened.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.receiveTv).contains(wallet.getAddress().substring(0, 28)));
        // two blocks on top of its own: confirming, not yet confirmed
        assertEquals(detail.getString(R.string.hd_confirming), text(detail.getWindow().getDecorView(), R.id.statusTv));
    }
}
