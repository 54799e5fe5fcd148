package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.activity.zupu.BuyCoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job 34: buy coin (BR) with RMB. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinTest {

    @Test
    public void buyingOpensThePaymentPageOfTheOrder() throws Exception {
        String phone = AppTest.newAccount();
        BuyCoinActivity buy = Robolectric.buildActivity(BuyCoinActivity.class,
                TransferTest.tapHome(R.id.sellCoinTv)).setup().get();
        EditText amount = buy.findViewById(R.id.et_save_amount);
        View submit = buy.findViewById(R.id.tv_submit);
        // 0 keeps submit disabled and 100 enables it, so the check is on the amount's value and
        // not only on an empty field.
        amount.setText("0");
        assertFalse(submit.isEnabled());
        amount.setText("100");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Waiting runs the main looper, which delivers the order reply; the screen finishes only
        // after it.
        AppTest.waitUntil(buy::isFinishing);

        Intent page = shadowOf(buy).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        Map<String, Object> order = AppTest.account(phone).records.get(0);
        assertEquals("BuyCoin", order.get("transferTypeEname"));
        assertEquals("BR", order.get("coinName"));
        assertEquals("100", order.get("rmbAmount"));
        assertTrue(page.getStringExtra("url").endsWith("/" + order.get("orderNo")));
    }

    @Test
    public void aZeroTypedBeforeTheAmountIsDroppedAndTheAmountKept() throws Exception {
        AppTest.newAccount();
        BuyCoinActivity buy = Robolectric.buildActivity(BuyCoinActivity.class,
                TransferTest.tapHome(R.id.sellCoinTv)).setup().get();
        EditText amount = buy.findViewById(R.id.et_save_amount);
        amount.setText("50");
        // Typing 0 before 50 would give 050; the field drops the zero and keeps 50.
        amount.getText().insert(0, "0");
        assertEquals("50", amount.getText().toString());
    }

    @Test
    public void descriptionAndRecordsOpenTheirPages() throws Exception {
        AppTest.newAccount();
        BuyCoinActivity buy = Robolectric.buildActivity(BuyCoinActivity.class,
                TransferTest.tapHome(R.id.sellCoinTv)).setup().get();
        // rightIv2 opens the description page and rightIv opens the trade history, each as a
        // started activity.
        buy.findViewById(R.id.rightIv2).performClick();
        Intent description = TransferTest.nextStarted(BrowserActivity.class);
        // the stand-in's data.json h5.buyCoinDescUrl
        assertEquals("https://pages.walletsite.example/buy_coin.html", description.getStringExtra("url"));

        buy.findViewById(R.id.rightIv).performClick();
        TransferTest.nextStarted(TradeHistoryActivity.class);
    }
}
