package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.widget.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 67 and 68: the game tab opens the game server's game page in the browser, and a purchase on
 * that page goes through the app's pay dialog. The stand-in serves both pages; as Robolectric's
 * WebView runs no script, the tests call the bridges as the pages' scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private static final String GAME_PAGE = "http://gamepet.prodhost.example/h5/game.html";
    private static final String PAY_PAGE = "http://gamepet.prodhost.example/h5/pay.html";

    @Test
    public void gameTabOpensTheGamePageWhichGetsTheSessionToken() throws Exception {
        AppTest.newAccount();
        TabMainActivity main = (TabMainActivity) Start.launch();
        Intent game = tapGameTab(main);
        // the tap is taken: the pager stays where it was
        assertEquals(TabMainActivity.TAB_INDEX_0, main.getCurrentTabIndex());
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        Uri url = Uri.parse(game.getStringExtra("url"));
        assertTrue(url.toString().startsWith(GAME_PAGE + "?"));
        assertEquals(token, url.getQueryParameter("token"));
        assertEquals("en", url.getQueryParameter("language"));
        assertFalse(game.getBooleanExtra("show_share_btn", true));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, game).setup().get();
        WebView webView = webViewOf(browser);
        assertEquals(url.toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetch(url.toString(), null).contains("app.skipPay("));
        // the page's script asks for the token: the game server is on the config's whitelist
        assertEquals(token, bridgeOf(webView).getToken());
    }

    @Test
    public void buyingOnTheGamePagePaysInTheDialogAndTellsThePage() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "150");
        BrowserActivity browser = openGame();
        WebView gameView = webViewOf(browser);

        // the page's Buy button: app.skipPay(id + '_' + type)
        bridgeOf(gameView).skipPay("1_pet");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView payView = dialog.findViewById(R.id.webView);
        Uri payUrl = Uri.parse(shadowOf(payView).getLastLoadedUrl());
        assertTrue(payUrl.toString().startsWith(PAY_PAGE + "?"));
        assertEquals("1", payUrl.getQueryParameter("id"));
        assertEquals("pet", payUrl.getQueryParameter("type"));
        assertTrue(fetch(payUrl.toString(), null).contains("Starter pet"));

        // the pay page: token from the dialog's bridge, payment with the game server, result back
        CommonDialog.WebPayBridge pay = (CommonDialog.WebPayBridge) shadowOf(payView).getJavascriptInterface("app");
        String token = pay.getToken();
        assertEquals(AppCache.getInstance().cacheDataRoot.userInfoDao.token, token);
        String reply = fetch("http://gamepet.prodhost.example/app/pay/order", "token=" + token + "&id=1&type=pet");
        assertTrue(reply, reply.contains("\"code\":200"));
        pay.payCallBack("{\"transferType\":\"pet\",\"state\":\"success\"}");

        assertFalse(dialog.isShowing());
        assertEquals("javascript:payCallBack('success','pet')", shadowOf(gameView).getLastLoadedUrl());
        assertTrue(AppTest.account(phone).buyPet);
        assertEquals(0, new BigDecimal("50").compareTo(AppTest.account(phone).balance("PET")));
    }

    @Test
    public void payDialogGivesNoTokenToAPageOfAnotherSite() throws Exception {
        AppTest.newAccount();
        WebView gameView = webViewOf(openGame());
        bridgeOf(gameView).skipPay("2_pet");
        WebView payView = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        CommonDialog.WebPayBridge pay = (CommonDialog.WebPayBridge) shadowOf(payView).getJavascriptInterface("app");
        // the pay page sends the dialog elsewhere
        shadowOf(payView).getWebViewClient().onPageStarted(payView, "https://elsewhere.example/pay.html", null);
        assertNull(pay.getToken());
    }

    /** From the app's start, the game tab's tap to the game page in the browser. */
    private static BrowserActivity openGame() throws Exception {
        Intent game = tapGameTab((TabMainActivity) Start.launch());
        return Robolectric.buildActivity(BrowserActivity.class, game).setup().get();
    }

    /** Taps the game tab and returns the intent of the browser it opens. */
    private static Intent tapGameTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(TabMainActivity.TAB_INDEX_1).performClick();
        final Intent[] started = new Intent[1];
        AppTest.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && BrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    static WebView webViewOf(Activity browser) {
        return (WebView) ((ViewGroup) browser.findViewById(R.id.webView1)).getChildAt(0);
    }

    static BrowserActivity.JsBridge bridgeOf(WebView webView) {
        return (BrowserActivity.JsBridge) shadowOf(webView).getJavascriptInterface("app");
    }

    /** What a page's script gets from its server: GET, or POST of a form when one is given. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }
}
