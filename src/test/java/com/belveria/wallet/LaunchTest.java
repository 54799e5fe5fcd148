package com.belveria.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher's splash hands over to the main tabs, which show the home tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesTheMainTabsOnTheHomeTab() throws Exception {
        // a fresh start has no session; other tests' sign-in lives on in AppCache's static instance
        AppUtils.clearUserSession(RuntimeEnvironment.getApplication());
        Activity screen = Start.launch();
        assertTrue(screen instanceof TabMainActivity);
        TabMainActivity main = (TabMainActivity) screen;
        assertEquals(TabMainActivity.TAB_INDEX_0, main.getCurrentTabIndex());
        // tab 0 is the home tab with its two wallets, the server wallet's page shown
        HomeTabFragment home = (HomeTabFragment) main.getSupportFragmentManager().getFragments().get(0);
        AppTest.waitUntil(() -> home.getCurrentFragment() != null && home.getCurrentFragment().isVisible());
        HomeFragment serverWallet = home.getCurrentFragment();
        assertTrue(serverWallet.getView().findViewById(R.id.tv_current_sac).isShown());
        assertTrue(serverWallet.getView().findViewById(R.id.contentTv).isShown());
    }
}
