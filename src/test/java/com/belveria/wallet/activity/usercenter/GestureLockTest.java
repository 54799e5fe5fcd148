/*
 * Sets, checks, changes and turns off the gesture lock, drawing patterns as touch events on the
 * 3x3 UnlockView. signedIn opens the main tabs so that the lock's rules are fetched, setPattern
 * stores a pattern both on the account and on the device, and launch starts the app from the
 * launcher and returns the lock it shows. Each screen is built from the intent its caller started,
 * and results are handed back through receiveResult. A pattern is recorded as the digits of the
 * points drawn, so drawing 0, 1, 2, 5, 8 stores "01258".
 */
package com.belveria.wallet.activity.usercenter;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.SettingActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.unlockview.UnlockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StandIn;

/**
 * Job 83: the gesture lock, set, changed and turned off in the settings, and asked for when the
 * app starts; wrong patterns are counted up to the server's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    /**
     * The application context is used to build intents and to read strings and gesture values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPatternSetInTheSettingsUnlocksTheNextStart() {
        String phone = signedIn();
        SettingActivity settings = openSettings();
        // The setting's right-hand hint reads off while no pattern is set.
        assertEquals(app.getString(R.string.gesture_pwd_off), hint(settings, R.id.gsi_gesture_pwd));
        settings.findViewById(R.id.gsi_gesture_pwd).performClick();
        // While the lock is off, the setting opens the editor for result.
        ShadowActivity.IntentForResult started = MineTab.startedForResult(settings, EditGesturePwdActivity.class);
        EditGesturePwdActivity edit = Robolectric.buildActivity(EditGesturePwdActivity.class, started.intent).setup().get();
        // A new pattern is drawn twice; after the first draw the hint asks for it again.
        draw(edit, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.draw_gesture_pwd_again), text(edit, R.id.hintTv));
        draw(edit, 0, 1, 2, 5, 8);
        AppTest.waitUntil(edit::isFinishing);
        assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("01258", AppTest.account(phone).gesturePwd);
        // Only after the result is delivered does the settings screen show the lock as on.
        shadowOf(settings).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(app.getString(R.string.gesture_pwd_on), hint(settings, R.id.gsi_gesture_pwd));

        // With a pattern set, the launcher start ends on the lock, which shows the account's
        // nickname.
        ValidateOriginGesturePwdActivity lock = launch();
        assertEquals(AppTest.account(phone).nickName, text(lock, R.id.nickNameTv));
        // The right pattern lets the lock go on to the main tabs.
        draw(lock, 0, 1, 2, 5, 8);
        MineTab.start(TabMainActivity.class);
    }

    @Test
    public void theLockOfTheStartClosesWhenTheMainTabsOpen() {
        String phone = signedIn();
        setPattern(phone, "01258");
        ValidateOriginGesturePwdActivity lock = launch();
        draw(lock, 0, 1, 2, 5, 8);
        MineTab.start(TabMainActivity.class);
        // back from the main tabs does not return to the lock
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPatternsAreCountedUntilTheLimitLogsOut() {
        String phone = signedIn();
        setPattern(phone, "01258");
        // The token is read before the lockout, so the session it names can be checked afterwards.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        ValidateOriginGesturePwdActivity lock = launch();
        // the server's limit is 5 (data.json "gesture")
        for (int left = 4; left >= 1; left--) {
            // Four points that are not the stored "01258".
            draw(lock, 0, 1, 2, 5);
            assertEquals(app.getString(R.string.origin_gesture_pwd_err_and_can_draw) + left + app.getString(R.string.times), text(lock, R.id.hintTv));
        }
        // No login screen is started while tries remain.
        assertEquals(null, MineTab.nextStarted(LoginActivity.class));
        // The fifth wrong draw uses up the limit: the server's message is shown as a toast and the
        // login screen opens.
        draw(lock, 3, 4, 5, 8);
        assertEquals(StandIn.data("gesture", "loginErrorMsg"), ShadowToast.getTextOfLatestToast());
        MineTab.start(LoginActivity.class);
        // The lockout clears the device's token and ends the server's session.
        assertEquals("", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        assertEquals(null, StandIn.state().session(token));
    }

    @Test
    public void theLoginPasswordOpensTheLockWhenThePatternIsForgotten() {
        String phone = signedIn();
        setPattern(phone, "01258");
        ValidateOriginGesturePwdActivity lock = launch();
        lock.findViewById(R.id.validateOriginPwdTv).performClick();
        Dialog dialog = AppTest.shownDialog(R.id.loginGmc);
        ((GeneralMyCombinEdit) dialog.findViewById(R.id.loginGmc)).getEditText().setText("login124");
        dialog.findViewById(R.id.bt_permision_ok).performClick();
        AppTest.waitUntil(() -> "Wrong login password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((GeneralMyCombinEdit) dialog.findViewById(R.id.loginGmc)).getEditText().setText(AppTest.LOGIN_PWD);
        dialog.findViewById(R.id.bt_permision_ok).performClick();
        // The right login password closes the dialog and opens the main tabs.
        MineTab.start(TabMainActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePatternIsChangedAfterDrawingTheOldOneAndTurnedOff() {
        String phone = signedIn();
        setPattern(phone, "01258");
        SettingActivity settings = openSettings();
        // The reset entry shows only while a pattern is set.
        assertTrue(settings.findViewById(R.id.gsi_reset_gesture_pwd).isShown());
        settings.findViewById(R.id.gsi_reset_gesture_pwd).performClick();
        ShadowActivity.IntentForResult started = MineTab.startedForResult(settings, EditGesturePwdActivity.class);
        EditGesturePwdActivity edit = Robolectric.buildActivity(EditGesturePwdActivity.class, started.intent).setup().get();
        // Before a new pattern may be drawn, the editor asks for the old one.
        ShadowActivity.IntentForResult old = MineTab.startedForResult(edit, ValidateOriginGesturePwdActivity.class);
        ValidateOriginGesturePwdActivity check = Robolectric.buildActivity(ValidateOriginGesturePwdActivity.class, old.intent).setup().get();
        draw(check, 0, 1, 2, 5, 8);
        assertTrue(check.isFinishing());
        shadowOf(edit).receiveResult(old.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        // A matching old pattern returns the editor to drawing rather than closing it.
        assertFalse(edit.isFinishing());

        // Three points are fewer than the least of four, so the draw is refused.
        draw(edit, 6, 3, 4);
        assertEquals(app.getString(R.string.draw_again_for_at_least_four_point), text(edit, R.id.hintTv));
        draw(edit, 6, 3, 4, 5);
        // A second draw that differs keeps the first one, so a third draw equal to 6, 3, 4, 5
        // completes the change.
        draw(edit, 6, 3, 4, 1);
        assertEquals(app.getString(R.string.draw_again_because_different_with_last_time), text(edit, R.id.hintTv));
        draw(edit, 6, 3, 4, 5);
        AppTest.waitUntil(edit::isFinishing);
        assertEquals("6345", AppTest.account(phone).gesturePwd);
        shadowOf(settings).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Tapping the setting while the lock is on asks for the current pattern, which turns the
        // lock off.
        settings.findViewById(R.id.gsi_gesture_pwd).performClick();
        started = MineTab.startedForResult(settings, ValidateOriginGesturePwdActivity.class);
        ValidateOriginGesturePwdActivity off = Robolectric.buildActivity(ValidateOriginGesturePwdActivity.class, started.intent).setup().get();
        draw(off, 6, 3, 4, 5);
        AppTest.waitUntil(off::isFinishing);
        assertEquals(app.getString(R.string.close_success), ShadowToast.getTextOfLatestToast());
        // Turning the lock off empties the account's stored pattern.
        assertEquals("", AppTest.account(phone).gesturePwd);
        shadowOf(settings).receiveResult(started.intent, shadowOf(off).getResultCode(), shadowOf(off).getResultIntent());
        assertEquals(app.getString(R.string.gesture_pwd_off), hint(settings, R.id.gsi_gesture_pwd));
        assertFalse(settings.findViewById(R.id.gsi_reset_gesture_pwd).isShown());
    }

    /**
     * A new account, signed in; the main tabs opened as after a login, which fetch the gesture
     * lock's rules (error count, wait).
     */
    private String signedIn() {
        String phone = AppTest.newAccount();
        // The need_fetch_gesture_pwd extra makes the main tabs fetch the lock's rules.
        Robolectric.buildActivity(TabMainActivity.class, new Intent(app, TabMainActivity.class)
                .putExtra("need_fetch_gesture_pwd", true)).setup();
        // The wait ends once the remaining error count has been set to the server's limit of 5.
        AppTest.waitUntil(() -> GestureHelper.getRemainingErrorCount(app) == 5);
        // Intents started so far are dropped, so the later checks see only the ones that follow.
        MineTab.drainStarted();
        return phone;
    }

    /** A pattern set earlier (on the server and on this device). */
    private void setPattern(String phone, String pattern) {
        // The account and the device both hold the pattern, as if it had been set on this device
        // earlier.
        AppTest.account(phone).gesturePwd = pattern;
        GestureHelper.saveGesturePwd(app, pattern);
    }

    private static SettingActivity openSettings() {
        MineTab.open().tap(R.id.settingIv);
        return MineTab.start(SettingActivity.class);
    }

    /** Starts the app from its launcher: past the splash, the gesture lock. */
    private ValidateOriginGesturePwdActivity launch() {
        MineTab.drainStarted();
        // The same intent a launcher would use, read from the package manager.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(com.belveria.wallet.activity.WelcomeActivity.class, intent).setup();
        // The main looper is moved six seconds ahead so that the welcome screen's delayed work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return MineTab.start(ValidateOriginGesturePwdActivity.class);
    }

    /** Draws through the points' centres of the screen's lock (3x3, numbered row by row). */
    private static void draw(Activity screen, int... points) {
        UnlockView lock = screen.findViewById(R.id.unlockView);
        // Each cell is a third of the lock's shorter side, so the grid is square.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        // The view must already have been laid out, or every point would land at 0.
        assertTrue(cell > 0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // A point's column is p % 3 and its row p / 3, and the touch goes to the centre of
            // that cell: point 5 is at (2.5, 1.5) cells.
            float x = (points[i] % 3 + 0.5f) * cell, y = (points[i] / 3 + 0.5f) * cell;
            // The first point presses down and the rest move, all within one stroke.
            touch(lock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, time, x, y);
        }
        // The up event ends the stroke, which the lock then checks.
        touch(lock, MotionEvent.ACTION_UP, time, 0, 0);
        AppTest.waitUntil(() -> true);
    }

    private static void touch(UnlockView lock, int action, long time, float x, float y) {
        // Every event has the same down and event time, and no meta state.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        lock.dispatchTouchEvent(event);
        // The event is returned to the pool once the view has handled it.
        event.recycle();
    }

    private static String hint(Activity screen, int id) {
        // The right-hand hint of a settings row, which shows whether the lock is on.
        return ((GeneralSettingItem) screen.findViewById(id)).rightHintView.getText().toString();
    }
}
