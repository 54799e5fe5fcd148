package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.RegisterDao;
import com.belveria.wallet.dao.TransferInOutDao;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.jsbridge.JsPageRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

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
        api.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phone, WalletApi.CaptchaType.REGISTER, ""),
                new ProtoBase.ResultCallback<GetCaptchaDao>() {
                    @Override
                    public void onSuccess(GetCaptchaDao dao) {
                    }

                    @Override
                    public void onFailure(String errorMessage, GetCaptchaDao dao) {
                        fail("SMS code not sent: " + errorMessage);
                    }
                });
        waitUntil(() -> StandIn.smsCode(phone, "REGISTER") != null);
        final RegisterDao[] registered = new RegisterDao[1];
        api.phoneRegister(new WalletApi.RegisterRequest(phone, StandIn.smsCode(phone, "REGISTER"), LOGIN_PWD, PAY_PWD, "1",
                PAY_PWD, "device-" + phone, "+86", "", ""), new ProtoBase.ResultCallback<RegisterDao>() {
            @Override
            public void onSuccess(RegisterDao dao) {
                registered[0] = dao;
            }

            @Override
            public void onFailure(String errorMessage, RegisterDao dao) {
                fail("registration failed: " + errorMessage);
            }
        });
        waitUntil(() -> registered[0] != null);
        signIn(phone, registered[0].token.token);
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

    /** Marks an account's identity as verified (audit status 1) on the stand-in. */
    public static void verify(String phone) {
        account(phone).auditStatus = "1";
    }

    /** Waits for the next activity that an activity starts and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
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
        final boolean[] done = new boolean[1];
        new WalletProto().transferInOutWallet(new WalletProto.TransferInOutWalletRequest(payee, amount, PAY_PWD, "",
                AppCache.getInstance().cacheDataRoot.userInfoDao.token, coin), new ProtoBase.ResultCallback<TransferInOutDao>() {
            @Override
            public void onSuccess(TransferInOutDao dao) {
                done[0] = true;
            }

            @Override
            public void onFailure(String errorMessage, TransferInOutDao dao) {
                fail("transfer failed: " + errorMessage);
            }
        });
        waitUntil(() -> done[0]);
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
