/*
 * Builds an ETH wallet's history through Etherscan URLs fetched with HdWallets.get, then reads it
 * back through the coin screen a row of the HD tab opens. The ether test funds 2 ether and signs a
 * 0.5 ether transfer with web3j, using the wallet's exported private key. It submits the raw hex
 * through the proxy endpoint, mines eleven blocks, then checks the balance, the rows and one
 * detail screen. The token test funds USDT and some ether and checks that the USDT screen lists
 * only the token transfer, in token units.
 */
package com.belveria.wallet.hdmodule;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.HDTradeHistoryDetailActivity;
import com.belveria.wallet.hdmodule.activity.eth.HDEthCoinDetailActivity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.List;

/** Job 60: an ETH wallet's transactions of ether and of a token, and one of them in detail. */
@RunWith(RobolectricTestRunner.class)
public class EthTransactionsTest {

    @Before
    public void setUp() {
        HdWallets.freshStart();
    }

    @Test
    public void listsEtherInAndOutAndShowsOneInDetail() throws Exception {
        // A fresh random address, so no earlier transfer can appear in its history.
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Spending");
        EthWallets.fund(wallet.getAddress(), EthWallets.ETHER.multiply(BigInteger.valueOf(2)));
        // 0.5 ether sent to a friend, at 10 gwei
        Credentials key = Credentials.create(WalletManager.exportPrivateKey(wallet.getWalletId(), HdWallets.PASSWORD));
        // Nonce zero, as this is the wallet's first outgoing transaction. The gas price is
        // 10,000,000,000 wei and the gas limit 21,000, so the fee is 210,000,000,000,000 wei,
        // which is the 0.00021 ETH the detail screen shows.
        RawTransaction send = RawTransaction.createEtherTransaction(BigInteger.ZERO, BigInteger.valueOf(10_000_000_000L),
                BigInteger.valueOf(21_000), friend, EthWallets.ETHER.divide(BigInteger.valueOf(2)));
        HdWallets.get("https://api.etherscan.io/api?module=proxy&action=eth_sendRawTransaction&hex="
                + Numeric.toHexString(TransactionEncoder.signMessage(send, key)));
        HdWallets.get("https://api.etherscan.io/standin/eth/mine?blocks=11");

        HDEthCoinDetailActivity list = EthWallets.openCoinRow(HdWalletTabTest.openHdTab().getActivity(), wallet, "ETH", "");
        List<View> rows = HdWallets.rows(list);
        // Row 0 is the balance header: 2 - 0.5 - 0.00021 = 1.49979 ether.
        assertEquals("1.49979", text(rows.get(0), R.id.coinAmountTv));
        // newest first
        assertEquals(3, rows.size());
        // Outgoing amounts carry a minus sign; the funding row below has none.
        assertEquals("-0.5", text(rows.get(1), R.id.amountTv));
        assertTrue(text(rows.get(1), R.id.coinAddressNameTv).startsWith(list.getString(R.string.transfer)));
        assertEquals("2", text(rows.get(2), R.id.amountTv));
        assertTrue(text(rows.get(2), R.id.coinAddressNameTv).startsWith(list.getString(R.string.receipt_money)));

        // Opens the detail for the 0.5 ether transfer in row 1.
        rows.get(1).performClick();
        HDTradeHistoryDetailActivity detail = AppTest.next(list, HDTradeHistoryDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("-0.5", text(screen, R.id.tradeNumTv));
        // The receiving address is split across two text views, so they are joined and trimmed
        // before comparing.
        assertEquals(friend, (text(screen, R.id.receiveTv) + text(screen, R.id.receive2Tv)).trim());
        assertEquals("0.00021 ETH", text(screen, R.id.feeTv));
        // its own block and eleven on top
        assertEquals(detail.getString(R.string.hd_already_confirm), text(screen, R.id.statusTv));
    }

    @Test
    public void listsATokenInItsOwnUnits() throws Exception {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Tokens");
        // 1.5 USDT (6 decimals)
        EthWallets.fundToken(wallet.getAddress(), EthWallets.USDT, BigInteger.valueOf(1_500_000));
        // Ether is funded as well, so the row count below shows the token screen leaves that
        // transfer out.
        EthWallets.fund(wallet.getAddress(), EthWallets.ETHER);

        // A non-empty contract makes openCoinRow build the row from the first token asset instead
        // of the ether balance.
        HDEthCoinDetailActivity list = EthWallets.openCoinRow(HdWalletTabTest.openHdTab().getActivity(), wallet, "USDT", EthWallets.USDT);
        List<View> rows = HdWallets.rows(list);
        // 1,500,000 units at 6 decimals is 1.5, in the header and in the transfer row.
        assertEquals("1.5", text(rows.get(0), R.id.coinAmountTv));
        // the token transfer only, not the ether
        assertEquals(2, rows.size());
        assertEquals("1.5", text(rows.get(1), R.id.amountTv));

        rows.get(1).performClick();
        HDTradeHistoryDetailActivity detail = AppTest.next(list, HDTradeHistoryDetailActivity.class);
        assertEquals("1.5", text(detail.getWindow().getDecorView(), R.id.tradeNumTv));
        assertEquals("USDT", text(detail.getWindow().getDecorView(), R.id.coinNameTv));
    }
}
