/*
 * Stand-in for ViewPagerIndicator 1.1.x's IndicatorViewPager (com.shizhefei.view.indicator), which
 * is not served: it joins an indicator and a ViewPager. The adapter gives the tab views and the
 * pages' fragments; the selected tab follows the page, and a tap on a tab shows its page unless the
 * click listener consumes it. Obfuscated members as called: f() = getPreSelectItem(), g() =
 * getCurrentItem().
 */
package com.shizhefei.view.indicator;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;
    private d_2.a_2 adapter;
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

    public void setAdapter(d_2.a_2 adapter) {
        this.adapter = adapter;
        ViewGroup container = indicator instanceof ViewGroup ? (ViewGroup) indicator : null;
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < adapter.a(); i++) {
            tabs.add(adapter.a(i, null, container));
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

    public d_2.a_2 getAdapter() {
        return adapter;
    }

    public void setOnIndicatorItemClickListener(Indicator.OnIndicatorItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
    }

    /** The item selected before the current one. */
    public int f() {
        return preSelectItem;
    }

    /** The current item. */
    public int g() {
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
}
