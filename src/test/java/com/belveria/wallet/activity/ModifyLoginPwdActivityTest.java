/*
 * Robolectric tests for changing the login password, walking from the Mine tab's settings through
 * the current-password check to the new-password screen. Each test first creates and signs in an
 * account with AppTest.newAccount, keeps its phone, and at the end reads that account's record
 * back to compare the stored login password. confirmCurrentPassword does the shared navigation and
 * returns the new-password screen. type writes straight into the EditText inside a
 * GeneralMyCombinEdit.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 81: change the login password from the settings, after confirming the current one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyLoginPwdActivityTest {

    @Test
    public void theNewPasswordReplacesTheOld() {
        String phone = AppTest.newAccount();
        ModifyLoginPwdActivity modify = confirmCurrentPassword(AppTest.LOGIN_PWD);
        type(modify, R.id.gce_new_pwd, "Newpass2024");
        type(modify, R.id.gce_re_pwd, "Newpass2024");
        modify.findViewById(R.id.tv_finish).performClick();
        // A successful change leads on to the main tabs, which MineTab.start picks up before the
        // finishing state and toast are checked.
        MineTab.start(TabMainActivity.class);
        assertTrue(modify.isFinishing());
        assertEquals("Login password changed", ShadowToast.getTextOfLatestToast());
        // The account record holds the MD5 of the password, not the plain text, so the expected
        // value is CryptoUtils.md5 of the new one.
        assertEquals(new CryptoUtils().md5("Newpass2024"), AppTest.account(phone).loginPwd);
    }

    @Test
    public void aWrongCurrentPasswordOrAWeakOrUnequalNewOneIsRefused() {
        String phone = AppTest.newAccount();
        MineTab.open().tap(R.id.settingIv);
        MineTab.start(SettingActivity.class).findViewById(R.id.gsi_login_pwd).performClick();
        ValidateOriginPassActivity validate = MineTab.start(ValidateOriginPassActivity.class);
        // Pressing next before typing anything must give the input_not_null toast without any
        // server check.
        validate.findViewById(R.id.tv_next_step).performClick();
        assertEquals(validate.getString(R.string.input_not_null), ShadowToast.getTextOfLatestToast());
        type(validate, R.id.gmce_captcha, "login124");
        validate.findViewById(R.id.tv_next_step).performClick();
        // The current-password check is answered asynchronously, so the test waits for the toast.
        // It relies on "login124" not being AppTest.LOGIN_PWD.
        AppTest.waitUntil(() -> "Wrong login password".equals(ShadowToast.getTextOfLatestToast()));
        // A null result means the wrong password did not open the new-password screen.
        assertEquals(null, MineTab.nextStarted(ModifyLoginPwdActivity.class));

        ModifyLoginPwdActivity modify = confirmCurrentPassword(AppTest.LOGIN_PWD);
        type(modify, R.id.gce_new_pwd, "Newpass2024");
        // Both entries are strong enough, so the only fault is that they differ, and the expected
        // toast is the mismatch one.
        type(modify, R.id.gce_re_pwd, "Newpass2025");
        modify.findViewById(R.id.tv_finish).performClick();
        assertEquals(modify.getString(R.string.two_times_pass_not_correspond), ShadowToast.getTextOfLatestToast());
        // letters only: one kind of character where three are needed
        type(modify, R.id.gce_new_pwd, "newpassword");
        type(modify, R.id.gce_re_pwd, "newpassword");
        modify.findViewById(R.id.tv_finish).performClick();
        assertEquals(modify.getString(R.string.warning_pwd_Illegal), ShadowToast.getTextOfLatestToast());
        // This condition is true at once, so waitUntil only runs its processing once before the
        // screen is checked for not finishing.
        AppTest.waitUntil(() -> true);
        assertFalse(modify.isFinishing());
        // The refused attempts leave the stored hash at the original password's value.
        assertEquals(new CryptoUtils().md5(AppTest.LOGIN_PWD), AppTest.account(phone).loginPwd);
    }

    /** Settings, "change login password", and the current password: the new password's screen. */
    private static ModifyLoginPwdActivity confirmCurrentPassword(String password) {
        MineTab.open().tap(R.id.settingIv);
        MineTab.start(SettingActivity.class).findViewById(R.id.gsi_login_pwd).performClick();
        ValidateOriginPassActivity validate = MineTab.start(ValidateOriginPassActivity.class);
        type(validate, R.id.gmce_captcha, password);
        validate.findViewById(R.id.tv_next_step).performClick();
        // The correct password makes the check screen start ModifyLoginPwdActivity, which
        // MineTab.start returns for typing.
        return MineTab.start(ModifyLoginPwdActivity.class);
    }

    /**
     * Works on any screen whose view with this id is a GeneralMyCombinEdit; any other view type
     * throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((GeneralMyCombinEdit) screen.findViewById(id)).getEditText().setText(text);
    }
}
