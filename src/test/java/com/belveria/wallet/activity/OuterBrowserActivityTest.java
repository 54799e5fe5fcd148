/*
 * Tests that a push's jump link or an outside VIEW link opens OuterBrowserActivity, and that its
 * JavaScript bridge hands out the session token only for whitelisted pages. setUp signs in,
 * launches the app so the main tabs fetch the configuration, waits, keeps the session token from
 * AppCache and empties the queue of started activities. Each test then builds the browser from the
 * intent it gets, reads the WebView's last loaded URL and asks the bridge registered as "app" for
 * the token. nextStarted consumes queued intents until one targets the wanted class.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.Start;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.AppCache;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 69: a push's link or a link from outside opens the outer browser, whose pages call the same
 * bridge (the token only for the config's whitelist).
 */
@RunWith(RobolectricTestRunner.class)
public class OuterBrowserActivityTest {

    /**
     * The tests expect this page to be on the configuration's whitelist, because the bridge must
     * return the real token for it.
     */
    private static final String GAME_PAGE = "http://gamepet.prodhost.example/h5/game.html";

    private Application app;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTest.newAccount();
        // the main tabs fetch the configuration, with its whitelist
        Start.launch();
        // The launch is taken as done once BaseApplication.pendingTokens is non-null and
        // non-empty.
        AppTest.waitUntil(() -> BaseApplication.pendingTokens != null && !BaseApplication.pendingTokens.isEmpty());
        token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // The empty loop discards every intent queued by the launch, so nextStarted only sees what
        // the tests start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened so far
        }
    }

    @Test
    public void pushOpensItsLinkInTheOuterBrowser() throws Exception {
        UMessage push = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "Pet game").put("text", "Your pet is hungry")
                        .put("after_open", "go_activity").put("activity", OuterBrowserActivity.class.getName()))
                .put("extra", new JSONObject().put("jumpUrl", GAME_PAGE)));
        // the user taps the notification
        push.clickOrDismiss = true;
        // With clickOrDismiss set, the handler acts on "after_open" = "go_activity" and starts the
        // named activity with the extra's "jumpUrl".
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, push);
        // Fails with AssertionError if no queued intent targets OuterBrowserActivity.
        Intent intent = nextStarted(OuterBrowserActivity.class);
        assertEquals(GAME_PAGE, intent.getStringExtra("jumpUrl"));

        OuterBrowserActivity browser = Robolectric.buildActivity(OuterBrowserActivity.class, intent).setup().get();
        WebView webView = AppTest.webViewOf(browser);
        assertEquals(GAME_PAGE, shadowOf(webView).getLastLoadedUrl());
        // The page is whitelisted, so the bridge returns the same token captured in setUp.
        assertEquals(token, bridgeOf(webView).getToken());
        browser.findViewById(R.id.iv_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void linkFromOutsideOpensInTheOuterBrowser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/pets.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // Setting the package limits resolution to this app, so the manifest's browsable VIEW
        // filter decides the handler.
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(OuterBrowserActivity.class.getName(), handler.activityInfo.name);

        OuterBrowserActivity browser = Robolectric.buildActivity(OuterBrowserActivity.class,
                link.setClassName(app, handler.activityInfo.name)).setup().get();
        WebView webView = AppTest.webViewOf(browser);
        assertEquals("https://news.example/pets.html", shadowOf(webView).getLastLoadedUrl());
        // a page off the whitelist gets no token
        assertEquals("", bridgeOf(webView).getToken());
        // its link to a whitelisted page: no token until that page starts
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, GAME_PAGE);
        assertEquals("", bridgeOf(webView).getToken());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GAME_PAGE, null);
        assertEquals(token, bridgeOf(webView).getToken());

        // the page's close button leads to the main tabs
        browser.findViewById(R.id.iv_cross).performClick();
        // The return value is unused; the call itself is the check, as it throws when
        // TabMainActivity was not started.
        nextStarted(TabMainActivity.class);
    }

    private Intent nextStarted(Class<?> screen) {
        // Each intent read is removed from the queue, including those skipped for not matching.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static OuterBrowserActivity.JsBridge bridgeOf(WebView webView) {
        // "app" is the name the browser registers its bridge under; a different name would give
        // null here.
        return (OuterBrowserActivity.JsBridge) shadowOf(webView).getJavascriptInterface("app");
    }
}
