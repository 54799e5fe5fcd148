/*
 * Drives BrowserActivity under Robolectric by building it from intents and then calling its
 * WebViewClient, its WebChromeClient and the JsBridge it registers as "app" directly, as the
 * loaded pages would. Each test then checks what comes out: started intents, dialogs, toasts, the
 * clipboard and saved files. setUp grants storage and mounts external storage before any browser
 * is built. Tests that depend on the token or on native-screen jumps first sign in and run
 * Start.launch, so that BaseApplication.pendingTokens holds the configuration's whitelist.
 * Resetting that field to null imitates a start before the configuration arrives. Small helpers
 * build a browser, read the token a page gets for a URL, and find a share-board item by its label.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.Start;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.pos.POSRecordActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.widget.e.WebContentSizeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/**
 * Jobs 62-64, 66 and 70: the in-app browser and the JS bridge "app" that its pages call. The pages
 * are the stand-in's; as Robolectric's WebView runs no script, the tests call the bridge as the
 * pages' scripts do and check what those scripts would get.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * NOTICE is the page the home tab's notice opens. Once the whitelist is known, it may also
     * call interfaceJump, as the native-screen test shows.
     */
    private static final String NOTICE = "https://pages.walletsite.example/notice1.html";
    /**
     * GAME_PAGE and PICTURE are public so other tests can reuse them. GAME_PAGE is the address the
     * token tests expect to receive the real token.
     */
    public static final String GAME_PAGE = "http://gamepet.prodhost.example/h5/game.html";
    public static final String PICTURE = "http://gamepet.prodhost.example/h5/pet.png";

    /**
     * Reassigned by setUp before each test. It is the same Application that shadowOf(app) reads
     * started activities and popups from, so intents built with it and checks made on it agree.
     */
    private Application app;

    @Before
    public void setUp() {
        app = withStorage();
    }

    /** Starts the stand-in, with the storage that the browser asks for when it opens, where pictures are saved. */
    public static Application withStorage() {
        // This must run before any activity is built, since every test and helper here talks to
        // the backend it starts.
        AppTest.startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // Both read and write permissions are granted up front because the browser asks for them
        // when it opens. Without them, the save tests would not reach the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The mounted state is what lets saves succeed. pictureIsNotSavedWithoutStorage overrides
        // it with MEDIA_UNMOUNTED after this has run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    @Test
    public void pageOpensUnderItsTitleGoesBackThroughItsHistoryAndPicksAnImage() {
        // as the home tab's notice opens it
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class)
                .putExtra("title", app.getString(R.string.public_notice)).putExtra("url", NOTICE));
        WebView webView = AppTest.webViewOf(browser);
        assertEquals(NOTICE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.public_notice), ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar progress = browser.findViewById(R.id.progressBar1);
        // At 40 the bar shows with that exact progress, and at 100 it hides, so the bar is visible
        // only while a page is loading.
        chrome.onProgressChanged(webView, 40);
        assertTrue(progress.isShown());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertFalse(progress.isShown());

        // a link on the page opens in the same view
        String second = "https://pages.walletsite.example/notice2.html";
        // false means the WebView loads the link itself instead of the app opening another screen.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, second));
        // Two entries give the view exactly one step back. After that single goBack, the history
        // holds one page, so the next back click leaves the browser.
        shadowOf(webView).pushEntryToHistory(NOTICE);
        shadowOf(webView).pushEntryToHistory(second);

        // the page's file input: the image chooser opens and the picked image goes back to the page
        final Uri[][] picked = new Uri[1][];
        // The lambda keeps the Uri array the page would receive. true tells the WebView that the
        // browser handles the chooser itself. FileChooserParams is passed as null.
        assertTrue(chrome.onShowFileChooser(webView, value -> picked[0] = value, null));
        Intent chooser = shadowOf(browser).peekNextStartedActivityForResult().intent;
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result is delivered against the chooser intent. The picked Uri reaches the page
        // callback as a one-element array.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        // back: through the page's history first, then out of the browser
        browser.findViewById(R.id.iv_back).performClick();
        // One goBack and no finish proves the history is used first.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.findViewById(R.id.iv_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void closeGoesToTheMainTabsUnlessTheOpenerAsksToFinish() {
        // Without finish_current_page, the cross starts TabMainActivity and leaves the browser
        // open. With it set to true, the second browser finishes instead.
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE));
        browser.findViewById(R.id.iv_cross).performClick();
        assertEquals(TabMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(browser.isFinishing());

        browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE).putExtra("finish_current_page", true));
        browser.findViewById(R.id.iv_cross).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void shareIconCopiesThePageLinkFromTheShareBoard() {
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE));
        WebView webView = AppTest.webViewOf(browser);
        View shareIcon = browser.findViewById(R.id.rightIv);
        // The share icon stays hidden until onPageFinished, so a half-loaded page cannot be
        // shared.
        assertFalse(shareIcon.isShown());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, NOTICE);
        assertTrue(shareIcon.isShown());

        shareIcon.performClick();
        // The share board is an AlertDialog whose list items are labels. Items are found by label
        // through indexOf, so reordering them does not break the test.
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cancle_share), board.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        shadowOf(board).clickOnItem(indexOf(board, app.getString(R.string.copy_link)));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NOTICE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCaptureIsSharedOnceThePosterTellsItsSize() {
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        // the game page's "Share poster"
        String poster = "http://gamepet.prodhost.example/h5/poster.html?text=Pet";
        // shareCapture takes JSON with title and webUrl. The poster is loaded into a second
        // WebView that sits as the first child of a popup window's content.
        bridgeOf(AppTest.webViewOf(browser)).shareCapture("{\"title\":\"Pet game\",\"webUrl\":\"" + poster + "\"}");
        // the poster shows over the page and reports its size in CSS pixels
        WebView posterView = (WebView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(poster, shadowOf(posterView).getLastLoadedUrl());
        // No board yet: the capture waits for the poster to report its size.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((WebContentSizeBridge) shadowOf(posterView).getJavascriptInterface("app")).getContentHeight("320", "240");
        // captured a second later, the share board 0.3 s after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // 1300 ms covers the one-second capture delay plus the 0.3 s before the board, so after
        // this idle the board must be the latest dialog.
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // indexOf returns -1 here, so the capture board offers no copy-link item.
        assertEquals(-1, indexOf(board, app.getString(R.string.copy_link)));
        shadowOf(board).clickOnItem(indexOf(board, app.getString(R.string.wechat)));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing WeChat and draining the main looper dismisses the poster popup.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void shareWithoutContentIsRefused() {
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        BrowserActivity.JsBridge bridge = bridgeOf(AppTest.webViewOf(browser));
        // An empty image string is refused at once with a toast, before any board opens.
        bridge.shareGameImage("");
        assertEquals(app.getString(R.string.share_fail_for_content_is_null), ShadowToast.getTextOfLatestToast());
        // a link share whose link is missing
        bridge.shareLink("{\"title\":\"Pet game\"}");
        // A link share without webUrl still opens the board. Only picking its first item reports
        // try_later.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageImagesAreSavedToTheGallery() throws Exception {
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        BrowserActivity.JsBridge bridge = bridgeOf(AppTest.webViewOf(browser));
        // The directory the bridge saves pictures into, under external storage.
        File gallery = new File(Environment.getExternalStorageDirectory(), "tokenew_pic");

        // "Save picture": the picture's address, loaded from the game server
        bridge.saveImageForUrl(PICTURE);
        // The toast is awaited rather than checked at once, since the save finishes after the
        // bridge call returns.
        AppTest.waitUntil(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(gallery, "zfb_pay.png").length() > 0);

        // "Save card": a PNG data URL drawn by the page
        ShadowToast.reset();
        // A 24x14 bitmap is compressed to PNG and Base64-encoded with NO_WRAP, so the data URL
        // carries no line breaks.
        Bitmap card = Bitmap.createBitmap(24, 14, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.PNG, 100, png);
        bridge.saveImageForBase64("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        AppTest.waitUntil(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // Two entries show the card went to its own file and did not overwrite zfb_pay.png.
        assertEquals(2, gallery.list().length);
    }

    @Test
    public void pictureIsNotSavedWithoutStorage() {
        // Storage is unmounted after setUp but before the browser opens. The URL save then ends in
        // save_fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        bridgeOf(AppTest.webViewOf(browser)).saveImageForUrl(PICTURE);
        AppTest.waitUntil(() -> app.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pageCallsTheAppThroughTheBridge() throws Exception {
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE));
        BrowserActivity.JsBridge bridge = bridgeOf(AppTest.webViewOf(browser));
        // getVersion returns the package's versionName as read from the package manager.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, bridge.getVersion());

        bridge.updateTitle("Notice of the day");
        assertEquals("Notice of the day", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        // The flag arrives as the string "true", as a page's script would pass it.
        bridge.hideTitleView("true");
        assertFalse(browser.findViewById(R.id.titleBarView).isShown());

        // openWebView starts a new BrowserActivity with url and title extras, rather than loading
        // into this view.
        bridge.openWebView("{\"url\":\"" + GAME_PAGE + "\",\"title\":\"Pet game\"}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(GAME_PAGE, page.getStringExtra("url"));
        assertEquals("Pet game", page.getStringExtra("title"));

        bridge.jumpToAppList();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
        // jumpToAppList opens TabMainActivity with page_turn_num 2.
        assertEquals(2, main.getIntExtra("page_turn_num", -1));

        bridge.closeWebView();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pageChecksForAnInstalledAppAndLaunchesIt() throws Exception {
        // Signs in and loads the configuration before the bridge is used.
        whitelistIsKnown();
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE));
        BrowserActivity.JsBridge bridge = bridgeOf(AppTest.webViewOf(browser));
        // false while the package is absent from the package manager.
        assertFalse(bridge.doAppInfoController("{\"target\":\"com.petpark.app\"}"));

        PackageInfo petPark = new PackageInfo();
        petPark.packageName = "com.petpark.app";
        // A PackageInfo carrying only its packageName is enough for the check to find it.
        shadowOf(app.getPackageManager()).installPackage(petPark);
        assertTrue(bridge.doAppInfoController("{\"target\":\"com.petpark.app\"}"));
        // mode 1 opens the named screen of the app
        assertTrue(bridge.doAppInfoController("{\"mode\":\"1\",\"target\":\"com.petpark.app\",\"params\":\"com.petpark.app.ShopActivity\"}"));
        // With mode 1, params names the activity class, and the bridge starts that component of
        // the target package.
        assertEquals(new ComponentName("com.petpark.app", "com.petpark.app.ShopActivity"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void tokenGoesOnlyToPagesOnTheConfigsWhitelist() throws Exception {
        AppTest.newAccount();
        // the main tabs fetch the configuration, with its whitelist
        Start.launch();
        // A non-empty pendingTokens is the sign that the configuration and its whitelist have
        // arrived.
        AppTest.waitUntil(() -> BaseApplication.pendingTokens != null && !BaseApplication.pendingTokens.isEmpty());
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;

        // A page off the whitelist gets "abc" rather than the signed-in token.
        assertEquals("abc", tokenOn("https://news.example/article.html"));
        BrowserActivity game = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        WebView webView = AppTest.webViewOf(game);
        assertEquals(token, bridgeOf(webView).getToken());
        // the page follows a link off the whitelist
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/article.html");
        assertEquals("abc", bridgeOf(webView).getToken());
        // and from there a link back onto it: no token until that page starts
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, GAME_PAGE);
        // Asking to go back to GAME_PAGE is not enough. The token returns only at onPageStarted,
        // so the check follows the page actually loading, not a requested link.
        assertEquals("abc", bridgeOf(webView).getToken());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GAME_PAGE, null);
        assertEquals(token, bridgeOf(webView).getToken());
        // a push loads a page off the whitelist into the open game
        BrowserActivity pushed = open(new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE));
        // The push JSON's extra.jumpUrl is loaded into the browser that is already open, and that
        // page off the whitelist gets "abc" too.
        pushed.onMessage(new Intent().putExtra("body", "{\"display_type\":\"notification\",\"msg_id\":\"uu1\","
                + "\"body\":{\"title\":\"News\",\"text\":\"News\",\"after_open\":\"go_custom\"},"
                + "\"extra\":{\"jumpUrl\":\"https://news.example/article.html\"}}"));
        assertEquals("https://news.example/article.html", shadowOf(AppTest.webViewOf(pushed)).getLastLoadedUrl());
        assertEquals("abc", bridgeOf(AppTest.webViewOf(pushed)).getToken());

        // the next start reads the whitelist the app stored (LitePal) until the config comes
        BaseApplication.pendingTokens = null;
        // With pendingTokens null, the decision falls back to the whitelist kept from the earlier
        // fetch. The news page still gets "abc" and GAME_PAGE still gets the token.
        assertEquals("abc", tokenOn("https://news.example/article.html"));
        assertEquals(token, tokenOn(GAME_PAGE));

        // signed out, a whitelisted page gets a stand-in value
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        // An empty token turns the whitelisted page's value into "efg".
        assertEquals("efg", tokenOn(GAME_PAGE));
    }

    @Test
    public void noPageGetsTheTokenBeforeTheWhitelistIsKnown() {
        AppTest.newAccount();
        // a first start: the configuration has not come yet and nothing is stored
        BaseApplication.pendingTokens = null;
        assertEquals("abc", tokenOn("https://news.example/article.html"));
    }

    @Test
    public void pageOpensANativeScreenWithItsValues() throws Exception {
        whitelistIsKnown();
        BrowserActivity browser = open(new Intent(app, BrowserActivity.class).putExtra("url", NOTICE));
        BrowserActivity.JsBridge bridge = bridgeOf(AppTest.webViewOf(browser));
        // pages still name the screens under the app's former package
        bridge.interfaceJump("{\"page\":\"com.justtoken.wallet.activity.pos.POSRecordActivity\",\"coinName\":\"EUSC\"}");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(POSRecordActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("EUSC", screen.getStringExtra("coinName"));
        assertFalse(screen.hasExtra("page"));

        bridge.interfaceJump("{\"page\":\"com.belveria.wallet.activity.NoSuchActivity\"}");
        // A class that does not exist starts nothing and throws nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a page off the whitelist opens no screen
        BrowserActivity news = open(new Intent(app, BrowserActivity.class).putExtra("url", "https://news.example/article.html"));
        // The same jump from a page off the whitelist is ignored.
        bridgeOf(AppTest.webViewOf(news)).interfaceJump("{\"page\":\"com.justtoken.wallet.activity.pos.POSRecordActivity\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Signs in and starts the app, whose main tabs fetch the configuration with its whitelist. */
    private static void whitelistIsKnown() throws Exception {
        AppTest.newAccount();
        Start.launch();
        AppTest.waitUntil(() -> BaseApplication.pendingTokens != null && !BaseApplication.pendingTokens.isEmpty());
        // Clears the tabs that Start.launch opened, so later getNextStartedActivity calls see only
        // what the bridge starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private BrowserActivity open(Intent intent) {
        // setup takes the activity through create, start and resume. Each call builds a new
        // browser, and earlier ones are left open.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private String tokenOn(String url) {
        // Opens a fresh browser on the URL and reads its bridge's getToken. The answer therefore
        // reflects the URL as it was at load time.
        return bridgeOf(AppTest.webViewOf(open(new Intent(app, BrowserActivity.class).putExtra("url", url)))).getToken();
    }

    private static int indexOf(AlertDialog board, String label) {
        ListView items = board.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf. The result is -1 when no label matches,
            // which tests use to assert that an item is absent.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** The bridge "app" that the browser hands its pages. */
    public static BrowserActivity.JsBridge bridgeOf(WebView webView) {
        // "app" is the name pages call the bridge by. The cast gives tests the bridge's own
        // methods.
        return (BrowserActivity.JsBridge) shadowOf(webView).getJavascriptInterface("app");
    }
}
