package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static com.belveria.wallet.ContractFinanceTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.activity.antForest.AntForestActivity;
import com.belveria.wallet.fragment.antForest.AntForestView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 89: collecting the day's treasures and seeing the compute power. */
@RunWith(RobolectricTestRunner.class)
public class TreasureTest {

    @After
    public void tearDown() {
        ContractFinanceTest.end();
    }

    /** The treasure page in its pager, as a web page opens its screen; returns its view once the balls show. */
    static View openTreasures() throws Exception {
        FragmentActivity screen = (FragmentActivity) AppTest.openPage("{\"page\":\"" + AntForestActivity.class.getName() + "\"}");
        waitUntil(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        View page = screen.getSupportFragmentManager().getFragments().get(0).getView();
        AntForestView forest = page.findViewById(R.id.antForestView);
        waitUntil(() -> !balls(forest).isEmpty());
        return page;
    }

    /** The amounts on the balls that show. */
    static java.util.List<View> balls(AntForestView forest) {
        java.util.List<View> balls = new java.util.ArrayList<>();
        for (TextView amount : all(forest, TextView.class)) {
            if (amount.getId() == R.id.id_tv_waterball) {
                balls.add((View) amount.getParent());
            }
        }
        return balls;
    }

    static View ball(AntForestView forest, String amount) {
        for (View ball : balls(forest)) {
            if (text(ball, R.id.id_tv_waterball).equals(amount)) {
                return ball;
            }
        }
        throw new AssertionError("no ball of " + amount);
    }

    @Test
    public void theDaysTreasuresAndTheVerificationRewardAreCollected() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.verify(phone);
        AppTest.credit(phone, "SAC", "500");
        // the mine tab tells the app that the account is verified, before the balls are made
        MineTab.open();
        View page = openTreasures();
        AntForestView forest = page.findViewById(R.id.antForestView);
        // compute power 10 + 500 SAC / 100 = 15 brings 7.5 SAC a day in three treasures, and the
        // verification reward shows as a fourth
        waitUntil(() -> text(page, R.id.treasureAbilityTv).equals("15"));
        waitUntil(() -> balls(forest).size() == 4);
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.abilityNumLayout).findViewById(R.id.ratingLl)).getChildCount());

        ball(forest, "2.5").performClick();
        waitUntil(() -> balance(phone, "SAC").equals("502.5"));
        ball(forest, "50").performClick();
        waitUntil(() -> balance(phone, "SAC").equals("552.5"));
        // the server's balance moves before the app has its reply
        waitUntil(() -> "Verification reward: 50 SAC".equals(ShadowToast.getTextOfLatestToast()));
        // the collected balls go, and the page shows what the last one brought
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, balls(forest).size());
        assertEquals("50", text(page, R.id.predictProfitTv));
    }

    @Test
    public void anUnverifiedAccountIsSentToVerificationAndTooLittleCoinIsTold() throws Exception {
        String phone = AppTest.newAccount();
        View page = openTreasures();
        AntForestView forest = page.findViewById(R.id.antForestView);
        // no treasures are made: only the default ball, which says mining is off
        View idle = ball(forest, page.getContext().getString(R.string.dig_disabled));
        idle.performClick();
        Dialog hint = TransferTest.dialogWith((Activity) page.getContext(), R.id.tv_title_content);
        assertEquals("Please complete real-name verification first",
                ((TextView) hint.findViewById(R.id.tv_title_content)).getText().toString());

        // verified but holding too little SAC
        hint.dismiss();
        AppTest.verify(phone);
        idle.performClick();
        waitUntil(() -> "Hold at least 100 SAC to mine".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(balance(phone, "SAC").equals("0"));
    }
}
