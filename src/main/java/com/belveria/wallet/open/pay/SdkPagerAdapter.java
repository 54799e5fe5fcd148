/*
 * Provides a two-page pager: position 0 holds the order confirmation fragment and position 1 the
 * password entry fragment. Each fragment is created once and kept in a field so the host can reach
 * it later.
 */
package com.belveria.wallet.open.pay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class SdkPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "SdkViewPageAdapter";
    /**
     * Fixed at two, so getItem returns null for any position other than 0 or 1.
     */
    private int pageCount = 2;
    private SdkConfirmOrderFragment infoFragment;
    private SdkPwdInputFragment pwdFragment;

    /**
     * These match the positions getItem handles: PAGE_ONE is 0 and PAGE_TWO is 1.
     */
    public static int PAGE_ONE = 0;
    public static int PAGE_TWO = 1;

    public SdkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (infoFragment == null) {
                infoFragment = new SdkConfirmOrderFragment();
            }
            return infoFragment;
        } else if (position == 1) {
            if (pwdFragment == null) {
                pwdFragment = new SdkPwdInputFragment();
            }
            return pwdFragment;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may reuse a fragment the FragmentManager already holds without calling
        // getItem. The position-0 instance is therefore recaptured here so getInfoFragment returns
        // the live one.
        Object item = super.instantiateItem(container, position);
        if (position == 0 && item instanceof SdkConfirmOrderFragment) {
            infoFragment = (SdkConfirmOrderFragment) item;
        }
        return item;
    }

    public SdkConfirmOrderFragment getInfoFragment() {
        return infoFragment;
    }

}
