/*
 * Backs a two-tab pager: position 0 is a HomeFragment and position 1 is an HdWalletFragment. Each
 * fragment is created on first request and cached for later getItem calls and for the getters. The
 * tab count and titles come from the titles array. Only the constructor that takes a Context fills
 * that array, with two string resources.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;

public class HomeTabAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "HomeTabAdapter";
    private Context context;
    private HomeFragment serverWalletFragment;
    private HdWalletFragment hdWalletFragment;

    /**
     * Fills two titles from string resources, which gives getCount 2 and makes both tabs
     * available.
     */
    public HomeTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        titles = new String[]{context.getString(R.string.hd_server_wallet), context.getString(R.string.hd_wallet)};
    }

    /**
     * Leaves titles at its empty initializer, so getCount is 0 and the pager shows no pages.
     */
    public HomeTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * This initializer runs before either constructor body, so the Context constructor's
     * assignment replaces it.
     */
    private String[] titles = new String[0];

    @Override
    public Fragment getItem(int position) {
        // Fragments are created on first request and then reused, so the getters return the same
        // instances the pager shows.
        switch (position) {
            case 0:
                if (serverWalletFragment == null) {
                    serverWalletFragment = new HomeFragment();
                }
                return serverWalletFragment;
            case 1:
                if (hdWalletFragment == null){
                    hdWalletFragment = new HdWalletFragment();
                }
                return hdWalletFragment;
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the titles falls back to PagerAdapter's default title.
        if (titles != null && position < titles.length) {
            return titles[position];
        } else {
            return super.getPageTitle(position);
        }
    }

    /**
     * Returns null until the pager has asked for position 0.
     */
    public HomeFragment getServerWalletFragment() {
        return serverWalletFragment;
    }

    /**
     * Returns null until getItem(1) has run.
     */
    public HdWalletFragment getHdWalletFragment() {
        return hdWalletFragment;
    }
}
