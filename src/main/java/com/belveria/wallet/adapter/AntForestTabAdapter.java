/*
 * Supplies a view pager with exactly one page: a TreasureFragment that is created on the first
 * getItem call and returned again on every later call. The page count comes from the length of the
 * titles array, so getItem only has to handle position 0.
 */
package com.belveria.wallet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.fragment.antForest.TreasureFragment;

public class AntForestTabAdapter extends FragmentStatePagerAdapter {

    public AntForestTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Field initializers run before the constructor body, so this one-entry array is in place
     * before the pager first asks for the count. Its single entry is an empty title.
     */
    private String[] titles = {""};

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (antForestFragment == null) {
                antForestFragment = new TreasureFragment();
            }
            return antForestFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    private TreasureFragment antForestFragment;
}
