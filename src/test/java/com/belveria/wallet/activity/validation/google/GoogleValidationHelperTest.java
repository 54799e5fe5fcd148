package com.belveria.wallet.activity.validation.google;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.validation.GoogleCodeBuildActivity;
import com.belveria.wallet.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandIn;

/**
 * Job 84: after the home tab's update check (a newer version the user put off lately), an account
 * without Google Authenticator is offered to bind it, once.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleValidationHelperTest {

    @Test
    public void theHomeTabOffersToBindTheAuthenticatorOnce() throws Exception {
        String phone = AppTest.newAccount();
        Context context = RuntimeEnvironment.getApplication();
        String latest = StandIn.setData("version", "latest", "9.0.0");
        try {
            // "remind me later" on this version's update, an hour ago
            SpUtil.saveString(context, "app_version_name", "9.0.0");
            SpUtil.saveString(context, "datetime", String.valueOf(System.currentTimeMillis() - 3600 * 1000L));
            AppTest.launchHome();
            AppTest.waitUntil(() -> prompt() != null);
            Dialog prompt = prompt();
            assertTrue(SpUtil.getBoolean(context, phone + "_Gvalidation_dialog_shown", false));
            MineTab.drainStarted();
            prompt.findViewById(R.id.bt_permision_ok).performClick();
            MineTab.start(GoogleCodeBuildActivity.class);

            // the next start asks no more
            AppTest.launchHome();
            long checked = System.currentTimeMillis() + 2000;
            AppTest.waitUntil(() -> System.currentTimeMillis() > checked);
            assertNull(prompt());
        } finally {
            StandIn.setData("version", "latest", latest);
        }
    }

    /** The showing dialog that offers to bind the authenticator, or null. */
    private static Dialog prompt() {
        String hint = RuntimeEnvironment.getApplication().getString(R.string.bind_google_validation_hint);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.tv_title_content);
            if (dialog.isShowing() && content != null && hint.equals(content.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
