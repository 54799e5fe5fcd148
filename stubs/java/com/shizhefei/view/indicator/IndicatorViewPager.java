/*
 * Stand-in for ViewPagerIndicator 1.1.x's IndicatorViewPager (com.shizhefei.view.indicator), which
 * is not served: it joins an indicator and a ViewPager. The adapter gives the tab views and the
 * pages' fragments; the selected tab follows the page, and a tap on a tab shows its page unless the
 * click listener consumes it. The app uses only the nested IndicatorFragmentPagerAdapter, whose
 * pages are fragments.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;
    private IndicatorFragmentPagerAdapter adapter;
    private Indicator.OnIndicatorItemClickListener onItemClickListener;
    private int preSelectItem;
    private int currentItem;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        ViewGroup container = indicator instanceof ViewGroup ? (ViewGroup) indicator : null;
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.add(adapter.getViewForTab(i, null, container));
        }
        indicator.setTabs(tabs, new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick(View clickItemView, int position) {
                if (onItemClickListener != null && onItemClickListener.onItemClick(clickItemView, position)) {
                    return true;
                }
                setCurrentItem(position, false);
                return false;
            }
        });
        viewPager.setAdapter(adapter.getPagerAdapter());
        currentItem = viewPager.getCurrentItem();
        preSelectItem = currentItem;
        indicator.setSelectedTab(currentItem);
    }

    public IndicatorFragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnIndicatorItemClickListener(Indicator.OnIndicatorItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
    }

    /** The item selected before the current one. */
    public int getPreSelectItem() {
        return preSelectItem;
    }

    /** The current item. */
    public int getCurrentItem() {
        return currentItem;
    }

    private void select(int position) {
        if (position == currentItem) {
            return;
        }
        preSelectItem = currentItem;
        currentItem = position;
        indicator.setSelectedTab(position);
    }

    public abstract static class IndicatorFragmentPagerAdapter {
        private final FragmentPagerAdapter pagerAdapter;
        private Fragment currentFragment;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        /** Number of tabs and pages. */
        public abstract int getCount();

        /** The view of the tab at position; convertView is null, container is the indicator. */
        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** The fragment of the page at position. */
        public abstract Fragment getFragmentForPage(int position);

        /** The fragment of the page the ViewPager shows. */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
