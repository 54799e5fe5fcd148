/*
 * Stand-in for the obfuscated copy of ViewPagerIndicator 1.1.x's IndicatorViewPager
 * (com.shizhefei.view.indicator) that the app's release build carries as
 * com.shizhefei.view.indicator.d_2. The app uses only its nested a_2 =
 * IndicatorViewPager.IndicatorFragmentPagerAdapter: a() = getCount(), a(int, View, ViewGroup) =
 * getViewForTab, b(int) = getFragmentForPage, and getCurrentFragment(). IndicatorViewPager (the
 * real-named class) joins such an adapter to an indicator and a ViewPager.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {

    public abstract static class a_2 {
        private final FragmentPagerAdapter pagerAdapter;
        private Fragment currentFragment;

        public a_2(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return b(position);
                }

                @Override
                public int getCount() {
                    return a();
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        /** Number of tabs and pages. */
        public abstract int a();

        /** The view of the tab at position; convertView is null, container is the indicator. */
        public abstract View a(int position, View convertView, ViewGroup container);

        /** The fragment of the page at position. */
        public abstract Fragment b(int position);

        /** The fragment of the page the ViewPager shows. */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
