/*
 * Robolectric tests for two Settings entries, reached by settings(), which taps the Mine tab's
 * settings icon and takes the SettingActivity it starts. Contact us must list the server's contact
 * rows and copy a row's value to the clipboard on a tap. About must show the version, report the
 * latest version or show an update dialog, and open the disclaimer in BrowserActivity. The update
 * case changes the StandIn stub's "version"/"latest" value and restores it in a finally block, so
 * later tests see the original data.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.usercenter.ContactUsActivity;
import com.belveria.wallet.widget.GeneralSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

/** Jobs 85 and 86 from the settings: contact us, and about the app with its update check and disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void contactUsListsTheServersContactsAndCopiesOne() {
        AppTest.newAccount();
        settings().findViewById(R.id.gsi_contact_us).performClick();
        ContactUsActivity contact = MineTab.start(ContactUsActivity.class);
        ViewGroup rows = contact.findViewById(R.id.rootView);
        // The rows come from a server reply, so the test waits until exactly two are added.
        AppTest.waitUntil(() -> rows.getChildCount() == 2);
        GeneralSettingItem telegram = (GeneralSettingItem) rows.getChildAt(0);
        assertEquals("Telegram", telegram.nameView.getText().toString());
        assertEquals("https://chat.example/group01", telegram.rightHintView.getText().toString());
        assertEquals("E-mail", ((GeneralSettingItem) rows.getChildAt(1)).nameView.getText().toString());

        telegram.performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://chat.example/group01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is the already_copy string with the row's name appended directly.
        AppTest.waitUntil(() -> (contact.getString(R.string.already_copy) + "Telegram").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutTellsTheVersionChecksForUpdatesAndOpensTheDisclaimer() {
        AppTest.newAccount();
        settings().findViewById(R.id.gsi_about).performClick();
        AboutActivity about = MineTab.start(AboutActivity.class);
        // The app name and the version name "2.6.8" are joined with nothing between them.
        assertEquals(about.getString(R.string.app_name) + "2.6.8", ((TextView) about.findViewById(R.id.versionTitleTv)).getText().toString());

        about.findViewById(R.id.versionGsi).performClick();
        AppTest.waitUntil(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        // When the stub's latest version is the installed one, no update dialog is shown.
        assertNull(updateDialog());
        // setData returns the previous value, kept so the finally block can put it back even if
        // the wait fails.
        String latest = StandIn.setData("version", "latest", "9.0.0");
        try {
            about.findViewById(R.id.versionGsi).performClick();
            AppTest.waitUntil(() -> updateDialog() != null);
        } finally {
            StandIn.setData("version", "latest", latest);
        }

        // Empties the started-activity queue so nextStarted finds the disclaimer's intent and not
        // an earlier one.
        MineTab.drainStarted();
        about.findViewById(R.id.protocalTv).performClick();
        Intent disclaimer = MineTab.nextStarted(BrowserActivity.class);
        assertEquals(StandIn.data("h5", "disclaimerUrl"), disclaimer.getStringExtra("url"));
        assertEquals(about.getString(R.string.no_duty_statement), disclaimer.getStringExtra("title"));
    }

    /** The showing dialog that offers the data file's new version, or null. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.tv_title_content);
            // A dialog counts only if it is showing and its content text equals the stub's
            // "desctxt" for the version exactly.
            if (dialog.isShowing() && content != null && StandIn.data("version", "desctxt").equals(content.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private static SettingActivity settings() {
        MineTab.open().tap(R.id.settingIv);
        return MineTab.start(SettingActivity.class);
    }
}
