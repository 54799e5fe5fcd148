/*
 * Sends ether or a token from an ETH wallet through the send form, the confirm screen and the
 * password dialog. It checks the fee the form shows, the balances afterwards and the rows of the
 * coin screen. The worked fees use the backend's gas prices of 5, 12 and 30 gwei and a gas limit
 * of 60000, while a plain ether transfer uses 21000 gas. Some tests build the form or the confirm
 * screen directly from an intent, with the extras a coin screen would pass. The form's own
 * refusals are then tested without any funds.
 */
package com.belveria.wallet.hdmodule;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.eth.HDEthCoinDetailActivity;
import com.belveria.wallet.hdmodule.activity.eth.TransferEthActivity;
import com.belveria.wallet.hdmodule.activity.eth.TransferEthConfirmActivity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.widget.combineedittext.CombineEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.util.List;

/** Job 61: ether or a token sent from an ETH wallet, signed on the phone and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SendEthTest {

    @Before
    public void setUp() {
        // Clears wallets and preferences before each test.
        HdWallets.freshStart();
    }

    /** The send form of a coin's screen, once it has the gas prices. */
    private static TransferEthActivity sendForm(HDEthCoinDetailActivity coin) {
        // Opens the form from the coin screen. The form counts as ready once feeTv is visible,
        // which happens after the gas prices arrive.
        coin.findViewById(R.id.transferOutBtn).performClick();
        TransferEthActivity form = AppTest.next(coin, TransferEthActivity.class);
        AppTest.waitUntil(() -> form.findViewById(R.id.feeTv).getVisibility() == View.VISIBLE);
        return form;
    }

    /** Confirms with the password and waits until the screen closes. */
    private static void confirm(TransferEthConfirmActivity confirm) {
        // Submits, enters the right password and waits for the send to finish. The screen must
        // close with RESULT_OK.
        confirm.findViewById(R.id.submitBtn).performClick();
        HdWallets.enterPassword(HdWallets.PASSWORD);
        AppTest.waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void sendsEtherAndTheListShowsIt() throws Exception {
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Spending");
        EthWallets.fund(wallet.getAddress(), EthWallets.ETHER);
        HDEthCoinDetailActivity coin = EthWallets.openCoinRow(HdWalletTabTest.openHdTab().getActivity(), wallet, "ETH", "");
        TransferEthActivity form = sendForm(coin);
        // the middle of the backend's gas prices (5, 12, 30 gwei) for 60000 gas
        assertEquals("0.00072ETH", text(form, R.id.feeTv));
        form.findViewById(R.id.putAllTv).performClick();
        // "All" fills in the balance minus the shown fee: 1 − 0.00072 = 0.99928.
        assertEquals("0.99928", ((CombineEditText) form.findViewById(R.id.amountCet)).getContent());
        // the slider's fast end
        SeekBar speed = form.findViewById(R.id.seekBar);
        speed.setProgress(100);
        // The fee is recomputed when the user lets go of the slider, so onStopTrackingTouch is
        // called by hand after setProgress.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // 30 gwei × 60000 gas = 0.0018 ETH.
        assertEquals("0.0018ETH", text(form, R.id.feeTv));

        HdWallets.fillSendForm(form, friend, "0.25");
        TransferEthConfirmActivity confirm = AppTest.next(form, TransferEthConfirmActivity.class);
        // its progress dialog is gone once its data is in
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No progress dialog may still be showing on the confirm screen.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertEquals("0.25", text(confirm, R.id.tradeNumTv));
        // The confirm screen carries the fee chosen on the slider, with a space before the unit.
        assertEquals("0.0018 ETH", text(confirm, R.id.feeTv));
        confirm(confirm);

        // 21000 gas used at 30 gwei
        assertEquals(EthWallets.ETHER.divide(BigInteger.valueOf(4)), EthWallets.balance(friend));
        // Only the gas actually used is charged: 21000 × 30 gwei = 0.00063 ETH, and 1 − 0.25 −
        // 0.00063 = 0.74937 ETH, that is 749370000000000000 wei.
        assertEquals(new BigInteger("749370000000000000"), EthWallets.balance(wallet.getAddress()));
        HdWallets.returnResult(confirm, form);
        assertTrue(form.isFinishing());
        HdWallets.returnResult(form, coin);
        // Waits for the coin screen to reload to three rows. Row 1 holds the send.
        AppTest.waitUntil(() -> HdWallets.rows(coin).size() == 3);
        assertEquals("-0.25", ((TextView) HdWallets.rows(coin).get(1).findViewById(R.id.amountTv)).getText().toString());
    }

    @Test
    public void sendsATokenThroughEtherscan() throws Exception {
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Tokens");
        // 2_000_000 base units are 2 USDT, as the 1.25 → 1250000 check below shows. The ether
        // funded next pays the gas.
        EthWallets.fundToken(wallet.getAddress(), EthWallets.USDT, BigInteger.valueOf(2_000_000));
        EthWallets.fund(wallet.getAddress(), EthWallets.ETHER.divide(BigInteger.TEN));
        HDEthCoinDetailActivity coin = EthWallets.openCoinRow(HdWalletTabTest.openHdTab().getActivity(), wallet, "USDT", EthWallets.USDT);
        TransferEthActivity form = sendForm(coin);
        // a token transfer carries no data of the sender's
        assertEquals(View.GONE, form.findViewById(R.id.hexadecimalEt).getVisibility());

        HdWallets.fillSendForm(form, friend, "1.25");
        TransferEthConfirmActivity confirm = AppTest.next(form, TransferEthConfirmActivity.class);
        confirm(confirm);

        String received = HdWallets.get("https://api.etherscan.io/api?module=account&action=tokentx&address=" + friend
                + "&contractaddress=" + EthWallets.USDT);
        // 1.25 USDT arrives as 1250000 base units in the friend's token transfers. The response
        // text is the failure message, so a failed check shows what came back.
        assertTrue(received, received.contains("\"value\":\"1250000\""));
        HdWallets.returnResult(confirm, form);
        HdWallets.returnResult(form, coin);
        AppTest.waitUntil(() -> HdWallets.rows(coin).size() == 3);
        List<View> rows = HdWallets.rows(coin);
        assertEquals("-1.25", ((TextView) rows.get(1).findViewById(R.id.amountTv)).getText().toString());
    }

    @Test
    public void sendsAWholeTokenBalance() {
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Tokens");
        // the send form as a coin's screen opens it, with 2 USDT: the fee is paid in ether
        TransferEthActivity form = Robolectric.buildActivity(TransferEthActivity.class,
                new Intent(HdWallets.app(), TransferEthActivity.class)
                        .putExtra("coin_name", "USDT")
                        .putExtra("wallet_address", "0x" + wallet.getAddress())
                        .putExtra("contract_address", EthWallets.USDT)
                        .putExtra("coin_amount", "2")).setup().get();
        AppTest.waitUntil(() -> form.findViewById(R.id.feeTv).getVisibility() == View.VISIBLE);

        HdWallets.fillSendForm(form, friend, "2");
        // Sending the whole 2 USDT passes the form's checks, because the fee is not taken from the
        // token amount, and the confirm screen is started.
        assertEquals(TransferEthConfirmActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesTheFormWhereTheRulesSayNo() {
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Spending");
        // the send form as a coin's screen opens it, with 0.01 ether
        TransferEthActivity form = Robolectric.buildActivity(TransferEthActivity.class,
                new Intent(HdWallets.app(), TransferEthActivity.class)
                        .putExtra("coin_name", "ETH")
                        .putExtra("wallet_address", "0x" + wallet.getAddress())
                        .putExtra("contract_address", "")
                        .putExtra("coin_amount", "0.01")).setup().get();
        AppTest.waitUntil(() -> form.findViewById(R.id.feeTv).getVisibility() == View.VISIBLE);

        // The sender's own address, "0x" in front included, is refused.
        HdWallets.fillSendForm(form, "0x" + wallet.getAddress(), "0.001");
        assertEquals(form.getString(R.string.hd_receive_address_can_not_be_send_address), HdWallets.toast());
        // Sending the whole 0.01 ether leaves nothing for the fee, so the balance check refuses
        // it.
        HdWallets.fillSendForm(form, friend, "0.01");
        assertEquals(form.getString(R.string.not_sufficient_funds), HdWallets.toast());
        ((EditText) form.findViewById(R.id.gasLimitEt)).setText("20000");
        HdWallets.fillSendForm(form, friend, "0.001");
        assertEquals(form.getString(R.string.hd_no_less_than_21000), HdWallets.toast());
        ((EditText) form.findViewById(R.id.gasLimitEt)).setText("21000");
        ((EditText) form.findViewById(R.id.gasPriceEt)).setText("4");
        HdWallets.fillSendForm(form, friend, "0.001");
        assertEquals(form.getString(R.string.hd_gas_price_no_less_than) + "5.0", HdWallets.toast());
        // None of the refusals opened the confirm screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordSendsNothing() {
        String friend = EthWallets.newAddress();
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Spending");
        EthWallets.fund(wallet.getAddress(), EthWallets.ETHER);
        // Built directly with the extras a form would pass. The fee extra is in wei: 12 gwei ×
        // 60000 = 720000000000000.
        TransferEthConfirmActivity confirm = Robolectric.buildActivity(TransferEthConfirmActivity.class,
                new Intent(HdWallets.app(), TransferEthConfirmActivity.class)
                        .putExtra("coin_name", "ETH")
                        .putExtra("wallet_address", "0x" + wallet.getAddress())
                        .putExtra("to_address", friend)
                        .putExtra("transfer_amount", "0.25")
                        .putExtra("fee", "720000000000000")
                        .putExtra("gas_price", "12.0")
                        .putExtra("gas_limit", "60000")
                        .putExtra("contract_address", "")).setup().get();

        confirm.findViewById(R.id.submitBtn).performClick();
        HdWallets.enterPassword("Wrong123");
        assertEquals(confirm.getString(R.string.hd_err_pass), HdWallets.toast());
        assertFalse(confirm.isFinishing());
        // The wrong password sends nothing, and the balance is still one ether.
        assertEquals(EthWallets.ETHER, EthWallets.balance(wallet.getAddress()));
    }
}
