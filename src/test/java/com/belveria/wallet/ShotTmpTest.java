package com.belveria.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.HengJiuTransferActivity;
import com.belveria.wallet.activity.quickexchange.QuickExchangeActivity;
import com.belveria.wallet.activity.zupu.BuyCoinActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
    @Test
    public void shots() throws Exception {
        String payee = AppTest.newAccount();
        String payer = AppTest.newAccount();
        AppTest.verify(payer);
        AppTest.credit(payer, "SAC", "1000");
        AppTest.credit(payer, "USDT", "100");
        TransferAccountActivity t = TransferTest.openTransfer();
        TransferTest.type(t.findViewById(R.id.addressCet), payee);
        TransferTest.type(t.findViewById(R.id.amountCet), "30");
        AppTest.waitUntil(() -> t.transferDao.isCoinAddrInWallet);
        Start.shot(t, "target/shot_transfer.png");
        t.findViewById(R.id.btn_next_step).performClick();
        AppTest.waitUntil(() -> TransferTest.onConfirmPage(t));
        Start.shot(t, "target/shot_confirm.png");
        android.app.Dialog d = TransferTest.confirm(t);
        shotDialog(d, "target/shot_pwd.png");
        t.findViewById(R.id.coinGsi);
        ReceiptMoneyActivity r = ReceiveTest.openReceive();
        Start.shot(r, "target/shot_receive.png");
        QuickExchangeActivity q = QuickExchangeTest.openExchange();
        ((EditText) q.findViewById(R.id.inputAmountEt)).setText("50");
        Start.shot(q, "target/shot_exchange.png");
        BuyCoinActivity b = Robolectric.buildActivity(BuyCoinActivity.class, TransferTest.tapHome(R.id.sellCoinTv)).setup().get();
        Start.shot(b, "target/shot_buy.png");
        TransferAccountActivity t2 = TransferTest.openTransfer();
        t2.findViewById(R.id.coinGsi).performClick();
        shotDialog(ShadowDialog.getLatestDialog(), "target/shot_coins.png");
    }

    static void shotDialog(android.app.Dialog d, String file) throws Exception {
        android.view.View v = d.getWindow().getDecorView();
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, Math.max(1, v.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
}
