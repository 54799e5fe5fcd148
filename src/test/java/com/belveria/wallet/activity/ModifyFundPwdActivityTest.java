package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.fragment.fundpwd.ConfirmFundPwdFragment;
import com.belveria.wallet.fragment.fundpwd.GetCaptchaFragment;
import com.belveria.wallet.fragment.fundpwd.SetFundPwdFragment;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

/** Job 82: change the fund password from the settings with an SMS code, entered twice. */
@RunWith(RobolectricTestRunner.class)
public class ModifyFundPwdActivityTest {

    @Test
    public void theNewFundPasswordReplacesTheOld() {
        String phone = AppTest.newAccount();
        ModifyFundPwdActivity modify = open();
        enterSmsCode(modify, phone, StandIn.smsCode(phone, "FUNDPWDCHANGE"));
        // The pager moves to the second page only after the server accepts the code.
        AppTest.waitUntil(() -> page(modify) == 1);
        pin(modify, SetFundPwdFragment.class, "246810");
        // A full PIN on the set step moves straight on to the confirm step.
        assertEquals(2, page(modify));
        pin(modify, ConfirmFundPwdFragment.class, "246810");
        // The finished flow starts the main tabs.
        MineTab.start(TabMainActivity.class);
        assertTrue(modify.isFinishing());
        assertEquals("Fund password changed", ShadowToast.getTextOfLatestToast());
        // The server stores the fund password as an MD5 hash, so it is compared with the hash of
        // the PIN.
        assertEquals(new CryptoUtils().md5("246810"), AppTest.account(phone).payPwd);
    }

    @Test
    public void aWrongSmsCodeOrAnUnequalSecondEntryIsRefused() {
        String phone = AppTest.newAccount();
        ModifyFundPwdActivity modify = open();
        // The hint masks the phone: the first three digits, four stars, then everything from index
        // 7; for example, 13812345678 becomes 138****5678.
        assertEquals(modify.getString(R.string.msg_already_send_to) + phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) view(modify, GetCaptchaFragment.class, R.id.textHintTv)).getText().toString());
        String code = StandIn.smsCode(phone, "FUNDPWDCHANGE");
        // Moving the first three characters to the end gives a wrong code of the same length; for
        // example, 123456 becomes 456123.
        enterSmsCode(modify, phone, code.substring(3) + code.substring(0, 3));
        AppTest.waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the pager stays on the code page.
        assertEquals(0, page(modify));

        enterSmsCode(modify, phone, code);
        AppTest.waitUntil(() -> page(modify) == 1);
        pin(modify, SetFundPwdFragment.class, "246810");
        // The two PINs differ, so the toast asks to start again and nothing is saved.
        pin(modify, ConfirmFundPwdFragment.class, "246811");
        assertEquals(modify.getString(R.string.reset_when_two_times_pass_not_correspond), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertEquals(new CryptoUtils().md5(AppTest.PAY_PWD), AppTest.account(phone).payPwd);
    }

    /** Settings, "change fund password": the screen sends the SMS code at once. */
    private static ModifyFundPwdActivity open() {
        // Opens the Mine tab and taps its settings icon, then the fund password item.
        MineTab.open().tap(R.id.settingIv);
        MineTab.start(SettingActivity.class).findViewById(R.id.gsi_fund_pwd).performClick();
        ModifyFundPwdActivity modify = MineTab.start(ModifyFundPwdActivity.class);
        // Reads the signed-in phone from the app cache, since this static helper has no account at
        // hand.
        String phone = com.belveria.wallet.dao.AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "FUNDPWDCHANGE") != null);
        return modify;
    }

    private static void enterSmsCode(ModifyFundPwdActivity modify, String phone, String code) {
        ((GeneralMyCombinEdit) view(modify, GetCaptchaFragment.class, R.id.gmce_captcha)).getEditText().setText(code);
        view(modify, GetCaptchaFragment.class, R.id.tv_next_step).performClick();
    }

    private static void pin(ModifyFundPwdActivity modify, Class<? extends Fragment> step, String pin) {
        ((TextView) view(modify, step, R.id.psi_fund_pwd)).setText(pin);
        AppTest.waitUntil(() -> true);
    }

    private static int page(ModifyFundPwdActivity modify) {
        // The pager index: 0 is the code step, 1 sets the PIN and 2 confirms it.
        return ((ViewPager) modify.findViewById(R.id.vp_modify_fund_pwd)).getCurrentItem();
    }

    /** A view of one of the steps (two of them use the same ids). */
    private static android.view.View view(ModifyFundPwdActivity modify, Class<? extends Fragment> step, int id) {
        // Looks a view up inside the first fragment of the given step type; a missing step fails
        // the test with an AssertionError naming it.
        for (Fragment fragment : modify.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + step.getSimpleName());
    }
}
