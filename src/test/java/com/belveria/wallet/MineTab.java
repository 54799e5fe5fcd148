package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.fragment.MineFragment;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.GeneralSettingItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the tests of the mine tab's jobs share: the main tabs as the launcher opens them (LaunchTest
 * covers that path), the mine tab chosen, and the screens its entries open.
 */
public final class MineTab {
    public final ActivityController<TabMainActivity> controller;
    public final TabMainActivity main;
    public final MineFragment mine;

    private MineTab(ActivityController<TabMainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(TabMainActivity.TAB_INDEX_2).performClick();
        MineFragment found = null;
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                found = (MineFragment) fragment;
            }
        }
        this.mine = found;
    }

    /**
     * Opens the main tabs with the intent the launcher sends and chooses the mine tab; with an
     * account signed in, waits until its user info is shown.
     */
    public static MineTab open() {
        AppTest.startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        MineTab tab = new MineTab(Robolectric.buildActivity(TabMainActivity.class, new Intent(app, TabMainActivity.class)).setup());
        if (StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            AppTest.waitUntil(() -> tab.text(R.id.tv_tel).contains("****"));
        }
        drainStarted();
        return tab;
    }

    /** Taps a view of the mine tab. */
    public void tap(int id) {
        mine.getView().findViewById(id).performClick();
    }

    public String text(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    /** The hint on the right of one of the tab's entries. */
    public String hint(int id) {
        return ((GeneralSettingItem) mine.getView().findViewById(id)).rightHintView.getText().toString();
    }

    public boolean shown(int id) {
        return mine.getView().findViewById(id).isShown();
    }

    /** The user comes back to the main tabs (a screen opened them, or the one above closed). */
    public void comeBack(Intent intent) {
        controller.pause().stop();
        if (intent != null) {
            controller.newIntent(intent);
        }
        controller.restart().resume();
    }

    /**
     * Waits until a screen opens the main tabs, which come back to the front with that intent
     * (TabMainActivity is single-task: the open one gets it).
     */
    public void comeBackWhenOpened() {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.waitUntil(() -> {
            Intent last = shadowOf(app).peekNextStartedActivity();
            return last != null && last.getComponent() != null && last.getComponent().getClassName().equals(TabMainActivity.class.getName());
        });
        comeBack(takeStarted());
    }

    /** Forgets the activities started so far. */
    public static void drainStarted() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** The activity started last, taken off the list, which must be of this type; null if none was. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = takeStarted();
        if (intent != null) {
            assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        }
        return intent;
    }

    /**
     * Waits until an activity of this type is started (the app may start it on a server's reply)
     * and builds it (creates, starts and resumes it).
     */
    public static <T extends Activity> T start(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.waitUntil(() -> {
            Intent last = shadowOf(app).peekNextStartedActivity();
            return last != null && last.getComponent() != null && last.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, takeStarted()).setup().get();
    }

    /** Waits until the activity starts one of this type for a result, and takes it off the lists. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) {
        AppTest.waitUntil(() -> {
            Intent last = shadowOf(from).peekNextStartedActivity();
            return last != null && last.getComponent() != null && last.getComponent().getClassName().equals(type.getName());
        });
        return startedForResult(from);
    }

    /** The screen an activity started last for a result (taken off both of Robolectric's lists). */
    public static ShadowActivity.IntentForResult startedForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /**
     * The activity started last, taken off both of Robolectric's lists (each start goes into
     * both, and each list gives the latest first).
     */
    private static Intent takeStarted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getNextStartedActivityForResult();
        return shadowOf(app).getNextStartedActivity();
    }
}
