package com.belveria.wallet.activity.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 65: a tap on a page's image opens it full-screen, where it can be saved. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserActivityTest {

    private static final String GAME_PAGE = "http://gamepet.prodhost.example/h5/game.html";
    private static final String PICTURE = "http://gamepet.prodhost.example/h5/pet.png";

    private Application app;

    @Before
    public void setUp() {
        AppTest.startStandIn();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void tappedPageImageOpensFullScreenAndIsSaved() {
        PhotoBrowserActivity photos = tapImage(PICTURE);
        ImageView spinner = photos.findViewById(R.id.centerIv);
        // the picture comes from the game server
        AppTest.waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertEquals("1/1", ((TextView) photos.findViewById(R.id.photoOrderTv)).getText().toString());

        photos.findViewById(R.id.saveTv).performClick();
        AppTest.waitUntil(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "tokenew_pic").list().length);

        photos.findViewById(R.id.crossIv).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void imageThatFailsToLoadShowsTheErrorPicture() {
        PhotoBrowserActivity photos = tapImage("http://gamepet.prodhost.example/h5/missing.png");
        ImageView spinner = photos.findViewById(R.id.centerIv);
        AppTest.waitUntil(() -> shadowOf(spinner.getDrawable()).getCreatedFromResId() == R.mipmap.load_error);
        assertTrue(spinner.isShown());
    }

    /** The game page in the browser, where the page's image is tapped. */
    private PhotoBrowserActivity tapImage(String image) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", GAME_PAGE)).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(R.id.webView1)).getChildAt(0);
        // once the page has loaded, the app makes its images open through the bridge
        shadowOf(webView).getWebViewClient().onPageFinished(webView, GAME_PAGE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.app.openImage(this.src)"));
        ((BrowserActivity.JsBridge) shadowOf(webView).getJavascriptInterface("app")).openImage(image);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
    }
}
