package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CreateRedPacketDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.dao.RegisterDao;
import com.belveria.wallet.dao.TransferInOutDao;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.proto.NoticeProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.jsbridge.JsPageRouter;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import stubs.server.StandIn;
import stubs.server.State;

/**
 * What job tests share: the stand-in servers, an account created and signed in the way the app
 * does it, coins and verified status for it, and waiting for the app's asynchronous replies.
 */
public final class AppTest {

    /** The passwords of the accounts made by {@link #newAccount()}. */
    public static final String LOGIN_PWD = "login123";
    public static final String PAY_PWD = "123456";

    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static final AtomicInteger accounts = new AtomicInteger();

    private AppTest() {
    }

    /** Starts the stand-in servers (once per JVM). */
    public static void startStandIn() {
        try {
            StandIn.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in did not start", e);
        }
    }

    /**
     * Starts the stand-in servers with no account signed in (a session of an earlier test lives on
     * in AppCache's static instance); returns the application.
     */
    public static Application startSignedOut() {
        startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.clearUserSession(app);
        return app;
    }

    /** A phone number that no account of this JVM has. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + accounts.incrementAndGet()) % 100000000L);
    }

    /**
     * Registers a new account on the stand-in through the app's requests (SMS code, then
     * phoneRegister.do) and signs the app in as it; returns its phone.
     */
    public static String newAccount() {
        startStandIn();
        String phone = newPhone();
        WalletApi api = new WalletApi();
        AppTest.<GetCaptchaDao>reply(callback -> api.sendPhoneCaptcha(
                new WalletApi.GetCaptchaRequest(phone, WalletApi.CaptchaType.REGISTER, ""), callback));
        waitUntil(() -> StandIn.smsCode(phone, "REGISTER") != null);
        RegisterDao registered = reply(callback -> api.phoneRegister(new WalletApi.RegisterRequest(phone,
                StandIn.smsCode(phone, "REGISTER"), LOGIN_PWD, PAY_PWD, "1", PAY_PWD, "device-" + phone, "+86", "", ""), callback));
        signIn(phone, registered.token.token);
        return phone;
    }

    /** Signs the app in as LoginActivity does on success. */
    public static void signIn(String phone, String token) {
        Context context = BaseApplication.getAppContext();
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = token;
        AppCache.getInstance().cacheDataRoot.userInfoDao.phone = phone;
        AppCache.getInstance().save(BaseApplication.getAppInstance());
        BaseApplication.appContext = phone;
        SpUtil.saveBoolean(context, "is_token_validate", true);
        SpUtil.saveString(context, "phone", phone);
    }

    /**
     * Signs the app out again: AppCache keeps the session in a static field, which outlives a test
     * in the same JVM, so tests that sign in call this when they end.
     */
    public static void signOut() {
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        AppCache.getInstance().cacheDataRoot.userInfoDao.phone = "";
        BaseApplication.appContext = null;
    }

    /** The stand-in's account of a phone. */
    public static State.Account account(String phone) {
        return StandIn.state().account(phone);
    }

    /** Gives an account coins on the stand-in. */
    public static void credit(String phone, String coin, String amount) {
        account(phone).credit(coin, new BigDecimal(amount));
    }

    /** An account's balance of a coin on the stand-in, as plain digits. */
    public static String balance(String phone, String coin) {
        return account(phone).balance(coin).stripTrailingZeros().toPlainString();
    }

    /** Marks an account's identity as verified (audit status 1) on the stand-in. */
    public static void verify(String phone) {
        account(phone).auditStatus = "1";
    }

