package com.belveria.wallet.activity.zupu;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

/** Job 80: the game prizes and invite rewards, from the mine tab's income entry, by type. */
@RunWith(RobolectricTestRunner.class)
public class ProfitHistoryActivityTest {

    @Test
    public void listsThePrizesAndFiltersThemByType() throws Exception {
        String phone = AppTest.newAccount();
        // Save this account's session token now; the newAccount call below switches the cached
        // session to the friend.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        AppTest.credit(phone, "PET", "100");
        buyPet(token);
        // a friend this account invited buys a pet too
        String friend = AppTest.newAccount();
        AppTest.account(friend).invitedBy = AppTest.account(phone).inviteCode;
        AppTest.credit(friend, "PET", "100");
        // The token read here is now the friend's, so this purchase is what earns the inviter's
        // reward.
        buyPet(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        // Restore the inviter's session, so that the history shown is its own.
        AppTest.signIn(phone, token);
        // two days of the pet's prizes
        StandIn.advanceClock(2 * 24 * 3600 * 1000L + 60000);

        MineTab.open().tap(R.id.gsi_income);
        ProfitHistoryActivity history = MineTab.start(ProfitHistoryActivity.class);
        // Three rows: the two daily game prizes and one invite reward.
        AppTest.waitUntil(() -> rows(history).size() == 3);
        assertEquals("[Game prize 1 PET, Game prize 1 PET, Invite reward 10 PET]", rows(history).toString());

        history.findViewById(R.id.rightTv).performClick();
        AppTest.chooseType("Invite reward");
        AppTest.waitUntil(() -> rows(history).size() == 1);
        assertEquals("[Invite reward 10 PET]", rows(history).toString());
        assertEquals("Invite reward", ((TextView) history.findViewById(R.id.rightTv)).getText().toString());
        View row = list(history).getChildAt(0);
        // The inviter sees the friend's phone masked as the first three characters, four stars,
        // then everything from index 7 on; for example "12345678901" becomes "123****8901".
        assertEquals(friend.substring(0, 3) + "****" + friend.substring(7), ((TextView) row.findViewById(R.id.tv_from)).getText().toString());
    }

    /** The game's pay page buys the starter pet for the account of this session. */
    private static void buyPet(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://gamepet.prodhost.example/app/pay/order").openConnection();
        // Enabling output makes HttpURLConnection send a POST that carries the form body below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("token=" + token + "&id=1&type=pet").getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test here, before any history is read.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static RecyclerView list(ProfitHistoryActivity history) {
        return AppTest.find(history.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The rows shown, each as "type amount". */
    private static List<String> rows(ProfitHistoryActivity history) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(history);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children with a type view count as rows, so other kinds of child are skipped.
            if (row.findViewById(R.id.tv_type) != null) {
                rows.add(((TextView) row.findViewById(R.id.tv_type)).getText() + " " + ((TextView) row.findViewById(R.id.tv_count)).getText());
            }
        }
        return rows;
    }
}
