/*
 * Drives the red packet screens end to end under Robolectric: creating a packet and sharing its
 * link, a refused pay password, the form's hints, the coin list, and the sent and received
 * histories. Accounts, balances and claims are set up and read back through AppTest, and each
 * screen is built from the intent the previous screen started. The private helpers chain together:
 * openCreate waits for the form's data, pickCoin runs the coin list and hands its result back, and
 * waitFor with row polls until a list shows a given text. pickCoin must run before amounts are
 * typed, because the balance and rule hints are checked per coin.
 */
package com.belveria.wallet.activity.redpacket;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.widget.PayPsdInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Jobs 37-38: red packets, reached from the mine tab's entry. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    @Test
    public void createAndShareARedPacket() throws Exception {
        // AppTest.newAccount returns the new account's phone, which is the key later used to
        // credit the account and read its balance.
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        RedPacketCreateActivity create = openCreate();
        pickCoin(create, "USDT");
        // The balance label is the cur_balance string, a space, then the plain amount and coin:
        // 100 credited shows as "100 USDT".
        assertEquals(create.getString(R.string.cur_balance) + " 100 USDT", text(create, R.id.curBalanceTv));

        type(create, R.id.amountEt, "30");
        type(create, R.id.numEt, "3");
        create.findViewById(R.id.createRedPacketBtn).performClick();
        enterPayPassword(AppTest.PAY_PWD);
        // getNextStartedActivityForResult returns null until the create screen starts the card, so
        // waitFor keeps polling across the pay password's round trip.
        Intent sent = waitFor(() -> shadowOf(create).getNextStartedActivityForResult()).intent;
        assertEquals(SendRedPacketActivity.class.getName(), sent.getComponent().getClassName());
        // compareTo is used because BigDecimal.equals also compares scale, so 70 and 70.00 would
        // differ; 100 credited minus 30 sent leaves 70.
        assertEquals(0, new BigDecimal("70").compareTo(AppTest.account(phone).balance("USDT")));
        assertEquals(create.getString(R.string.cur_balance) + " 70 USDT", text(create, R.id.curBalanceTv));

        // The card is built from the very intent the create screen sent, so it shows only what
        // that intent carries.
        SendRedPacketActivity card = Robolectric.buildActivity(SendRedPacketActivity.class, sent).setup().get();
        assertEquals("30 USDT", text(card, R.id.contentTv));
        card.findViewById(R.id.sendToFriendsBtn).performClick();
        // the share board's "copy link" entry, after WeChat, Moments and Weibo
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link must end in a path segment followed by the packet's numeric id.
        assertTrue(link, link.matches("http://.*/standin/redpacket/\\d+"));
    }

    @Test
    public void aWrongPayPasswordKeepsTheDialogAndTheBalance() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        RedPacketCreateActivity create = openCreate();
        pickCoin(create, "USDT");
        type(create, R.id.amountEt, "30");
        type(create, R.id.numEt, "3");
        create.findViewById(R.id.createRedPacketBtn).performClick();
        // Any password other than AppTest.PAY_PWD must be refused by the server.
        Dialog dialog = enterPayPassword("654321");
        AppTest.waitUntil(() -> "Wrong fund password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A refused password empties the password field but leaves the dialog showing, so the user
        // can type again.
        assertEquals("", ((PayPsdInputView) dialog.findViewById(R.id.psi_password)).getPasswordString());
        // Every intent the create screen started is drained, and none of them may be the card
        // screen.
        for (Intent started; (started = shadowOf(create).getNextStartedActivity()) != null; ) {
            assertFalse(SendRedPacketActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // The balance is still the 100 credited, so nothing was taken for the refused attempt.
        assertEquals(0, new BigDecimal("100").compareTo(AppTest.account(phone).balance("USDT")));
    }

    @Test
    public void theFormShowsTheRulesAnInputBreaks() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        RedPacketCreateActivity create = openCreate();
        pickCoin(create, "USDT");
        // The hint row is shown only while some rule fails.
        View hint = create.findViewById(R.id.hintLl);

        // more than the balance
        type(create, R.id.amountEt, "150");
        // 150 is more than the 100 credited, so the funds rule fails first.
        assertTrue(hint.isShown());
        assertEquals(create.getString(R.string.current) + "USDT" + create.getString(R.string.not_sufficient_funds),
                text(create, R.id.hintTv));
        // more packets than the rule's limit (100)
        type(create, R.id.amountEt, "30");
        type(create, R.id.numEt, "101");
        assertTrue(text(create, R.id.hintTv).endsWith(" 100 " + create.getString(R.string.unit_entry) + create.getString(R.string.red_packet)));
        // packets under the rule's least amount (0.1 RMB, 0.0139 USDT at 7.20)
        type(create, R.id.amountEt, "0.5");
        // 0.5 USDT split into 50 packets gives 0.01 each, below the least of 0.1 / 7.20 =
        // 0.0138888…, which the hint shows to eight places as 0.01388889.
        type(create, R.id.numEt, "50");
        assertEquals(create.getString(R.string.least_amount_for_one_red_packet) + " 0.01388889 USDT", text(create, R.id.hintTv));
        // 0.5 / 3 ≈ 0.1667 USDT per packet clears every rule, so the hint row hides.
        type(create, R.id.numEt, "3");
        assertFalse(hint.isShown());

        // With no count typed, pressing create shows the please_input hint and opens no pay
        // dialog.
        type(create, R.id.numEt, "");
        create.findViewById(R.id.createRedPacketBtn).performClick();
        assertEquals(create.getString(R.string.please_input_red_packet_num), text(create, R.id.hintTv));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCoinListOpenedWithoutTheFormsCoinsFetchesThem() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        // the form hands on no list while its own coins are still on their way
        CoinTypeListActivity coins = Robolectric.buildActivity(CoinTypeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoinTypeListActivity.class)).setup().get();
        waitFor(() -> row(coins, "USDT"));
    }

    @Test
    public void sentAndReceivedPacketsAndWhoOpenedOne() throws Exception {
        String friend = AppTest.newAccount();
        String friendToken = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "USDT", "100");
        // Packets are made with an amount of 30 split into 3, and one share is claimed with the
        // friend's token read before the second newAccount call.
        String link = AppTest.createPacket("30", "3");
        AppTest.claim(link, friendToken);

        RedPacketCreateActivity create = openCreate();
        create.findViewById(R.id.rightTv).performClick();
        RedPacketHistoryHomeActivity history = AppTest.next(create, RedPacketHistoryHomeActivity.class);
        // The sender has sent one packet and claimed none.
        AppTest.waitUntil(() -> "1".equals(text(history, R.id.sendNumTv)));
        assertEquals("0", text(history, R.id.receiveNumTv));
        ((ViewPager) history.findViewById(R.id.homeVp)).setCurrentItem(1);
        RecyclerView sent = waitFor(() -> row(history, "-30 USDT"));
        View row = (View) sent.getChildAt(0);
        // already_token followed by claimed/total: one of the three shares has been taken.
        assertEquals(history.getString(R.string.already_token) + "1/3",
                ((TextView) row.findViewById(R.id.redPacketTokenTv)).getText().toString());

        row.performClick();
        RedPacketDetailActivity detail = AppTest.next(history, RedPacketDetailActivity.class);
        // The detail is filled in after its data arrives, so the test waits for the nickname view
        // first.
        AppTest.waitUntil(() -> detail.findViewById(R.id.nickNameTv) != null);
        assertEquals("30 USDT", text(detail, R.id.accountTv));
        assertEquals(AppTest.account(friend).nickName, text(detail, R.id.nickNameTv));
        String share = text(detail, R.id.amountTv);
        // The friend's whole USDT balance is the one claimed share, so it equals the amount shown:
        // trailing zeros are stripped and USDT follows with no space.
        assertEquals(AppTest.account(friend).balance("USDT").stripTrailingZeros().toPlainString() + "USDT", share);

        // the friend sees it among the packets received
        AppTest.signIn(friend, friendToken);
        RedPacketHistoryHomeActivity received = Robolectric.buildActivity(RedPacketHistoryHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketHistoryHomeActivity.class)).setup().get();
        AppTest.waitUntil(() -> "1".equals(text(received, R.id.receiveNumTv)));
        RecyclerView list = waitFor(() -> row(received, AppTest.account(phone).nickName));
        // The received list shows the same share with a space before USDT.
        assertEquals(share.replace("USDT", " USDT"),
                ((TextView) list.getChildAt(0).findViewById(R.id.redPacketTokenTv)).getText().toString());
    }

    /** Waits until the value is there and returns it. */
    private static <T> T waitFor(Callable<T> value) {
        // A one-slot array carries the polled value out of the lambda, because a lambda can only
        // read effectively final locals; each poll calls value again and stores the result.
        Object[] got = new Object[1];
        AppTest.waitUntil(() -> (got[0] = value.call()) != null);
        @SuppressWarnings("unchecked") T result = (T) got[0];
        return result;
    }

    /** Opens the red packet screen as the mine tab does and waits for the coins and rules. */
    private static RedPacketCreateActivity openCreate() {
        RedPacketCreateActivity create = Robolectric.buildActivity(RedPacketCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedPacketCreateActivity.class)).setup().get();
        // The hint under the validity period shows once the coins and rules have loaded.
        AppTest.waitUntil(() -> create.findViewById(R.id.validateTimeHintTv).isShown());
        return create;
    }

    /** Picks a coin on the coin list the red packet screen opens. */
    private static void pickCoin(RedPacketCreateActivity create, String coin) {
        create.findViewById(R.id.coinTypeLl).performClick();
        // The intent for result is kept both to build the coin list and to deliver its result
        // back.
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        CoinTypeListActivity coins = Robolectric.buildActivity(CoinTypeListActivity.class, started.intent).setup().get();
        RecyclerView list = waitFor(() -> row(coins, coin));
        // Every row whose coin text matches is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (coin.equals(((TextView) list.getChildAt(i).findViewById(R.id.coinTypeTv)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // Choosing a coin finishes the list, leaving a result for the caller.
        assertTrue(coins.isFinishing());
        // Robolectric does not route results between separately built activities, so the list's
        // code and intent are handed to the create screen by hand.
        shadowOf(create).receiveResult(started.intent, shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
    }

    /** The list of a screen once a row shows this text, else null. */
    private static RecyclerView row(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects every view in the window whose text contains the given text,
        // ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Climbs from each match toward the root, stopping when the parent is no longer a
            // View, and returns the first RecyclerView found on the way.
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof RecyclerView) {
                    return (RecyclerView) v.getParent();
                }
            }
        }
        // Null while nothing matches, which keeps waitFor polling.
        return null;
    }

    /** Types the pay password into the dialog the screen shows. */
    private static Dialog enterPayPassword(String password) {
        // The latest dialog is the pay dialog that the create button opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((PayPsdInputView) dialog.findViewById(R.id.psi_password)).setText(password);
        return dialog;
    }

    /**
     * The screen reacts to setText, so the hint checks that follow a call need no extra wait.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
