/*
 * Covers entering an inviter's code from the mine tab, where the code is typed twice and then
 * checked by the server. Each test creates the inviter first and then signs in as a second
 * account; enter fills both fields and taps next, and the results are read back from the account
 * records and the latest toast.
 */
package com.belveria.wallet.activity.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubs.server.StandIn;

/** Job 79: enter the code of the friend who invited me, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SaveInviteActivityTest {

    @Test
    public void theInvitersCodeIsSavedAndRewarded() {
        String inviter = AppTest.newAccount();
        // The inviter's own code, read from its account record, is the one entered later.
        String code = AppTest.account(inviter).inviteCode;
        String phone = AppTest.newAccount();
        MineTab tab = MineTab.open();
        tab.tap(R.id.gsi_save_invite);
        SaveInviteActivity save = MineTab.start(SaveInviteActivity.class);
        enter(save, code, code);
        // The screen closes once the server accepts the code.
        AppTest.waitUntil(save::isFinishing);
        assertEquals("Invite code set", ShadowToast.getTextOfLatestToast());
        assertEquals(code, AppTest.account(phone).invitedBy);
        // compareTo ignores scale, so an amount "5" equals a balance of 5.00; the inviter's
        // balance in the reward coin must equal the reward amount.
        assertEquals(0, new BigDecimal(StandIn.data("inviteReward", "amount"))
                .compareTo(AppTest.account(inviter).balance(StandIn.data("inviteReward", "coinName"))));
    }

    @Test
    public void bothFieldsMustHoldTheSameKnownCode() {
        String inviter = AppTest.newAccount();
        String code = AppTest.account(inviter).inviteCode;
        String phone = AppTest.newAccount();
        MineTab.open().tap(R.id.gsi_save_invite);
        SaveInviteActivity save = MineTab.start(SaveInviteActivity.class);

        // The checks run in order: an empty first field, then an empty second one, each with its
        // own toast.
        enter(save, "", "");
        assertEquals(save.getString(R.string.input_invite_code), ShadowToast.getTextOfLatestToast());
        enter(save, code, "");
        assertEquals(save.getString(R.string.input_invite_again), ShadowToast.getTextOfLatestToast());
        // Codes that differ bring up the warning area on the screen.
        enter(save, code, code + "X");
        assertTrue(save.findViewById(R.id.ll_warring).isShown());
        // an edit hides the warning
        ((GeneralMyCombinEdit) save.findViewById(R.id.gmce_code_again)).getEditText().setText(code);
        assertFalse(save.findViewById(R.id.ll_warring).isShown());

        // Equal but unknown codes reach the server, whose refusal comes back as a toast; the
        // screen stays open and invitedBy is left untouched.
        enter(save, "ZZZZZZZ", "ZZZZZZZ");
        AppTest.waitUntil(() -> "Unknown invite code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(save.isFinishing());
        assertEquals("", AppTest.account(phone).invitedBy);
    }

    /**
     * Sets both fields before tapping next, so each call replaces whatever the previous call
     * typed.
     */
    private static void enter(SaveInviteActivity save, String code, String again) {
        ((GeneralMyCombinEdit) save.findViewById(R.id.gmce_captcha)).getEditText().setText(code);
        ((GeneralMyCombinEdit) save.findViewById(R.id.gmce_code_again)).getEditText().setText(again);
        save.findViewById(R.id.tv_next_step).performClick();
    }
}
