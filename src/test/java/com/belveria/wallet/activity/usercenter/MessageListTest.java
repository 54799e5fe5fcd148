/*
 * Covers the message list reached from the mine tab: opening messages by kind, marking them read,
 * deleting them, and ending a session. The unread count is checked in three places that must
 * agree: the "unread_notice_num" preference, the server's count from AppTest.unreadNotices, and
 * the launcher badge from AppTest.badge. Every test starts signed out with a badge launcher
 * installed, and the user session is cleared afterwards. Messages are added with AppTest.addNotice
 * as field name and value pairs, and rows are found by their title among the rows the list is
 * showing.
 */
package com.belveria.wallet.activity.usercenter;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.AboutActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.SimpleDataIndicateActivity;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

/**
 * Job 87: the messages of the mine tab, read, marked and deleted, with the unread count on the
 * tab and the launcher's badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    /**
     * Set again for each test by setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppTest.startSignedOut();
        // READ_PHONE_STATE is granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Installed so that AppTest.badge has a launcher badge to read.
        AppTest.installBadgeLauncher();
    }

    @After
    public void tearDown() {
        // Clearing the session keeps a signed-in account from carrying over into the next test.
        AppUtils.clearUserSession(app);
    }

    @Test
    public void theMineTabOpensTheMessagesAndATapReadsOne() throws Exception {
        String phone = AppTest.newAccount();
        // noticeType "2" with a title and content; a new account also starts with a welcome
        // notice.
        AppTest.addNotice(phone, "noticeType", "2", "title", "Red packet received", "content", "You got 3 USDT");
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
        // the new account's welcome notice and the red packet's
        AppTest.waitUntil(() -> main.get().findViewById(R.id.dotTv).isShown());
        // Two unread messages, the welcome notice and this one, put 2 on the badge.
        assertEquals(2, AppTest.badge());

        main.get().findViewById(R.id.messageIv).performClick();
        MessageListActivity list = open(AppTest.nextStarted(main.get()), MessageListActivity.class);
        AppTest.waitUntil(() -> row(list, "Welcome") != null);
        View welcome = row(list, "Welcome");
        // The dot marks an unread row.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.dotView).getVisibility());
        welcome.performClick();

        // a message without a link shows its title and details
        SimpleDataIndicateActivity shown = open(AppTest.nextStarted(list), SimpleDataIndicateActivity.class);
        assertEquals("Welcome", text(shown, R.id.tv_title));
        // (the system notice of the stand-in's data file)
        assertTrue(text(shown, R.id.detailsTv).startsWith("Keep your fund password safe."));
        // Opening a message hides its dot in the list.
        assertEquals(View.GONE, row(list, "Welcome").findViewById(R.id.dotView).getVisibility());
        // Reading one of the two leaves one unread in the preference and on the server.
        AppTest.waitUntil(() -> SpUtil.getInt2(app, "unread_notice_num", 0) == 1);
        assertEquals(1, AppTest.unreadNotices());

        // back on the tab, one is left unread
        main.pause().stop().restart().start().resume();
        assertTrue(main.get().findViewById(R.id.dotTv).isShown());
        assertEquals(1, AppTest.badge());
    }

    @Test
    public void eachKindOfMessageOpensItsPage() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.addNotice(phone, "noticeType", "2", "title", "Transfer received", "content", "10 USDT");
        // noticeType "1" carries a jumpUrl in place of content.
        AppTest.addNotice(phone, "noticeType", "1", "title", "Promotion", "jumpUrl", "https://pages.walletsite.example/promo.html");
        AppTest.addNotice(phone, "noticeType", "0", "title", "Version 2.0", "content", "A new version is out");
        MessageListActivity list = openMessages("Version 2.0");

        // an update: its button opens About, which checks for the new version
        row(list, "Version 2.0").findViewById(R.id.submitBtn).performClick();
        Intent about = AppTest.nextStarted(list);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The extra asks About to check for a new version on its own.
        assertTrue(about.getBooleanExtra("need_ask_new_version_auto", false));
        // a message with a link opens it in the browser
        row(list, "Promotion").performClick();
        Intent browser = AppTest.nextStarted(list);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://pages.walletsite.example/promo.html", browser.getStringExtra("url"));
        // a trade opens the history
        row(list, "Transfer received").performClick();
        assertEquals(TradeHistoryActivity.class.getName(), AppTest.nextStarted(list).getComponent().getClassName());

        // Four messages are counted (the welcome notice and three added); opening three of them
        // leaves one unread.
        AppTest.waitUntil(() -> AppTest.unreadNotices() == 1);
    }

    @Test
    public void aLongPressDeletesAMessageAndOnlyAnUnreadOneLowersTheCount() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.addNotice(phone, "noticeType", "2", "title", "Transfer received", "content", "10 USDT");
        AppTest.addNotice(phone, "noticeType", "2", "title", "Transfer sent", "content", "5 USDT");
        MessageListActivity list = openMessages("Transfer sent");
        // Setting the local count by hand shows whether a delete lowers it.
        SpUtil.saveInt(app, "unread_notice_num", 3);

        row(list, "Transfer sent").performLongClick();
        // Deleting the unread "Transfer sent" lowers the local count from 3 to 2 and leaves 2
        // unread on the server.
        confirm();
        AppTest.waitUntil(() -> row(list, "Transfer sent") == null);
        assertEquals(2, (int) SpUtil.getInt2(app, "unread_notice_num", 0));
        assertEquals(2, AppTest.unreadNotices());

        row(list, "Transfer received").performClick();
        AppTest.waitUntil(() -> SpUtil.getInt2(app, "unread_notice_num", 0) == 1);
        // "Transfer received" was read first, so deleting it leaves the local count at 1.
        row(list, "Transfer received").performLongClick();
        confirm();
        AppTest.waitUntil(() -> row(list, "Transfer received") == null);
        assertEquals(1, (int) SpUtil.getInt2(app, "unread_notice_num", 0));
        // Only the welcome notice remains.
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void markingAllReadClearsTheDotsTheCountAndTheBadge() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.addNotice(phone, "noticeType", "2", "title", "Transfer received", "content", "10 USDT");
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
        AppTest.waitUntil(() -> main.get().findViewById(R.id.dotTv).isShown());
        MessageListActivity list = openMessages("Welcome");

        // The title bar's right action marks every message read.
        list.findViewById(R.id.rightTv).performClick();
        AppTest.waitUntil(() -> row(list, "Welcome").findViewById(R.id.dotView).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, "Transfer received").findViewById(R.id.dotView).getVisibility());
        // The default of -1 keeps a missing key from passing as 0.
        AppTest.waitUntil(() -> SpUtil.getInt2(app, "unread_notice_num", -1) == 0);
        assertEquals(0, AppTest.unreadNotices());

        main.pause().stop().restart().start().resume();
        assertFalse(main.get().findViewById(R.id.dotTv).isShown());
        assertEquals(0, AppTest.badge());
    }

    @Test
    public void anEndedSessionSendsTheMessagesToTheLogin() throws Exception {
        AppTest.newAccount();
        // Ending the session on the server first makes the list's first request fail.
        StandIn.state().logout(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class)).setup().get();

        Intent next = AppTest.nextStarted(list);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        // The list sends the user back to the main tabs with force_logout set, and clears the
        // device's token.
        assertTrue(next.getBooleanExtra("force_logout", false));
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    /** The message list as the mine tab's message icon opens it, once the newest message shows. */
    private MessageListActivity openMessages(String newest) {
        MessageListActivity list = open(new Intent(app, MessageListActivity.class), MessageListActivity.class);
        AppTest.waitUntil(() -> row(list, newest) != null);
        return list;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails early if the intent targets another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView rows(MessageListActivity list) {
        // The RecyclerView inside the pull-to-refresh wrapper.
        return ((PullToRefreshRecycler) list.findViewById(R.id.pullRecycler)).recyclerView;
    }

    /** The shown row of the message with this title, or null. */
    private static View row(MessageListActivity list, String title) {
        RecyclerView rows = rows(list);
        // Only rows laid out as children are searched, so a message scrolled off screen is not
        // found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.titleTv)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Confirms the dialog that asks before deleting. */
    private static void confirm() {
        // Waits for the dialog holding the OK button, then clicks it.
        AppTest.shownDialog(R.id.bt_permision_ok).findViewById(R.id.bt_permision_ok).performClick();
    }
}
