package com.belveria.wallet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.InviteProfitRecordActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.fragment.antForest.TreasureFragment;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.WalletApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;

/** Job 74: my profile and status on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsTheAccountItsLevelAndItsStatus() {
        String phone = AppTest.newAccount();
        AppTest.account(phone).nodeLevel = 2;
        MineTab tab = MineTab.open();
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), tab.text(R.id.tv_tel));
        assertEquals(AppTest.account(phone).nickName, tab.text(R.id.nickNameTv));
        assertTrue(tab.shown(R.id.editNickNameIv));
        AppTest.waitUntil(() -> tab.shown(R.id.tv_user_level));
        assertEquals(tab.main.getString(R.string.pet_level_3), tab.text(R.id.tv_user_level));
        assertEquals(tab.main.getString(R.string.not_already_authen), tab.hint(R.id.gsi_authen));
        // The Google status is fetched separately, so it needs its own wait.
        AppTest.waitUntil(() -> tab.main.getString(R.string.unbind).equals(tab.hint(R.id.gsi_google)));
    }

    /** Job 78: an account with a pet invites friends on the invite page and sees its invitations. */
    @Test
    public void invitePagesOpenInTheBrowser() {
        String phone = AppTest.newAccount();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        AppTest.account(phone).buyPet = true;
        // a friend gives this account's invite code
        String friend = AppTest.newAccount();
        // This runs in the friend's session, because newAccount switched it, so the friend is the
        // one entering the inviter's code.
        AppTest.<BaseDao>reply(callback -> new WalletApi().setInviteCode(
                new WalletApi.SetInviteCodeRequest(AppTest.account(phone).inviteCode), callback));
        AppTest.signIn(phone, token);
        TreasureFragment.inviteUrl = "";
        MineTab tab = MineTab.open();
        // the game server's account info (level and whether the account may invite) has come
        AppTest.waitUntil(() -> tab.shown(R.id.tv_user_level));
        tab.tap(R.id.gsi_recommend);
        // The tap's outcome arrives asynchronously, so wait for a started activity before taking
        // it.
        AppTest.waitUntil(() -> shadowOf(tab.main).peekNextStartedActivity() != null);
        Intent invite = MineTab.nextStarted(BrowserActivity.class);
        assertEquals(StandIn.data("h5", "inviteUrl") + "?inviteCode=" + AppTest.account(phone).inviteCode, invite.getStringExtra("url"));
        assertEquals(tab.main.getString(R.string.invite_friend), invite.getStringExtra("title"));
        // the invite page offers the invite rewards
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, invite).setup().get();
        // The invite page's cancel view leads to the invite rewards screen.
        page.findViewById(R.id.tv_cancel).performClick();
        InviteProfitRecordActivity rewards = MineTab.start(InviteProfitRecordActivity.class);
        AppTest.waitUntil(() -> rewards.getWindow().getDecorView().findViewById(R.id.accountTv) != null);
        // The reward row is the grandparent of the account text view.
        View row = (View) rewards.getWindow().getDecorView().findViewById(R.id.accountTv).getParent().getParent();
        assertEquals(AppTest.account(friend).nickName, ((TextView) row.findViewById(R.id.accountTv)).getText().toString());
        assertEquals(StandIn.data("inviteReward", "amount") + " " + StandIn.data("inviteReward", "coinName"),
                ((TextView) row.findViewById(R.id.profitNumTv)).getText() + " " + ((TextView) row.findViewById(R.id.unitTv)).getText());
        // Clears the activities started so far, so that the next check sees only what the next tap
        // starts.
        MineTab.drainStarted();

        tab.tap(R.id.gsi_my_invite);
        Intent invitations = MineTab.nextStarted(BrowserActivity.class);
        assertEquals(StandIn.data("h5", "inviteRecordUrl"), invitations.getStringExtra("url"));
        // The extra defaults to true here, so the check passes only if it is set explicitly to
        // false.
        assertFalse(invitations.getBooleanExtra("show_share_btn", true));
    }

    @Test
    public void withoutAPetTheInviteEntryTellsWhy() {
        AppTest.newAccount();
        MineTab tab = MineTab.open();
        AppTest.waitUntil(() -> tab.shown(R.id.tv_user_level));
        tab.tap(R.id.gsi_recommend);
        Dialog reason = AppTest.shownDialog(R.id.tv_content);
        assertEquals(tab.main.getString(R.string.invite_resaon), ((TextView) reason.findViewById(R.id.tv_content)).getText().toString());
        // The reason dialog replaces navigation: no browser screen may start.
        assertEquals(null, MineTab.nextStarted(BrowserActivity.class));
    }

    @Test
    public void signedOutTheTabOffersTheLoginAndItsEntriesAskForIt() {
        AppTest.startStandIn();
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        MineTab tab = MineTab.open();
        assertEquals(tab.main.getString(R.string.login_or_register), tab.text(R.id.nickNameTv));
        // Signed out, no level is fetched, so the level view stays hidden.
        assertFalse(tab.shown(R.id.tv_user_level));
        tab.tap(R.id.gsi_income);
        Intent login = MineTab.nextStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("need_login", false));
    }
}
