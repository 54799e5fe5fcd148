/*
 * Checks what the main tabs do with the account's session. Each test starts signed out with
 * READ_PHONE_STATE granted, usually creates an account, builds TabMainActivity, then watches
 * started intents, shown dialogs, the cached user info, SpUtil preferences and StandIn's server
 * state. started consumes an activity's or the application's started intents until one matches.
 * openLogin hands a forced-logout intent back to the main tabs and builds the LoginActivity they
 * start. Version tests change StandIn's version data and restore it in finally blocks, and
 * acceptTheUpdate and signApk prepare the download request and the downloaded archive's signature.
 * tearDown resets the static state that would otherwise carry into the next test.
 */
package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.SettingActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.UmengHelper;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.utils.download.ApkUpdater;
import com.belveria.wallet.utils.whitelist.UrlWhitelistChecker;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.function.Predicate;

import stubs.server.StandIn;
import stubs.server.State;

/**
 * The account's session on the main tabs: jobs 13 (logged out on 40008 or a changed SIM), 14
 * (logging out), 15 (daily sign-in), 16 (update from the home tab, installed when downloaded), 17
 * (push token upload) and 18 (app configuration).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Set in setUp from AppTest.startSignedOut and used by every test and helper here.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppTest.startSignedOut();
        // the main tabs ask for the phone permission at once; granted, they check the SIM card
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // kept in memory across tests
        AppUtils.clearUserSession(app);
        // Empties the push device token and pendingTokens, so theAppConfigurationIsStored only
        // sees pendingTokens set by its own run and the push test starts without a token.
        UmengHelper.setDeviceToken("");
        BaseApplication.pendingTokens = null;
    }

    @Test
    public void anExpiredSessionLogsOut() {
        String phone = AppTest.newAccount();
        // Ending the token's session on StandIn's side means the server rejects it once the tabs
        // start.
        StandIn.state().logout(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();

        // started skips intents without the force_logout extra until one carries it set to true.
        Intent logout = started(main.get(), intent -> intent.getBooleanExtra("force_logout", false));
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        // The token is cleared in memory, and the is_token_validate preference reads false even
        // with a default of true, so it was stored as false.
        assertFalse(SpUtil.getBoolean(app, "is_token_validate", true));
        LoginActivity login = openLogin(main, logout);
        // not a manual logout: the phone number stays filled in
        assertEquals(phone, ((GeneralMyCombinEdit) login.findViewById(R.id.gce_account)).getEditContent());
    }

    @Test
    public void aChangedSimCardLogsOut() {
        String phone = AppTest.newAccount();
        // The saved ICCID and the SIM's serial differ in their last digit, so the check the tabs
        // run at start sees a changed card.
        SpUtil.saveString(app, "sim_iccid", "89860000000000000001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860000000000000002");
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();

        Intent logout = started(main.get(), intent -> intent.getBooleanExtra("force_logout", false));
        assertTrue(main.get().isFinishing());
        // Besides finishing, the tabs store the new serial, so the next start compares against the
        // current card.
        assertEquals("89860000000000000002", SpUtil.getString(app, "sim_iccid", ""));
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        openLogin(main, logout);
    }

    @Test
    public void theSameSimCardKeepsTheSession() {
        AppTest.newAccount();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        SpUtil.saveString(app, "sim_iccid", "89860000000000000001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860000000000000001");
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        // The sign-in dialog appearing shows the start went past the SIM check without logging
        // out.
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.bt_permision_ok) != null); // the sign-in notice
        assertFalse(main.get().isFinishing());
        assertEquals(token, AppCache.getInstance().cacheDataRoot.userInfoDao.token);
    }

    @Test
    public void anOutdatedVersionLogsOutAndDownloadsTheUpgrade() {
        AppTest.newAccount();
        // setData returns the previous value; it is kept so the finally block can restore the
        // StandIn data, which outlives this test.
        String minimum = StandIn.setData("version", "minimum", "99.0");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
            AppTest.waitUntil(() -> AppTest.shownDialog(R.id.bt_permision_cancel) != null);
            // The upgrade dialog is found by its cancel button, and its text must be the version's
            // desctxt.
            Dialog upgrade = AppTest.shownDialog(R.id.bt_permision_cancel);
            assertEquals(StandIn.data("version", "desctxt"), ((TextView) upgrade.findViewById(R.id.tv_title_content)).getText().toString());
            upgrade.findViewById(R.id.bt_permision_ok).performClick();

            Intent next = started(main, intent -> intent.getComponent() != null
                    && LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
            // A minimum above the installed version makes the tabs clear the token and start
            // LoginActivity with need_upgrade set.
            assertTrue(next.getBooleanExtra("need_upgrade", false));
            assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // the login can't be left, and the new version downloads at once
            assertEquals(android.view.View.GONE, login.findViewById(R.id.cancelTv).getVisibility());
            // The download id is stored under DOWNLOAD_ID_KEY. Reading it back and looking up its
            // request ties the started download to the version's url.
            long id = SpUtil.getLong2(app, ApkUpdater.DOWNLOAD_ID_KEY, -1L);
            assertEquals(StandIn.data("version", "url"), shadowOf(downloads().getRequest(id)).getUri().toString());
        } finally {
            StandIn.setData("version", "minimum", minimum);
        }
    }

    @Test
    public void loggingOutInTheSettingsOpensAnEmptyLogin() {
        AppTest.newAccount();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        // The settings screen is built while the main tabs are still alive, so openLogin can hand
        // them the logout intent afterwards.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logoutBtn).performClick();

        Intent logout = started(settings, intent -> intent.getBooleanExtra("force_logout", false));
        assertTrue(logout.getBooleanExtra("manual_logout", false));
        assertNull(StandIn.state().session(token));
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.phone);
        // A default of "x" would come back if the key were absent, so reading "" proves the device
        // token was stored as empty.
        assertEquals("", SpUtil.getString(app, "device_token", "x"));
        LoginActivity login = openLogin(main, logout);
        // Unlike the expired-session case, a manual logout leaves the account field empty.
        assertEquals("", ((GeneralMyCombinEdit) login.findViewById(R.id.gce_account)).getEditContent());
    }

    @Test
    public void theDailySignInIsShownOncePerDay() {
        AppTest.newAccount();
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        // The sign-in dialog is identified by its iconIv view, and StandIn reports the day count
        // it shows.
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.iconIv) != null);
        Dialog notice = AppTest.shownDialog(R.id.iconIv);
        assertEquals("Daily sign-in", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Signed in: 1 day", ((TextView) notice.findViewById(R.id.tv_title_content)).getText().toString());
        notice.findViewById(R.id.bt_permision_ok).performClick();
        assertFalse(notice.isShowing());

        // coming back to the tabs asks no more that day
        main.pause().stop().restart().start().resume();
        // The condition holds at once; the call gives waitUntil's processing a turn before the
        // dialog's absence is checked.
        AppTest.waitUntil(() -> true);
        assertNull(AppTest.shownDialog(R.id.iconIv));

        // the next day's start signs in again
        StandIn.advanceClock(24 * 3600 * 1000L);
        // StandIn's clock moved 24 × 3600 × 1000 = 86,400,000 ms, one day, so a freshly built tabs
        // screen signs in for a second consecutive day.
        Robolectric.buildActivity(TabMainActivity.class).setup();
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.iconIv) != null);
        assertEquals("Signed in: 2 days in a row",
                ((TextView) AppTest.shownDialog(R.id.iconIv).findViewById(R.id.tv_title_content)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        // A latest version of 9.0.0 makes the home tab offer the update; the previous value is
        // restored in finally.
        String latest = StandIn.setData("version", "latest", "9.0.0");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            long id = acceptTheUpdate();
            signApk("trusted");
            // the system's package installer
            ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
            // Registers an activity with an ACTION_VIEW, DEFAULT and APK MIME-type filter, so the
            // install intent resolves to an activity the test can see started.
            IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
            apks.addCategory(Intent.CATEGORY_DEFAULT);
            apks.addDataType("application/vnd.android.package-archive");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);

            // Broadcasts the completion the download manager would send, carrying the stored id.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // With a null activity, started reads the application's list, where the app's install
            // intent lands.
            Intent started = started(null, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
            assertEquals("application/vnd.android.package-archive", started.getType());
            // After handling the download, the stored id is reset to -1; the default of 0 shows
            // the key was written and not merely absent.
            assertEquals(-1L, SpUtil.getLong2(app, ApkUpdater.DOWNLOAD_ID_KEY, 0L).longValue());
        } finally {
            StandIn.setData("version", "latest", latest);
        }
    }

    @Test
    public void aDownloadSignedByAnotherKeyIsNotInstalled() {
        String latest = StandIn.setData("version", "latest", "9.0.0");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            long id = acceptTheUpdate();
            // The archive's signature differs from the installed app's, so after the broadcast no
            // activity at all may be started.
            signApk("someone else");
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            AppTest.waitUntil(() -> true);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            StandIn.setData("version", "latest", latest);
        }
    }

    @Test
    public void thePushTokenIsUploadedForTheSignedInAccount() {
        // the push service can't be reached here: its registration callback gets the token by hand
        assertNotNull(PushAgent.getInstance(app).getRegisterCallback());
        // The token is delivered before any account exists, so the upload below only happens once
        // the tabs start with a signed-in account.
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("push-token-1");

        String phone = AppTest.newAccount();
        Robolectric.buildActivity(TabMainActivity.class).setup();
        State.Account account = AppTest.account(phone);
        AppTest.waitUntil(() -> "push-token-1".equals(account.pushToken));
        // The token must reach both the server's account record and the device_token preference.
        AppTest.waitUntil(() -> "push-token-1".equals(SpUtil.getString(app, "device_token", "")));
    }

    @Test
    public void theAppConfigurationIsStored() {
        Robolectric.buildActivity(TabMainActivity.class).setup();
        // pendingTokens turning non-null marks the configuration reply as handled, which tearDown
        // relies on by resetting it to null.
        AppTest.waitUntil(() -> BaseApplication.pendingTokens != null);
        // StandIn's config lists four permitted URLs, and the help center URL is stored as the
        // default value.
        assertEquals(4, LitePalHelper.getPermitUrls().size());
        assertEquals(StandIn.data("config", "helpCenterUrl"), ApiConstants.DefaultValues.defaultValue);
        // web pages of the listed sites get the token, others don't
        assertTrue(UrlWhitelistChecker.isUrlPermitted("https://pages.walletsite.example/invite.html"));
        assertFalse(UrlWhitelistChecker.isUrlPermitted("https://pages.other.example/invite.html"));
    }

    /** The home tab offers the newer version; accepting it starts the download. */
    private long acceptTheUpdate() {
        Robolectric.buildActivity(TabMainActivity.class).setup();
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.bt_permision_cancel) != null);
        Dialog offer = AppTest.shownDialog(R.id.bt_permision_cancel);
        assertEquals(StandIn.data("version", "desctxt"), ((TextView) offer.findViewById(R.id.tv_title_content)).getText().toString());
        offer.findViewById(R.id.bt_permision_ok).performClick();
        // The id is read back from preferences, with -1 when none was stored, and used to look up
        // the enqueued request.
        long id = SpUtil.getLong2(app, ApkUpdater.DOWNLOAD_ID_KEY, -1L);
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(StandIn.data("version", "url"), shadowOf(request).getUri().toString());
        // the download manager finishes the download
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    /** The downloaded file reads as this app's package signed with the key of that name. */
    private void signApk(String key) {
        // Two distinct signatures are used: the installed package gets appKey, and the archive
        // gets appKey only when the key is "trusted".
        Signature appKey = new Signature("0a01");
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[]{appKey};
        PackageInfo apk = new PackageInfo();
        apk.packageName = app.getPackageName();
        apk.versionName = "9.0.0";
        apk.signatures = new Signature[]{key.equals("trusted") ? appKey : new Signature("0b02")};
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tokenew"), "eusc.apk");
        // The package manager reports this PackageInfo for the archive's path, so no real file is
        // needed at Downloads/tokenew/eusc.apk.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), apk);
    }

    private ShadowDownloadManager downloads() {
        // The Robolectric shadow of the system download manager, through which tests look up
        // enqueued requests by id.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The main tabs hand a forced logout on to the login screen. */
    private LoginActivity openLogin(ActivityController<TabMainActivity> main, Intent logout) {
        // Delivers the logout intent to the existing tabs instance, the way a started single-task
        // activity receives it.
        main.newIntent(logout);
        Intent next = started(main.get(), intent -> intent.getComponent() != null
                && LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The tabs finish after starting the login screen, so a forced logout leaves no main tabs
        // behind.
        assertTrue(main.get().isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Waits until an activity (or with null, the application) starts one that matches, skipping others. */
    private Intent started(Activity activity, Predicate<Intent> match) {
        // A one-element array lets the lambda record the match, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        AppTest.waitUntil(() -> {
            Intent next;
            // Each getNextStartedActivity call removes an intent from the list, so non-matching
            // intents are consumed and the next poll continues from where this one stopped.
            while ((next = activity != null ? shadowOf(activity).getNextStartedActivity()
                    : shadowOf(app).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
