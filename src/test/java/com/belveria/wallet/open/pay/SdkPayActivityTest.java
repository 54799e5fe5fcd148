/*
 * Runs SdkPayActivity under Robolectric against an HTTP server reached at ProtoBase.BASE_URLS[0].
 * On that server createOrder makes an order for APP_ID, and orderStatus reads it back. Each test
 * builds the pay intent with payIntent and waits for the amount to show. Any screen the pay page
 * starts, such as the gesture lock, sign-in or SMS check, is built by hand from the recorded
 * intent; the pay page is stopped while that screen is up, and the result is fed back through
 * returnTo. Payment is made by typing the fund password on the keypad. The tests check the
 * completion screen, the reply intent, server state and balances.
 */
package com.belveria.wallet.open.pay;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.ValidatePhoneMsgActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.StandIn;

/**
 * Job 72: another app has the wallet pay one of its orders. Its merchant makes the order on the
 * stand-in; the app's SDK then starts SdkPayActivity with the order's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPayActivityTest {

    /**
     * Sent as both the order's appid and the intent's scheme; the completion screen's reply must
     * use it as its action.
     */
    private static final String APP_ID = "app2001";
    /**
     * Index i holds the key for digit i, as type() uses it.
     */
    private static final int[] KEYS = {R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04,
            R.id.button05, R.id.button06, R.id.button07, R.id.button08, R.id.button09};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The payer passes the gesture lock, confirms the order, types the fund password; the order is
     * paid from the balance and the completion page hands the result to the app's scheme.
     */
    @Test
    public void paysAnotherAppsOrderThroughTheGestureLockAndAnswersItsScheme() {
        String phone = AppTest.newAccount();
        // Balance of 100 SAC, so paying 12.5 leaves 87.5.
        AppTest.credit(phone, "SAC", "100");
        // The saved pattern 0-1-2-5-8 is the one draw() traces below.
        GestureHelper.saveGesturePwd(app, "01258");
        Map<String, Object> order = createOrder("12.5", "Two coffees", false);

        ActivityController<SdkPayActivity> controller = Robolectric.buildActivity(SdkPayActivity.class, payIntent(order)).setup();
        SdkPayActivity pay = controller.get();
        waitForOrder(pay, "12.5");
        assertEquals("SAC", text(pay, R.id.coinNameTv));
        assertEquals("Coin Mall", text(pay, R.id.thirdPlatFormInfoTv));
        assertEquals("Two coffees", text(pay, R.id.orderInfoTv));

        // Opening an order for a signed-in user with a saved gesture starts the gesture lock
        // first.
        Intent lockIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(3, lockIntent.getIntExtra("gesture_validation_type", -1));
        // Moves the pay page to the background while the lock screen is on top, as Android would.
        controller.pause().stop();
        ValidateOriginGesturePwdActivity lock = Robolectric.buildActivity(ValidateOriginGesturePwdActivity.class, lockIntent).setup().get();
        // Traces the top row left to right, then down the right column, matching the saved
        // pattern.
        draw(lock.findViewById(R.id.unlockView), 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        // The lock screen finishes on a correct pattern, and the pay page must stay open after its
        // result.
        returnTo(controller, lockIntent, lock);
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.confirmOrderBtn).performClick();
        // Confirming moves the pager to the password keypad page.
        assertEquals(SdkPagerAdapter.PAGE_TWO, ((NoScrollViewPager) pay.findViewById(R.id.contentVp)).getCurrentItem());
        type(pay, AppTest.PAY_PWD);
        // A correct fund password pays and starts the completion screen, and the pay page
        // finishes.
        SdkPayCompletionActivity completion = Robolectric.buildActivity(SdkPayCompletionActivity.class, AppTest.nextStarted(pay)).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals("12.5", text(completion, R.id.amountInfoTv));

        completion.findViewById(R.id.completeBtn).performClick();
        // The reply is an intent whose action is the app's scheme and that carries the result as
        // extras.
        Intent reply = shadowOf(completion).getNextStartedActivity();
        assertEquals(APP_ID, reply.getAction());
        assertEquals("pay", reply.getStringExtra("action"));
        assertEquals(1, reply.getIntExtra("pay_status", 0));
        assertEquals(order.get("third_order_no"), reply.getStringExtra("thirdOrderNo"));
        Map<String, Object> status = orderStatus((String) order.get("third_order_no"));
        // The wallet's order number in the reply must match the one the server recorded for the
        // app's order.
        assertEquals(status.get("orderNo"), reply.getStringExtra("orderNo"));
        // 100 - 12.5 = 87.5; compareTo ignores scale, so a balance such as 87.50 also passes.
        assertEquals(0, new BigDecimal("87.5").compareTo(AppTest.account(phone).balance("SAC")));
    }

    /** A signed-out payer signs in first; the order then loads. */
    @Test
    public void signedOutPayerSignsInBeforeTheOrderLoads() {
        String phone = AppTest.newAccount();
        // Adds this device's id to the account's device list before the session is cleared.
        AppTest.account(phone).devices.add(SpUtil.getOrCreateUuid(app));
        AppUtils.clearUserSession(app);
        Map<String, Object> order = createOrder("3", "A cake", false);

        ActivityController<SdkPayActivity> controller = Robolectric.buildActivity(SdkPayActivity.class, payIntent(order)).setup();
        SdkPayActivity pay = controller.get();
        Intent loginIntent = shadowOf(pay).getNextStartedActivity();
        // With no session, the pay page starts sign-in instead of loading the order, and marks the
        // intent as coming from it.
        assertTrue(loginIntent.getBooleanExtra("from_sdk_pay_page", false));
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_account)).setContent(phone);
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_password)).setContent(AppTest.LOGIN_PWD);
        login.findViewById(R.id.tv_login).performClick();
        AppTest.waitUntil(login::isFinishing);
        // A successful sign-in returns RESULT_OK, which the pay page receives through returnTo
        // before loading the order.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnTo(controller, loginIntent, login);

        waitForOrder(pay, "3");
        assertFalse(pay.isFinishing());
    }

    /** A wrong fund password (40012) pays nothing and leaves the keypad for another try. */
    @Test
    public void wrongFundPasswordPaysNothingAndAllowsAnotherTry() {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "SAC", "100");
        SdkPayActivity pay = Robolectric.buildActivity(SdkPayActivity.class, payIntent(createOrder("20", "A lamp", false))).setup().get();
        waitForOrder(pay, "20");
        pay.findViewById(R.id.confirmOrderBtn).performClick();

        // 654321 is not AppTest.PAY_PWD.
        type(pay, "654321");
        AppTest.waitUntil(() -> "Wrong fund password".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started after the failure, and the keypad stays up for another try.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(SdkPagerAdapter.PAGE_TWO, ((NoScrollViewPager) pay.findViewById(R.id.contentVp)).getCurrentItem());
        assertEquals(0, new BigDecimal("100").compareTo(AppTest.account(phone).balance("SAC")));

        type(pay, AppTest.PAY_PWD);
        assertEquals(SdkPayCompletionActivity.class.getName(), AppTest.nextStarted(pay).getComponent().getClassName());
        // The second, correct try pays: 100 - 20 = 80.
        assertEquals(0, new BigDecimal("80").compareTo(AppTest.account(phone).balance("SAC")));
    }

    /** A temporary token the server no longer knows (40008) is replaced once and the order loads. */
    @Test
    public void expiredTemporaryTokenIsRenewed() {
        AppTest.newAccount();
        // Seeds preferences with a token value the server does not know.
        SpUtil.saveString(app, "t_token", "expired");
        SdkPayActivity pay = Robolectric.buildActivity(SdkPayActivity.class, payIntent(createOrder("7", "A book", false))).setup().get();
        waitForOrder(pay, "7");
        String renewed = SpUtil.getString2(app, "t_token", "");
        // Loading the order must leave a new, non-empty token in the same preference.
        assertNotEquals("expired", renewed);
        assertFalse(renewed.isEmpty());
    }

    /** An order that asks for validation is paid after the SMS check. */
    @Test
    public void orderThatAsksForValidationPassesTheSmsCheckFirst() {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "SAC", "100");
        // validate = true sends validate=1, which makes the order require the SMS check.
        Map<String, Object> order = createOrder("5", "A pen", true);
        ActivityController<SdkPayActivity> controller = Robolectric.buildActivity(SdkPayActivity.class, payIntent(order)).setup();
        SdkPayActivity pay = controller.get();
        waitForOrder(pay, "5");

        pay.findViewById(R.id.confirmOrderBtn).performClick();
        Intent checkIntent = shadowOf(pay).getNextStartedActivity();
        // For this order, confirming starts the SMS check instead of the keypad.
        assertTrue(checkIntent.getBooleanExtra("is_from_sdk_pay_page", false));
        controller.pause().stop();
        ValidatePhoneMsgActivity check = Robolectric.buildActivity(ValidatePhoneMsgActivity.class, checkIntent).setup().get();
        // Waits until the server has issued a code for this phone under PAY_BY_ADDR_TOKEN, then
        // types that code.
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "PAY_BY_ADDR_TOKEN") != null);
        ((GeneralMyCombinEdit) check.findViewById(R.id.gmce_captcha)).setContent(StandIn.smsCode(phone, "PAY_BY_ADDR_TOKEN"));
        check.findViewById(R.id.tv_next_step).performClick();
        AppTest.waitUntil(check::isFinishing);
        returnTo(controller, checkIntent, check);
        // The passed check returns to the keypad page.
        assertEquals(SdkPagerAdapter.PAGE_TWO, ((NoScrollViewPager) pay.findViewById(R.id.contentVp)).getCurrentItem());

        type(pay, AppTest.PAY_PWD);
        assertEquals(SdkPayCompletionActivity.class.getName(), AppTest.nextStarted(pay).getComponent().getClassName());
        // The server must mark the order as paid.
        assertEquals(Boolean.TRUE, orderStatus((String) order.get("third_order_no")).get("paid"));
    }

    /** The screen turned once the order is in shows the order again. */
    @Test
    public void turnedScreenShowsTheOrderAgain() {
        AppTest.newAccount();
        ActivityController<SdkPayActivity> controller = Robolectric.buildActivity(SdkPayActivity.class,
                payIntent(createOrder("4", "A scarf", false))).setup();
        waitForOrder(controller.get(), "4");
        // Recreates the activity as a configuration change would; the new instance must show the
        // amount and order text again.
        controller.recreate();
        waitForOrder(controller.get(), "4");
        assertEquals("A scarf", text(controller.get(), R.id.orderInfoTv));
    }

    /** An intent that lacks a value loads no order, and confirming it asks to try later. */
    @Test
    public void incompleteIntentLoadsNoOrderAndCannotBeConfirmed() {
        AppTest.newAccount();
        // Blanking app_sign leaves the intent one value short.
        Intent intent = payIntent(createOrder("9", "A cup", false)).putExtra("app_sign", "");
        SdkPayActivity pay = Robolectric.buildActivity(SdkPayActivity.class, intent).setup().get();
        // Waits with a condition that holds at once before reading the amount.
        AppTest.waitUntil(() -> true);
        // No amount is shown, because no order was loaded.
        assertEquals("", text(pay, R.id.amountTv));
        pay.findViewById(R.id.confirmOrderBtn).performClick();
        assertEquals(pay.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
        // The pager stays on the order page.
        assertEquals(SdkPagerAdapter.PAGE_ONE, ((NoScrollViewPager) pay.findViewById(R.id.contentVp)).getCurrentItem());
    }

    /** The intent the app's SDK sends for an order; the app passes its appid as the scheme. */
    private Intent payIntent(Map<String, Object> order) {
        // Reads the server's third_order_no, auth_code and app_sign fields into the extras the pay
        // page reads.
        return new Intent().setClassName(app, SdkPayActivity.class.getName())
                .putExtra("thirdOrderNo", (String) order.get("third_order_no"))
                .putExtra("authCode", (String) order.get("auth_code"))
                .putExtra("app_sign", (String) order.get("app_sign"))
                .putExtra("scheme", APP_ID);
    }

    private static void waitForOrder(SdkPayActivity pay, String amount) {
        // The amount view filling in with the expected text is the sign that the order has loaded.
        AppTest.waitUntil(() -> amount.equals(text(pay, R.id.amountTv)));
    }

    /** Types on the pay page's keypad, whose keys show their digits unshuffled. */
    private static void type(SdkPayActivity pay, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' picks the key: '6' gives index 6, button06. A character other than 0-9
            // would fall outside KEYS.
            pay.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** The caller comes back to the front and gets the finished screen's result. */
    private static void returnTo(ActivityController<?> caller, Intent request, Activity finished) {
        // Order matters: restart brings the caller back to started, then the result is delivered,
        // then it resumes, just as Android delivers results before onResume.
        caller.restart();
        shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
    }

    /** Draws through the points (0-8, rows of three) of a gesture lock. */
    private static void draw(View lock, int... points) {
        // The view is split into a 3 by 3 grid using its shorter side; a view with no size makes
        // cell 0, so every touch lands at the origin.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Point p is column p % 3 and row p / 3, touched at its cell's centre: point 5 is
            // column 2, row 1, so x = 2.5 * cell and y = 1.5 * cell.
            touch(lock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, time,
                    (points[i] % 3 + 0.5f) * cell, (points[i] / 3 + 0.5f) * cell);
        }
        // Every event carries the same timestamp; the final lift is sent at the origin.
        touch(lock, MotionEvent.ACTION_UP, time, 0, 0);
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Each event is obtained from the pool and recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The merchant's side: a new order of the app on the stand-in (POST /standin/order/create). */
    private static Map<String, Object> createOrder(String amount, String info, boolean validate) {
        try {
            // Only the order text is URL-encoded; the other values are passed as written, so they
            // must not contain form-reserved characters.
            return standIn("standin/order/create", "appid=" + APP_ID + "&amount=" + amount + "&coinName=SAC&orderinfo="
                    + URLEncoder.encode(info, "UTF-8") + "&validate=" + (validate ? 1 : 0));
        } catch (Exception e) {
            // Any failure, including the encoder's checked exception, fails the test.
            throw new AssertionError(e);
        }
    }

    /** An order's state on the stand-in (GET /standin/order/status). */
    private static Map<String, Object> orderStatus(String thirdOrderNo) {
        // third_order_no is passed unencoded in the form.
        return standIn("standin/order/status", "appid=" + APP_ID + "&third_order_no=" + thirdOrderNo);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> standIn(String path, String form) {
        try {
            // The path is joined straight onto the first base URL, so that URL must end with a
            // slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(ProtoBase.BASE_URLS[0] + path).openConnection();
            // Enabling output makes HttpURLConnection send this form as a POST body, for status
            // reads as well as order creation.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Returns only the JSON's "result" member as a map, or null if it is absent; Gson
                // reads numbers in it as Double.
                return (Map<String, Object>) new Gson().fromJson(in, Map.class).get("result");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
