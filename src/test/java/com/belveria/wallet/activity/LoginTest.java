package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.usercenter.BindPhoneActivity;
import com.belveria.wallet.activity.validation.GoogleDoValidationActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.GetGoogleVerifyCodeDao;
import com.belveria.wallet.dao.VerifyGoogleCodeDao;
import com.belveria.wallet.fragment.pwd.GetCaptchaFragment;
import com.belveria.wallet.fragment.pwd.SetNewPwdFragment;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.download.ApkUpdater;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.PayPsdInputView;
import com.belveria.wallet.widget.listdialog.ListDialog;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;
import stubs.server.State;

/**
 * Job 7, logging in, with the flows its error codes start (13009 SMS check, 13008 risk check,
 * 13012/13013 Google code, 13014 bind a phone (job 10), 13010 forced upgrade), and job 8, the
 * dialling code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application, used for preferences, permissions and system services.
     */
    private Application app;
    /**
     * Login name of the account created for this test.
     */
    private String phone;
    /**
     * Server-side record of that account; tests change its devices, phoneBound and failedLogins,
     * and compare it with the session a token maps to.
     */
    private State.Account account;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        phone = AppTest.newAccount();
        account = AppTest.account(phone);
        // Starts signed out, whatever an earlier test left in memory.
        AppUtils.clearUserSession(app);
    }

    @After
    public void tearDown() {
        // One test turns logging on to reach the server-driven slider path, so it is switched off
        // again for the others.
        LogUtils.enabled = false;
        // the session is kept in memory across tests
        AppUtils.clearUserSession(app);
    }

    @Test
    public void logsInFromAKnownDevice() {
        // Without a known device id the server asks for an SMS check instead of signing in at
        // once.
        trustThisDevice();
        LoginActivity login = login();
        enter(login, phone, AppTest.LOGIN_PWD);
        assertMainTabsOpenSignedIn(login, phone);
        assertEquals(phone, SpUtil.getString(app, "phone", ""));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        trustThisDevice();
        LoginActivity login = login();
        enter(login, phone, "wrong-password");
        // The reply arrives asynchronously, so the test polls for the toast before checking the
        // screen.
        AppTest.waitUntil(() -> "Wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        TextView loginButton = login.findViewById(R.id.tv_login);
        // The button must be enabled again with its normal label, so another attempt is possible,
        // and no token may be cached.
        assertTrue(loginButton.isEnabled());
        assertEquals(app.getString(R.string.login), loginButton.getText().toString());
        assertFalse(login.isFinishing());
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
    }

    @Test
    public void anEmptyPasswordSendsNothing() {
        LoginActivity login = login();
        enter(login, phone, "");
        // The empty password is refused on the client before any request, so the server counts no
        // failure and no screen is started.
        assertEquals(app.getString(R.string.pass_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, account.failedLogins);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewDeviceConfirmsTheLoginWithAnSmsCode() {
        LoginActivity login = login();
        enter(login, phone, AppTest.LOGIN_PWD);
        confirmSmsCode(login);
        assertMainTabsOpenSignedIn(login, phone);
        // Confirming the SMS code registers this device id with the server, so the next login from
        // it skips the check.
        assertTrue(account.devices.contains(SpUtil.getOrCreateUuid(app)));
    }

    @Test
    public void afterRepeatedFailuresTheRiskCheckLetsTheLoginThrough() {
        // a test build skips the slider before each login, so the server's 13008 starts it
        LogUtils.enabled = true;
        trustThisDevice();
        LoginActivity login = login();
        // Each failure is awaited until the server's counter matches and the button is enabled
        // again, so the next click is not lost while a request is still in flight; the fourth
        // attempt, with the right password, then goes through the risk check.
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int failed = i + 1;
            enter(login, phone, "wrong-password");
            AppTest.waitUntil(() -> account.failedLogins == failed && login.findViewById(R.id.tv_login).isEnabled());
        }
        enter(login, phone, AppTest.LOGIN_PWD);
        assertMainTabsOpenSignedIn(login, phone);
    }

    @Test
    public void aBoundGoogleAuthenticatorAsksForItsCode() {
        // Binding needs its own session, which the helper clears again, so it must run before the
        // login under test.
        bindGoogleAuthenticator();
        trustThisDevice();
        LoginActivity login = login();
        enter(login, phone, AppTest.LOGIN_PWD);
        enterGoogleCode(login);
        assertMainTabsOpenSignedIn(login, phone);
    }

    @Test
    public void aBoundGoogleAuthenticatorOnANewDeviceAsksForItsCodeThenAnSmsCode() {
        bindGoogleAuthenticator();
        LoginActivity login = login();
        enter(login, phone, AppTest.LOGIN_PWD);
        // The Google code is asked first; only then, for an unknown device, does the SMS screen
        // follow.
        enterGoogleCode(login);
        confirmSmsCode(login);
        assertMainTabsOpenSignedIn(login, phone);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneToLogIn() {
        // With no phone bound, the server answers the login with the bind-a-phone request instead
        // of a session.
        account.phoneBound = false;
        LoginActivity login = login();
        enter(login, phone, AppTest.LOGIN_PWD);
        // The prompt is found by its OK button id once the asynchronous reply has shown it.
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.bt_permision_ok) != null);
        Dialog ask = AppTest.shownDialog(R.id.bt_permision_ok);
        assertEquals("Please bind a phone number to this account",
                ((TextView) ask.findViewById(R.id.tv_title_content)).getText().toString());
        ask.findViewById(R.id.bt_permision_ok).performClick();

        // job 10: the new number gets a code, which binds it and completes the login
        ShadowActivity.IntentForResult bind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, bind.intent).setup().get();
        // The bind screen shows the account's current login name.
        assertEquals(phone, ((TextView) screen.findViewById(R.id.userNameTv)).getText().toString());
        String newPhone = AppTest.newPhone();
        ((GeneralMyCombinEdit) screen.findViewById(R.id.gce_account)).setContent(newPhone);
        screen.findViewById(R.id.tv_get_captcha).performClick();
        AppTest.waitUntil(() -> StandIn.smsCode(newPhone, "BIND") != null);
        ((GeneralMyCombinEdit) screen.findViewById(R.id.gmce_captcha)).setContent(StandIn.smsCode(newPhone, "BIND"));
        screen.findViewById(R.id.tv_next_step).performClick();
        AppTest.waitUntil(screen::isFinishing);
        // Handing the bind screen's result back to the login lets the login complete.
        forwardResult(login, bind, screen);

        assertMainTabsOpenSignedIn(login, phone);
        assertTrue(account.phoneBound);
        // The new number now finds the same account record.
        assertEquals(account, AppTest.account(newPhone));
    }

    @Test
    public void anOutdatedVersionMustUpgradeFirst() {
        // setData returns the previous value, which finally restores so later tests are not forced
        // to upgrade; this minimum makes the running build count as outdated.
        String minimum = StandIn.setData("version", "minimum", "99.0");
        try {
            // Storage permission is granted up front, so confirming the upgrade goes straight to
            // the download.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LoginActivity login = login();
            enter(login, phone, AppTest.LOGIN_PWD);
            AppTest.waitUntil(() -> AppTest.shownDialog(R.id.bt_permision_ok) != null);
            Dialog upgrade = AppTest.shownDialog(R.id.bt_permision_ok);
            assertEquals(StandIn.data("version", "desctxt"),
                    ((TextView) upgrade.findViewById(R.id.tv_title_content)).getText().toString());
            upgrade.findViewById(R.id.bt_permision_ok).performClick();

            // job 16: the new version downloads in the background
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE));
            // ApkUpdater keeps the enqueued download's id in preferences; -1 means none was
            // enqueued, and getRequest would then find nothing.
            long id = SpUtil.getLong2(app, ApkUpdater.DOWNLOAD_ID_KEY, -1L);
            assertEquals(StandIn.data("version", "url"), shadowOf(downloads.getRequest(id)).getUri().toString());
            // The login stays open while the download runs.
            assertFalse(login.isFinishing());
        } finally {
            StandIn.setData("version", "minimum", minimum);
        }
    }

    @Test
    public void theDiallingCodeComesFromTheServersList() {
        LoginActivity login = login();
        GeneralMyCombinEdit account = login.findViewById(R.id.gce_account);
        // The region area inside the account field opens the picker for result.
        account.findViewById(R.id.ll_region).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegionSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        RegionSelectActivity regions = Robolectric.buildActivity(RegionSelectActivity.class, pick.intent).setup().get();
        RecyclerView list = ((PullToRefreshRecycler) regions.findViewById(R.id.pullRecycler)).recyclerView;
        // Waits until the server's list has loaded and position 1 is bound to a view holder, so
        // its view can be read and clicked.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder hongKong = list.findViewHolderForAdapterPosition(1);
        assertEquals("Hong Kong", ((TextView) hongKong.itemView.findViewById(R.id.countryNameTv)).getText().toString());
        hongKong.itemView.performClick();
        // The picker's result, handed back to the login, sets the dialling code next to the
        // account field.
        forwardResult(login, pick, regions);
        assertEquals("+852", ((TextView) account.findViewById(R.id.tv_region_num)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        trustThisDevice();
        LoginActivity login = login();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The reset screen is built from the intent the login recorded.
        ModifyLoginPwdActivity reset = Robolectric.buildActivity(ModifyLoginPwdActivity.class, AppTest.nextStarted(login)).setup().get();
        // The first step's fragment, found by type among those that are visible.
        Fragment first = page(reset, GetCaptchaFragment.class);
        ((GeneralMyCombinEdit) first.getView().findViewById(R.id.gmce_account)).setContent(phone);
        first.getView().findViewById(R.id.tv_get_captcha).performClick();
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "PWDFIND") != null);
        ((GeneralMyCombinEdit) first.getView().findViewById(R.id.gmce_pwd)).setContent(StandIn.smsCode(phone, "PWDFIND"));
        first.getView().findViewById(R.id.tv_next_step).performClick();
        // The second page appears only after the server accepts the SMS code.
        AppTest.waitUntil(() -> page(reset, SetNewPwdFragment.class) != null);

        Fragment second = page(reset, SetNewPwdFragment.class);
        ((GeneralMyCombinEdit) second.getView().findViewById(R.id.gce_new_pwd)).setContent("Renewed2024");
        ((GeneralMyCombinEdit) second.getView().findViewById(R.id.gce_re_pwd)).setContent("Renewed2024");
        second.getView().findViewById(R.id.tv_finish).performClick();
        AppTest.waitUntil(reset::isFinishing);
        assertEquals("Login password reset", ShadowToast.getTextOfLatestToast());

        // back on the login screen the new password works
        enter(login, phone, "Renewed2024");
        assertMainTabsOpenSignedIn(login, phone);
    }

    @Test
    public void theLanguageIconRestartsTheLoginInChineseAndBackInEnglish() {
        LoginActivity login = login();
        // In English the icon is the Chinese one, the language a tap switches to.
        assertEquals(R.mipmap.ic_login_lang_cn, shadowOf(((ImageView) login.findViewById(R.id.iv_lang)).getDrawable()).getCreatedFromResId());
        login.findViewById(R.id.iv_lang).performClick();
        // A tap saves the new locale, starts a fresh login and finishes this one.
        Intent restart = AppTest.nextStarted(login);
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("zh", SpUtil.getString(app, "locale_language", ""));

        LoginActivity chinese = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        // The restarted login's resources use the saved language.
        assertEquals("zh", chinese.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(R.mipmap.ic_login_lang_en, shadowOf(((ImageView) chinese.findViewById(R.id.iv_lang)).getDrawable()).getCreatedFromResId());
        assertEquals("登录", AppTest.text(chinese, R.id.tv_login));
        // mainTabTitles builds a new tab screen, so its titles also follow the saved locale.
        assertEquals("[首页, 游戏, 我的, 理财]", mainTabTitles());

        chinese.findViewById(R.id.iv_lang).performClick();
        LoginActivity english = Robolectric.buildActivity(LoginActivity.class, AppTest.nextStarted(chinese)).setup().get();
        // The second tap stores English again and restarts once more.
        assertEquals("en", SpUtil.getString(app, "locale_language", ""));
        assertEquals("Login", AppTest.text(english, R.id.tv_login));
        assertEquals("[Home, Game, Me, Finance]", mainTabTitles());
    }

    @Test
    public void tenQuickTapsOnTheLogoSwitchTheServer() {
        LoginActivity login = login();
        try {
            // Ten taps on the logo in a row open the server list dialog.
            for (int i = 0; i < 10; i++) {
                login.findViewById(R.id.iconIv).performClick();
            }
            ListDialog servers = (ListDialog) ShadowDialog.getLatestDialog();
            ListView list = servers.findViewById(R.id.lv);
            assertEquals(ProtoBase.BASE_URLS.length, list.getAdapter().getCount());
            // Choosing index 1 sets the base URL to that server plus the wallet path and saves it
            // in preferences.
            shadowOf(list).performItemClick(1);
            String testServer = ProtoBase.BASE_URLS[1] + ProtoBase.WALLET_PATH;
            assertEquals(testServer, ProtoBase.baseUrl);
            assertEquals(testServer, SpUtil.getString(app, "sp_current_api_address", ""));
            assertEquals(app.getString(R.string.exchange_address_success), ShadowToast.getTextOfLatestToast());
            assertFalse(servers.isShowing());

            // the login now goes to the test server, and the game server follows it
            trustThisDevice();
            enter(login, phone, AppTest.LOGIN_PWD);
            assertMainTabsOpenSignedIn(login, phone);
            // After the switch the game server address points at the test host as well.
            assertEquals("https://gamepet.testhost.example/", ProtoBase.gamepetUrl);
        } finally {
            // Sets the first server back as the base URL and reruns switchEnvironment on it, so
            // later tests start from the default server.
            ProtoBase.baseUrl = ProtoBase.BASE_URLS[0] + ProtoBase.WALLET_PATH;
            ProtoBase.switchEnvironment();
        }
    }

    /**
     * Returns the first fragment of the given type that has a view and is marked visible to the
     * user, so an attached page that is not showing does not count; null means not yet, which the
     * callers' waits rely on.
     */
    private static Fragment page(FragmentActivity activity,
                                                        Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    /** The titles of the main tabs as a new start of them shows them. */
    private static String mainTabTitles() {
        // A new tab screen on each call, so the titles reflect the current locale.
        ViewGroup tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get().findViewById(R.id.tabmain_indicator);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(AppTest.text(tabs.getChildAt(i), R.id.tabTv));
        }
        // List.toString gives the bracketed, comma-separated form the tests compare against.
        return titles.toString();
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps login; the wait on a condition that already holds only gives
     * queued work a turn, and callers wait for the reply they need themselves.
     */
    private static void enter(LoginActivity login, String phone, String password) {
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_account)).setContent(phone);
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_password)).setContent(password);
        login.findViewById(R.id.tv_login).performClick();
        AppTest.waitUntil(() -> true);
    }

    /** The server knows the app's device id, as after an earlier login from it. */
    private void trustThisDevice() {
        // Adding the app's device id to the account makes the server treat this device as known.
        account.devices.add(SpUtil.getOrCreateUuid(app));
    }

    private void assertMainTabsOpenSignedIn(LoginActivity login, String loginName) {
        // The next started intent must open the main tabs, with the flag asking them to fetch the
        // gesture password.
        Intent next = AppTest.nextStarted(login);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_fetch_gesture_pwd", false));
        assertTrue(login.isFinishing());
        // The server maps the cached token to this very account, so the login produced a real
        // session, and the token-valid flag is saved.
        assertEquals(account, StandIn.state().session(AppCache.getInstance().cacheDataRoot.userInfoDao.token));
        assertTrue(SpUtil.getBoolean(app, "is_token_validate", false));
        assertEquals(loginName, AppCache.getInstance().cacheDataRoot.userInfoDao.phone);
    }

    /** The SMS screen the login opened: it sends the code itself, the user types it. */
    private void confirmSmsCode(LoginActivity login) {
        // The SMS screen starts only after an asynchronous reply, so its intent is polled for.
        ShadowActivity.IntentForResult check = nextForResult(login);
        assertEquals(ValidatePhoneMsgActivity.class.getName(), check.intent.getComponent().getClassName());
        ValidatePhoneMsgActivity screen = Robolectric.buildActivity(ValidatePhoneMsgActivity.class, check.intent).setup().get();
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "LOGIN") != null);
        ((GeneralMyCombinEdit) screen.findViewById(R.id.gmce_captcha)).setContent(StandIn.smsCode(phone, "LOGIN"));
        screen.findViewById(R.id.tv_next_step).performClick();
        AppTest.waitUntil(screen::isFinishing);
        forwardResult(login, check, screen);
    }

    private void enterGoogleCode(LoginActivity login) {
        ShadowActivity.IntentForResult google = nextForResult(login);
        assertEquals(GoogleDoValidationActivity.class.getName(), google.intent.getComponent().getClassName());
        GoogleDoValidationActivity screen = Robolectric.buildActivity(GoogleDoValidationActivity.class, google.intent).setup().get();
        ((PayPsdInputView) screen.findViewById(R.id.codePsi)).setText(StandIn.googleCode(phone));
        AppTest.waitUntil(screen::isFinishing);
        forwardResult(login, google, screen);
    }

    /**
     * Polls until an activity started for result is recorded; the one-element array lets the
     * lambda keep the intent it took, because each read consumes it.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppTest.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    private static void forwardResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // Delivers the finished screen's result code and data to the caller, as a return from that
        // screen would.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppTest.waitUntil(() -> true);
    }

    /** Binds Google Authenticator to the account through the app's calls (signed in for them). */
    private void bindGoogleAuthenticator() {
        String token = StandIn.state().login(account);
        AppTest.signIn(phone, token);
        GoogleAuthProto google = new GoogleAuthProto();
        // The binding steps run in order: fetch the secret, verify a current code, send a
        // SAFEVERIFY SMS, then mark the authenticator bound.
        AppTest.<GetGoogleVerifyCodeDao>reply(callback -> google.getGoogleVerifyCode(new GoogleAuthProto.GetGoogleVerifyCodeRequest(), callback));
        AppTest.<VerifyGoogleCodeDao>reply(callback -> google.checkGoogleSecret(new GoogleAuthProto.CheckGoogleSecretRequest(StandIn.googleCode(phone), phone), callback));
        AppTest.<GetCaptchaDao>reply(callback -> new WalletApi().sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phone, WalletApi.CaptchaType.SAFEVERIFY, ""), callback));
        AppTest.<BaseDao>reply(callback -> google.updateGoogleVerifyBindStatus(new GoogleAuthProto.UpdateBindStatusRequest("bind"), callback));
        // Clears both the app's session and the server's, so the test's login starts signed out.
        AppUtils.clearUserSession(app);
        StandIn.state().logout(token);
    }
}
