/*
 * Covers the full-screen photo viewer that opens when an image on a browser page is tapped.
 * tapImage loads the game page in BrowserActivity, finishes the page load by hand so the app adds
 * its image hook, calls the bridge's openImage and builds the viewer from the started intent. The
 * viewer's centre image acts as both spinner and error picture: it hides once the current picture
 * loads and shows load_error if the load fails.
 */
package com.belveria.wallet.activity.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.BrowserActivityTest;
import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 65: a tap on a page's image opens it full-screen, where it can be saved. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserActivityTest {

    /**
     * Set before each test by withStorage, and used to build intents, read strings and catch
     * started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = BrowserActivityTest.withStorage();
    }

    @Test
    public void tappedPageImageOpensFullScreenAndIsSaved() {
        PhotoBrowserActivity photos = tapImage(BrowserActivityTest.PICTURE);
        ImageView spinner = photos.findViewById(R.id.centerIv);
        // the picture comes from the game server
        AppTest.waitUntil(() -> spinner.getVisibility() == View.GONE);
        // One image was passed, so the order reads 1/1.
        assertEquals("1/1", ((TextView) photos.findViewById(R.id.photoOrderTv)).getText().toString());

        photos.findViewById(R.id.saveTv).performClick();
        AppTest.waitUntil(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture is the only file in the tokenew_pic folder under external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "tokenew_pic").list().length);

        photos.findViewById(R.id.crossIv).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void imageThatFailsToLoadShowsTheErrorPicture() {
        // The server has nothing at this address, so the load fails.
        PhotoBrowserActivity photos = tapImage("http://gamepet.prodhost.example/h5/missing.png");
        ImageView spinner = photos.findViewById(R.id.centerIv);
        AppTest.waitUntil(() -> shadowOf(spinner.getDrawable()).getCreatedFromResId() == R.mipmap.load_error);
        assertTrue(spinner.isShown());
    }

    @Test
    public void neighbourThatFailsToLoadShowsNoErrorOverTheCurrentImage() {
        // Three images, with the first as the current one, so the viewer starts on the first page
        // and makes the second beside it.
        PhotoBrowserActivity photos = Robolectric.buildActivity(PhotoBrowserActivity.class, new Intent(app, PhotoBrowserActivity.class)
                .putExtra("imageUrls", new String[]{BrowserActivityTest.PICTURE, "https://assets.example/coins/pet.png",
                        "http://gamepet.prodhost.example/h5/missing.png"})
                .putExtra("curImageUrl", BrowserActivityTest.PICTURE)).setup().get();
        ImageView spinner = photos.findViewById(R.id.centerIv);
        ViewPager pager = photos.findViewById(R.id.pager);
        // the first image and the next one, made beside it, load (Glide keeps each page's request in its tag)
        AppTest.waitUntil(() -> spinner.getVisibility() == View.GONE && ((Request) pager.getChildAt(1).getTag()).isComplete());
        // swiped to the second, the third is made beside it: its picture is missing
        pager.setCurrentItem(1);
        // Three children mean the third page was made and its request failed; the spinner stays
        // hidden, so a neighbour's failure does not reach the current page.
        AppTest.waitUntil(() -> pager.getChildCount() == 3 && ((Request) pager.getChildAt(2).getTag()).isFailed());
        assertFalse(spinner.isShown());
    }

    /** The game page in the browser, where the page's image is tapped. */
    private PhotoBrowserActivity tapImage(String image) {
        // The browser goes through its full setup with the game page's URL.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", BrowserActivityTest.GAME_PAGE)).setup().get();
        WebView webView = AppTest.webViewOf(browser);
        // once the page has loaded, the app makes its images open through the bridge
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BrowserActivityTest.GAME_PAGE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.app.openImage(this.src)"));
        // Calling the bridge method directly does what that script does on a tap.
        BrowserActivityTest.bridgeOf(webView).openImage(image);

        // The next activity started anywhere in the application must be the viewer.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
    }
}
