/*
 * Edits the nickname from the mine tab's pencil, either accepting a new name or refusing one.
 * MineTab opens the tab and starts the editor, and AppTest.account reads each account's nickname
 * back to check the outcome. The first test then returns to the tab and checks that the new name
 * shows and the pencil is gone; the second shows that a malformed name and a taken one are both
 * refused.
 */
package com.belveria.wallet.activity.usercenter;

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

/** Job 75: edit the nickname from the mine tab's pencil. */
@RunWith(RobolectricTestRunner.class)
public class EditNickNameActivityTest {

    @Test
    public void theNewNameShowsOnTheMineTab() {
        String phone = AppTest.newAccount();
        // newAccount has just signed the phone in, so the tab and the editor show that account.
        MineTab tab = MineTab.open();
        tab.tap(R.id.editNickNameIv);
        EditNickNameActivity edit = MineTab.start(EditNickNameActivity.class);
        // The editor starts with the account's current nickname, and the phone is shown beside it.
        assertEquals(AppTest.account(phone).nickName, name(edit).getEditContent());
        assertEquals(phone, ((android.widget.TextView) edit.findViewById(R.id.phoneNumTv)).getText().toString());

        // The tail of the phone from index 7 on makes the new name differ between accounts.
        name(edit).getEditText().setText("Bella" + phone.substring(7));
        edit.findViewById(R.id.submitTv).performClick();
        // A successful submit finishes the editor only after the server has answered.
        AppTest.waitUntil(edit::isFinishing);
        assertEquals("Bella" + phone.substring(7), AppTest.account(phone).nickName);

        // Returning to the tab lets it read the new name.
        tab.comeBack(null);
        AppTest.waitUntil(() -> tab.text(R.id.nickNameTv).equals("Bella" + phone.substring(7)));
        assertTrue(tab.shown(R.id.nickNameTv));
        // the name can be changed once
        assertFalse(tab.shown(R.id.editNickNameIv));
    }

    @Test
    public void aTakenOrMalformedNameIsRefused() {
        String other = AppTest.newAccount();
        String phone = AppTest.newAccount();
        MineTab tab = MineTab.open();
        tab.tap(R.id.editNickNameIv);
        EditNickNameActivity edit = MineTab.start(EditNickNameActivity.class);

        // The space and the "!" make this name fail the format rule.
        name(edit).getEditText().setText("Bella Rose!");
        edit.findViewById(R.id.submitTv).performClick();
        // The format toast is checked right after the click with no wait, so this rule is checked
        // before any request is sent.
        assertEquals(edit.getString(R.string.err_nickname_format), ShadowToast.getTextOfLatestToast());

        name(edit).getEditText().setText(AppTest.account(other).nickName);
        edit.findViewById(R.id.submitTv).performClick();
        // A taken name is refused only once the server answers, hence the wait.
        AppTest.waitUntil(() -> edit.getString(R.string.nickname_already_used).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // Neither account ended up with the other's nickname.
        assertFalse(AppTest.account(other).nickName.equals(AppTest.account(phone).nickName));
    }

    private static GeneralMyCombinEdit name(EditNickNameActivity edit) {
        return (GeneralMyCombinEdit) edit.findViewById(R.id.nickNameGmce);
    }
}
