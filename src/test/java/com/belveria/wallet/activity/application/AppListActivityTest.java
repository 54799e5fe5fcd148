package com.belveria.wallet.activity.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.AuthActivity;
import com.belveria.wallet.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 73: the list of third-party apps of one type, opened as the app list's "more" opens it; an
 * app asks once per user to accept its disclaimer, then opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * The user accepts Pet Park's disclaimer and authorises it; the app's page opens with the
     * user's openid. The next time it opens at once, with no disclaimer and no authorisation.
     */
    @Test
    public void appOpensAfterTheDisclaimerAndTheAuthorisationThenAtOnce() {
        AppTest.newAccount();
        AppListActivity list = openList("game");
        View row = firstRow(list);
        assertEquals("Pet Park", ((TextView) row.findViewById(R.id.tv_apply_name)).getText().toString());

        tap(row);
        Dialog disclaimer = latestDisclaimer();
        assertEquals("Pet Park is run by a third party.", ((TextView) disclaimer.findViewById(R.id.tv_title_content)).getText().toString());
        disclaimer.findViewById(R.id.bt_permision_ok).performClick();
        Intent authIntent = AppTest.nextStarted(list);
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        assertEquals("app1001", authIntent.getStringExtra("appId"));

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();
        auth.findViewById(R.id.btn_auth).performClick();
        Intent page = AppTest.nextStarted(auth);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://pages.walletsite.example/apps/petpark.html?openid="));
        assertTrue(page.getBooleanExtra("third_app", false));

        tap(row);
        Intent again = AppTest.nextStarted(list);
        assertEquals(page.getStringExtra("url"), again.getStringExtra("url"));
        assertSame(disclaimer, latestDisclaimer());
    }

    /** A cancelled disclaimer opens nothing and comes again; once accepted, each user sees it once. */
    @Test
    public void disclaimerComesAgainUntilAcceptedOncePerUser() {
        AppTest.newAccount();
        AppListActivity list = openList("game");
        View row = firstRow(list);
        tap(row);
        Dialog cancelled = latestDisclaimer();
        cancelled.findViewById(R.id.bt_permision_cancel).performClick();
        AppTest.waitUntil(() -> true);
        assertNull(shadowOf(list).getNextStartedActivity());

        tap(row);
        Dialog accepted = latestDisclaimer();
        assertNotSame(cancelled, accepted);
        accepted.findViewById(R.id.bt_permision_ok).performClick();
        assertEquals(AuthActivity.class.getName(), AppTest.nextStarted(list).getComponent().getClassName());

        // another user signs in on this phone
        AppTest.newAccount();
        tap(row);
        Dialog asked = latestDisclaimer();
        assertNotSame(accepted, asked);
        assertTrue(asked.isShowing());
    }

    /** A list opened for one type shows that type's apps alone, though the stand-in holds two types. */
    @Test
    public void listShowsTheAppsOfItsTypeAlone() {
        AppListActivity list = openList("shop");
        View row = firstRow(list);
        assertEquals("Coin Mall", ((TextView) row.findViewById(R.id.tv_apply_name)).getText().toString());
        assertEquals(1, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
    }

    /** The last confirm dialog shown (the disclaimer is the one such dialog on these screens). */
    private static Dialog latestDisclaimer() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.bt_permision_ok) != null) {
                latest = dialog;
            }
        }
        return latest;
    }

    /** Taps an app's row; a tap less than a second after the last one (of any list) counts for nothing. */
    private static void tap(View row) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        row.performClick();
    }

    private static AppListActivity openList(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("app_type", type);
        return Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
    }

    private static View firstRow(AppListActivity list) {
        RecyclerView recycler = AppTest.find(list.getWindow().getDecorView(), RecyclerView.class);
        AppTest.waitUntil(() -> recycler.getChildCount() > 0);
        return recycler.getChildAt(0);
    }
}
