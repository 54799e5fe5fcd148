/*
 * Robolectric tests of WelcomeActivity as the entry point: a launcher start that shows the guide
 * on a version's first run and the main tabs after, a start with a splash advert, and the mall
 * app's VIEW link signed out and signed in. setUp starts signed out; tearDown clears the session
 * because it stays in memory between tests. Timed steps are driven by advancing the main looper.
 * The guide records the version name in SpUtil under "last_guide_page_checked_version_name", which
 * is what sends the second start straight to the main tabs.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/** Jobs 2 to 4: the splash advert, the mall app's link and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() {
        app = AppTest.startSignedOut();
    }

    @After
    public void tearDown() {
        // the session is kept in memory across tests
        AppUtils.clearUserSession(app);
    }

    @Test
    public void theFirstStartOfAVersionShowsTheGuideOnce() {
        WelcomeActivity welcome = start(launcherIntent());
        // Moves the main looper two seconds ahead so the welcome screen's timed step starts its
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = AppTest.nextStarted(welcome);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pages = guide.findViewById(R.id.contentVp);
        assertEquals(3, pages.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the page indicator is hidden.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.indicatorLl).getVisibility());
        guide.findViewById(R.id.jumpBtn).performClick();
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The stored value equals the app's version name, so a start of the same version skips the
        // guide.
        assertEquals(AppUtils.getVersionName(app), SpUtil.getString(app, "last_guide_page_checked_version_name", ""));

        // the next start goes straight to the main tabs
        WelcomeActivity again = start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void theSplashAdvertOpensItsPage() throws Exception {
        // the main tabs keep the advert the server offers for the next start
        com.belveria.wallet.Start.launch();
        // Launching the app lets the main tabs save the server's advert picture URL; the wait ends
        // once it is non-empty.
        AppTest.waitUntil(() -> !SpUtil.getString(app, "sp_splash_pic_url", "").isEmpty());

        WelcomeActivity welcome = start(launcherIntent());
        // With an advert URL saved, the welcome screen shows its skip control.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.skipFl).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4", ((TextView) welcome.findViewById(R.id.secondTv)).getText().toString());
        // Tapping the advert image finishes the welcome screen and starts the main tabs, whose
        // intent then leads them to open the advert's page.
        welcome.findViewById(R.id.bgIv).performClick();
        Intent main = AppTest.nextStarted(welcome);
        assertTrue(welcome.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, main).setup().get();
        Intent page = AppTest.nextStarted(tabs);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // data.json: banners.Advert
        assertEquals("https://pages.walletsite.example/welcome.html", page.getStringExtra("url"));
    }

    @Test
    public void theMallLinkOpensTheLoginWhenSignedOut() {
        WelcomeActivity welcome = start(mallLink());
        Intent next = AppTest.nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Signed out, the link opens the login screen with "from_authen_page_and_auto_login" set
        // true.
        assertTrue(next.getBooleanExtra("from_authen_page_and_auto_login", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theMallLinkOpensTheMainTabsWhenSignedIn() {
        AppTest.newAccount();
        WelcomeActivity welcome = start(mallLink());
        assertEquals(TabMainActivity.class.getName(), AppTest.nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    private Intent launcherIntent() {
        // The same intent a launcher would send, so the manifest's launcher entry decides which
        // activity gets it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The mall app's link, as the manifest's VIEW filter takes it. */
    private static Intent mallLink() {
        // Only the scheme and the "mall_tag" query are given; the manifest's VIEW filter must
        // route this to WelcomeActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("com.pet.wallet://open?mall_tag=from_mall"));
    }

    private static WelcomeActivity start(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }
}
