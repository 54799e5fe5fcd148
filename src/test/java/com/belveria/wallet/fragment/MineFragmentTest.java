package com.belveria.wallet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        AppTest.waitUntil(() -> tab.main.getString(R.string.unbind).equals(tab.hint(R.id.gsi_google)));
    }
}
