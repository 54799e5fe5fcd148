/*
 * Checks what the app does with a push message, online and offline, and what the opened screens
 * then show. Each test creates an account through AppTest and builds the message JSON with push().
 * It then hands that JSON either as a UMessage to the handlers PushAgent holds, or through
 * deliver() as the 'body' extra to a screen's onMessage. The assertions follow the stored unread
 * count (SpUtil key unread_notice_num), the launcher badge, the screen or link opened, the gesture
 * check and where back leads. setUp starts the app through AppTest.startSignedOut, and tearDown
 * clears the session each test leaves.
 */
package com.belveria.wallet.utils;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.OuterBrowserActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 88: push notifications. The push service can't be reached here, so each test hands the app's
 * handlers the message a push brings: online, the UMessage that Umeng gives the handlers that
 * UmengHelper registers at the application's start; offline (through a phone maker's channel),
 * the intent with the message as its "body" that the push library hands a screen's onMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Used both as the push's target activity and to check which screen a tap starts.
     */
    private static final String DETAIL = TradeHistoryDetailActivity.class.getName();

    private Application app;

    @Before
    public void setUp() {
        app = AppTest.startSignedOut();
        AppTest.installBadgeLauncher();
    }

    @After
    public void tearDown() {
        AppUtils.clearUserSession(app);
    }

    @Test
    public void aPushCountsTheUnreadAndItsTapOpensTheTrade() throws Exception {
        String phone = AppTest.newAccount();
        String record = sendRedPacket(phone);
        String message = AppTest.addNotice(phone, "noticeType", "2", "title", "Red packet sent", "content", "30 USDT");
        String push = push("Red packet sent", "go_activity", DETAIL, "recdId", record, "msgId", message);

        // Online path: the message handler alone, with no tap, must bring the stored unread count
        // to 2 and put that number on the badge.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject(push)));
        // the new account's welcome notice and the red packet's
        AppTest.waitUntil(() -> SpUtil.getInt2(app, "unread_notice_num", 0) == 2);
        assertEquals(2, AppTest.badge());

        // A second UMessage from the same JSON with clickOrDismiss set stands for the tap; the
        // click handler must then start the screen the push names, DETAIL.
        UMessage tapped = new UMessage(new JSONObject(push));
        tapped.clickOrDismiss = true;
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, tapped);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DETAIL, opened.getComponent().getClassName());
        // Built from the very intent the click handler started, the detail screen loads the trade
        // the push names; -30 is the 30 USDT that sendRedPacket sent out.
        TradeHistoryDetailActivity detail = Robolectric.buildActivity(TradeHistoryDetailActivity.class, opened).setup().get();
        AppTest.waitUntil(() -> "-30".equals(text(detail, R.id.tradeNumTv)));
        // Opening it also marks the red packet's notice (its msgId) read, so AppTest's unread
        // count falls from 2 to 1 and only the welcome notice is left.
        AppTest.waitUntil(() -> AppTest.unreadNotices() == 1);
    }

    @Test
    public void anOfflinePushOpensItsLinkAndMarksTheNoticeRead() throws Exception {
        AppTest.newAccount();
        // Before the push only the welcome notice is unread.
        assertEquals(1, AppTest.unreadNotices());
        // Built with no url, so any page it loads comes from the push.
        OuterBrowserActivity browser = Robolectric.buildActivity(OuterBrowserActivity.class,
                new Intent(app, OuterBrowserActivity.class)).setup().get();

        // the welcome notice of the stand-in's data file is system notice 1
        deliver(browser, push("Welcome", "go_custom", "", "jumpUrl", "https://pages.walletsite.example/welcome.html",
                "noticeInfoId", "1"));
        // With go_custom, the push's jumpUrl is loaded into this screen's WebView, checked through
        // its shadow's last loaded URL.
        AppTest.waitUntil(() -> "https://pages.walletsite.example/welcome.html".equals(shadowOf(AppTest.webViewOf(browser)).getLastLoadedUrl()));
        // The default -1 keeps a missing key from passing as 0; with notice 1 read, the stored
        // count, AppTest's count and the badge all reach 0.
        AppTest.waitUntil(() -> SpUtil.getInt2(app, "unread_notice_num", -1) == 0);
        assertEquals(0, AppTest.unreadNotices());
        assertEquals(0, AppTest.badge());
        // opened from a push, back leads to the main tabs
        browser.onBackPressed();
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(browser).getComponent().getClassName());
    }

    @Test
    public void aPushToTheInAppBrowserLoadsItsLinkAndBackLeadsToTheMainTabs() throws Exception {
        AppTest.newAccount();
        // Starts on the site's root page, so the wait below sees the push's link replace it.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", "https://pages.walletsite.example/")).setup().get();

        // go_activity naming BrowserActivity, the screen already shown: the test expects this same
        // screen to load jumpUrl.
        deliver(browser, push("News", "go_activity", BrowserActivity.class.getName(),
                "jumpUrl", "https://pages.walletsite.example/news.html"));
        AppTest.waitUntil(() -> "https://pages.walletsite.example/news.html".equals(shadowOf(AppTest.webViewOf(browser)).getLastLoadedUrl()));
        // Back after a push goes to the main tabs here too, as in the offline browser test.
        browser.onBackPressed();
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(browser).getComponent().getClassName());
    }

    @Test
    public void anOfflinePushOfATradeLoadsItWithoutAGestureCheckWhenNoneIsSet() throws Exception {
        String phone = AppTest.newAccount();
        String record = sendRedPacket(phone);
        // No recdId in the intent, so the trade shown can only come from the push.
        TradeHistoryDetailActivity detail = Robolectric.buildActivity(TradeHistoryDetailActivity.class,
                new Intent(app, TradeHistoryDetailActivity.class)).setup().get();

        // The push asks for the gesture check, but this account has no gesture saved, so the trade
        // loads and no other screen is started.
        deliver(detail, push("Red packet sent", "go_activity", DETAIL, "recdId", record, "needValidateGesturePwd", "1"));
        AppTest.waitUntil(() -> "-30".equals(text(detail, R.id.tradeNumTv)));
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.onBackPressed();
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void aPushThatAsksForTheGestureChecksItAndLeavingTheCheckClosesTheScreen() throws Exception {
        String phone = AppTest.newAccount();
        String record = sendRedPacket(phone);
        // With a gesture saved (the point string UnlockView gives for the path 0-1-2-5-8), the
        // same push now opens the check.
        GestureHelper.saveGesturePwd(app, "01258");
        TradeHistoryDetailActivity detail = Robolectric.buildActivity(TradeHistoryDetailActivity.class,
                new Intent(app, TradeHistoryDetailActivity.class)).setup().get();

        deliver(detail, push("Red packet sent", "go_activity", DETAIL, "recdId", record, "needValidateGesturePwd", "1"));
        // The detail screen starts the check for a result and stays open waiting on it.
        ShadowActivity.IntentForResult check = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ValidateOriginGesturePwdActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(3, check.intent.getIntExtra("gesture_validation_type", -1));
        ValidateOriginGesturePwdActivity gesture = Robolectric.buildActivity(ValidateOriginGesturePwdActivity.class,
                check.intent).setup().get();

        // Backing out finishes the check; the detail screen stays open until the check's result
        // code and intent reach it through receiveResult, and then it finishes too.
        gesture.onBackPressed();
        assertTrue(gesture.isFinishing());
        assertFalse(detail.isFinishing());
        shadowOf(detail).receiveResult(check.intent, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    /**
     * A push message as Umeng sends it: shown as a notification whose tap does afterOpen (with the
     * activity to open), and the app's own key/value pairs.
     */
    private static String push(String title, String afterOpen, String activity, String... extra) throws Exception {
        JSONObject pairs = new JSONObject();
        // extra is read as name, value, name, value: push("News", "go_activity", X, "jumpUrl",
        // url) gives extra {"jumpUrl": url}, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extra.length; i += 2) {
            pairs.put(extra[i], extra[i + 1]);
        }
        // ticker, title and text all take the title; msg_id is "uu" plus System.nanoTime(), so
        // messages built at different moments carry different ids.
        return new JSONObject().put("display_type", "notification").put("msg_id", "uu" + System.nanoTime())
                .put("body", new JSONObject().put("ticker", title).put("title", title).put("text", title)
                        .put("after_open", afterOpen).put("activity", activity))
                .put("extra", pairs).toString();
    }

    /** Hands a screen an offline push as the push library does: on its own thread, after onCreate. */
    private static void deliver(BaseActivity screen, String push) throws Exception {
        // The whole message JSON goes under "body", as the offline channel delivers it.
        Intent message = new Intent().putExtra("body", push);
        // onMessage runs on a thread other than the main one, as it does from the push library;
        // join makes deliver return only once it has finished.
        Thread library = new Thread(() -> screen.onMessage(message));
        library.start();
        library.join();
        AppTest.waitUntil(() -> true);
    }

    /** Sends a red packet of 30 USDT through the app's request; returns the record it leaves. */
    private static String sendRedPacket(String phone) {
        // The 100 USDT credit covers the 30 put into the packet.
        AppTest.credit(phone, "USDT", "100");
        AppTest.createPacket("30", "3");
        // The account's first record is taken as the packet's; its recdId is the value the pushes
        // name.
        return String.valueOf(AppTest.account(phone).records.get(0).get("recdId"));
    }
}
