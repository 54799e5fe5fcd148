/*
 * Robolectric tests for registration through RegisterActivity's ViewPager: page 0
 * NewUserRegisterFragment (phone, SMS code, nickname, invite code), page 1 the login password,
 * page 2 the fund password, page 3 its repeat. setUp creates an account only to borrow its invite
 * code, then signs out so the login screen offers registration. The StandIn server stub supplies
 * the SMS code sent for a phone and keeps the accounts the tests inspect. The helpers find a
 * page's fragment by class, click within it and wait for the pager to reach a given index.
 */
package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.fragment.password.NewUserRegisterFragment;
import com.belveria.wallet.fragment.password.ResetPayPwdFragment;
import com.belveria.wallet.fragment.password.SetLoginPwdFragment;
import com.belveria.wallet.fragment.password.SetPayPwdFragment;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.PayPsdInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubs.server.StandIn;
import stubs.server.State;

/** Jobs 5 and 6: registration from the login screen, then the registration reward on the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Upper case, lower case and digits: three kinds of character, which the login password page
     * accepts.
     */
    private static final String LOGIN_PWD = "Login2024";
    /**
     * Six digits, typed into both fund password pages.
     */
    private static final String FUND_PWD = "246810";

    private String inviteCode;

    @Before
    public void setUp() {
        // an account whose invite code the new user gives; then the app is signed out again
        inviteCode = AppTest.account(AppTest.newAccount()).inviteCode;
        // Signs out so the invite code's owner is not the session, and the login screen is what
        // opens.
        AppUtils.clearUserSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // the session is kept in memory across tests
        AppUtils.clearUserSession(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registersFromTheLoginScreenAndClaimsTheReward() {
        RegisterActivity register = openRegistration();
        String phone = AppTest.newPhone();
        // The nickname is "Newbie" plus the phone from its eighth character on, e.g. "13800001234"
        // gives "Newbie1234", so each test gets a name unlikely to be taken.
        fillFirstPage(register, phone, "Newbie" + phone.substring(7));
        click(page(register, NewUserRegisterFragment.class), R.id.tv_next_step);
        // Index 1 is the login password page; waiting proves the first page's server check passed.
        waitForPage(register, 1);

        edit(page(register, SetLoginPwdFragment.class), R.id.gce_login_pwd).setContent(LOGIN_PWD);
        click(page(register, SetLoginPwdFragment.class), R.id.tv_next_step);
        waitForPage(register, 2);
        ((PayPsdInputView) page(register, SetPayPwdFragment.class).getView().findViewById(R.id.psi_password)).setText(FUND_PWD);
        // The fund password pages move on once the code is set, with no button press.
        waitForPage(register, 3);
        ((PayPsdInputView) page(register, ResetPayPwdFragment.class).getView().findViewById(R.id.psi_re_pwd)).setText(FUND_PWD);

        // Completing the repeated fund password registers the account and starts the next screen,
        // returned here.
        Intent next = AppTest.nextStarted(register);
        State.Account account = AppTest.account(phone);
        assertEquals("Newbie" + phone.substring(7), account.nickName);
        assertEquals(inviteCode, account.invitedBy);
        // The server stub's session for the app's cached token must be the new account, showing
        // registration also signed it in.
        assertEquals(account, StandIn.state().session(AppCache.getInstance().cacheDataRoot.userInfoDao.token));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

        // job 6: the main tabs open with the reward offer, and claiming it credits the reward
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        // The intent from registration is used, so the main tabs open as after a real registration
        // and show the reward dialog.
        Robolectric.buildActivity(TabMainActivity.class, next).setup();
        AppTest.waitUntil(() -> AppTest.shownDialog(R.id.btn_Get) != null);
        Dialog offer = AppTest.shownDialog(R.id.btn_Get);
        assertTrue(((TextView) offer.findViewById(R.id.contentTv)).getText().toString().contains("50 SAC"));
        offer.findViewById(R.id.btn_Get).performClick();
        AppTest.waitUntil(() -> account.registRewardTaken);
        // compareTo ignores scale, so "50" equals a balance such as 50.00000000, where equals
        // would not.
        assertEquals(0, new BigDecimal("50").compareTo(account.balance("SAC")));
        AppTest.waitUntil(() -> "You received 50 SAC".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongSmsCodeKeepsTheFirstPage() {
        RegisterActivity register = openRegistration();
        String phone = AppTest.newPhone();
        fillFirstPage(register, phone, "Newbie" + phone.substring(7));
        String sent = StandIn.smsCode(phone, "REGISTER");
        // Picks a code certain to differ from the one sent: "111111" if the stub sent "000000",
        // otherwise "000000".
        edit(page(register, NewUserRegisterFragment.class), R.id.gmce_pwd).setContent(sent.equals("000000") ? "111111" : "000000");
        click(page(register, NewUserRegisterFragment.class), R.id.tv_next_step);
        AppTest.waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The pager stays on index 0 after the refused code.
        assertEquals(0, ((ViewPager) register.findViewById(R.id.vp_register)).getCurrentItem());
    }

    @Test
    public void aTakenNicknameTypedOverTheRandomOneIsRefused() {
        // Another account's nickname is used as the taken one; the session it opened is cleared
        // next so registration starts signed out.
        String taken = AppTest.account(AppTest.newAccount()).nickName;
        AppUtils.clearUserSession(RuntimeEnvironment.getApplication());
        RegisterActivity register = openRegistration();
        String phone = AppTest.newPhone();
        fillFirstPage(register, phone, "Newbie" + phone.substring(7));
        GeneralMyCombinEdit nickName = edit(page(register, NewUserRegisterFragment.class), R.id.nickNameGmce);
        // the random name comes from the server as a free one; the name typed over it is taken
        click(page(register, NewUserRegisterFragment.class), R.id.randomBuildBtn);
        // The server's random name replaces the typed one; waiting for its "User" prefix ensures
        // it has arrived before being overwritten.
        AppTest.waitUntil(() -> nickName.getEditContentNotTrim().startsWith("User"));
        nickName.setContent(taken);
        click(page(register, NewUserRegisterFragment.class), R.id.tv_next_step);
        AppTest.waitUntil(() -> register.getString(R.string.nickname_already_used).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewPager) register.findViewById(R.id.vp_register)).getCurrentItem());
    }

    @Test
    public void thePasswordPagesHoldBackWeakOrMismatchedPasswords() {
        RegisterActivity register = openRegistration();
        String phone = AppTest.newPhone();
        fillFirstPage(register, phone, "Newbie" + phone.substring(7));
        click(page(register, NewUserRegisterFragment.class), R.id.tv_next_step);
        waitForPage(register, 1);

        // two kinds of characters are too few
        edit(page(register, SetLoginPwdFragment.class), R.id.gce_login_pwd).setContent("password2024");
        click(page(register, SetLoginPwdFragment.class), R.id.tv_next_step);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_pwd_Illegal), ShadowToast.getTextOfLatestToast());
        // The pager stays on index 1 while the password is refused.
        assertEquals(1, ((ViewPager) register.findViewById(R.id.vp_register)).getCurrentItem());
        edit(page(register, SetLoginPwdFragment.class), R.id.gce_login_pwd).setContent(LOGIN_PWD);
        click(page(register, SetLoginPwdFragment.class), R.id.tv_next_step);
        waitForPage(register, 2);
        ((PayPsdInputView) page(register, SetPayPwdFragment.class).getView().findViewById(R.id.psi_password)).setText(FUND_PWD);
        waitForPage(register, 3);

        // the second fund password must repeat the first
        ((PayPsdInputView) page(register, ResetPayPwdFragment.class).getView().findViewById(R.id.psi_re_pwd)).setText("135790");
        AppTest.waitUntil(() -> true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_fund_pwd_not_same), ShadowToast.getTextOfLatestToast());
        // The stub has no account for the phone, so nothing was registered.
        assertNull(AppTest.account(phone));
        // Nothing is started from the registration screen after the mismatch.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Opens the login screen, presses its register link and builds RegisterActivity from the
     * intent it started.
     */
    private RegisterActivity openRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // page returns null until the first fragment has a view, so this waits for the pager to
        // inflate it.
        AppTest.waitUntil(() -> page(register, NewUserRegisterFragment.class) != null);
        return register;
    }

    /** Phone, SMS code (asked for after the slider check), nickname, invite code, disclaimer ticked. */
    private void fillFirstPage(RegisterActivity register, String phone, String nickName) {
        Fragment first = page(register, NewUserRegisterFragment.class);
        edit(first, R.id.gce_account).setContent(phone);
        click(first, R.id.tv_get_captcha);
        // The code is asked for asynchronously; the wait ends when the stub has recorded a
        // "REGISTER" code for this phone.
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "REGISTER") != null);
        // The field gets exactly the code the stub sent, so the first page's check passes unless a
        // test overwrites it.
        edit(first, R.id.gmce_pwd).setContent(StandIn.smsCode(phone, "REGISTER"));
        edit(first, R.id.nickNameGmce).setContent(nickName);
        edit(first, R.id.gce_invite_code).setContent(inviteCode);
        click(first, R.id.protocalLl);
    }

    private static void waitForPage(RegisterActivity register, int page) {
        ViewPager pager = register.findViewById(R.id.vp_register);
        AppTest.waitUntil(() -> pager.getCurrentItem() == page);
    }

    /**
     * Returns the first fragment of the given class that has a view, or null; fragments without
     * views are skipped so callers can use getView() directly.
     */
    private static Fragment page(RegisterActivity register, Class<? extends Fragment> type) {
        for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static GeneralMyCombinEdit edit(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static void click(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        view.performClick();
        // The condition is true at once, so the wait only runs waitUntil's processing once to let
        // the click's effects show.
        AppTest.waitUntil(() -> true);
    }
}