    /**
     * Adds a notice to an account on the stand-in, as the server does when something happens to
     * it (fields: title, content, details, jumpUrl, noticeType, ...); returns its recdId.
     */
    public static String addNotice(String phone, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("phone=" + phone);
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(ProtoBase.baseUrl), "/standin/notice/add").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("result").get("recdId").getAsString();
        }
    }

    /** The number of unread messages the server counts for the signed-in account. */
    public static int unreadNotices() {
        NoticeRecordListDao notices = reply(callback -> new NoticeProto().fetchNoticeList(new NoticeProto.NoticeListRequest(1, 1), callback));
        return notices.result.size;
    }

    /**
     * Installs a launcher that shows badges (of ShortcutBadger's default kind), so that the badge
     * counts the app sets reach it.
     */
    public static void installBadgeLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
    }

    /** The count the app last showed on the launcher's badge, or -1. */
    public static int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /** Waits for the next activity that an activity starts and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that the activity started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, taken off the list, which must be of this class. */
    public static Intent nextIntent(Class<?> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The web view that a browser screen (the app's own or the outer one) adds to its frame. */
    public static WebView webViewOf(Activity browser) {
        return (WebView) ((ViewGroup) browser.findViewById(R.id.webView1)).getChildAt(0);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view of a type at or under a view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps an entry of the open type filter of a history screen. */
    public static void chooseType(String typeName) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup entries = popup.getContentView().findViewById(R.id.containerLl);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (typeName.equals(((TextView) entry.findViewById(R.id.contentTv)).getText().toString())) {
                entry.findViewById(R.id.contentLl).performClick();
                return;
            }
        }
        throw new AssertionError("no type " + typeName);
    }

    /** The showing dialog that holds a view with this id, or null. */
    public static Dialog shownDialog(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Transfers coins from the signed-in account to a payee (a phone or an address) as the
     * transfer screen sends it, with the fund password of {@link #newAccount()}.
     */
    public static void transfer(String payee, String coin, String amount) {
        AppTest.<TransferInOutDao>reply(callback -> new WalletProto().transferInOutWallet(new WalletProto.TransferInOutWalletRequest(
                payee, amount, PAY_PWD, "", AppCache.getInstance().cacheDataRoot.userInfoDao.token, coin), callback));
    }

    /** Moves coins of the signed-in account to its HengJiu account as the HengJiu transfer sends it. */
    public static void toHengJiu(String coin, String amount) {
        AppTest.<TransferInOutDao>reply(callback -> new WalletProto().outGold(new WalletProto.OutGoldRequest(
                coin, amount, PAY_PWD, "", AppCache.getInstance().cacheDataRoot.userInfoDao.token), callback));
    }

    /** Creates a USDT red packet for the signed-in account through the app's request; returns its link. */
    public static String createPacket(String amount, String num) {
        CreateRedPacketDao created = reply(callback -> new RedPacketProto().createRedPacket(
                new RedPacketProto.CreateRedPacketRequest("3", amount, num, "", PAY_PWD), callback));
        return created.result.jumpUrl;
    }

    /** Opens a share of the packet on its shared page, as the account with this session token. */
    public static void claim(String link, String token) throws Exception {
        String id = link.substring(link.lastIndexOf('/') + 1);
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(link), "/standin/redpacket/claim").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("id=" + id + "&token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** Starts the app from its launcher and returns the home tab's page of the server wallet once shown. */
    public static HomeFragment launchHome() throws Exception {
        TabMainActivity main = (TabMainActivity) Start.launch();
        HomeTabFragment tab = (HomeTabFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> tab.getCurrentFragment() != null && tab.getCurrentFragment().isVisible());
        return tab.getCurrentFragment();
    }

    /**
     * The next activity the app started, which must be of the given class, started as Android
     * would start it from that intent.
     */
    public static <T extends Activity> T startNext(Class<T> expected) throws ClassNotFoundException {
        Activity screen = started();
        assertEquals(expected, screen.getClass());
        return expected.cast(screen);
    }

    /**
     * Opens a screen as a web page does through the JS bridge's interfaceJump: the app is started
     * from its launcher, and the router is called with the page's JSON; returns the screen it opened.
     */
    public static Activity openPage(String json) throws Exception {
        Activity main = Start.launch();
        JsPageRouter.openLocalPage(main, json);
        return started();
    }

    /** Creates and shows the activity that the app started last; fails when it started none. */
    public static Activity started() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Sends a request of the app's protocol classes with the callback it is given, and waits for
     * the reply, which must be a success: {@code reply(callback -> proto.request(..., callback))}.
     */
    public static <T> T reply(Consumer<ProtoBase.ResultCallback<T>> request) {
        List<T> replies = new ArrayList<>();
        request.accept(new ProtoBase.ResultCallback<T>() {
            @Override
            public void onSuccess(T dao) {
                replies.add(dao);
            }

            @Override
            public void onFailure(String errorMessage, T dao) {
                throw new AssertionError(errorMessage);
            }
        });
        waitUntil(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /**
     * Runs the main looper and waits until the condition holds; fails after 15 seconds. HttpUtil
     * posts the replies to the main looper.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
