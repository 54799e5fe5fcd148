/*
 * Stand-in for ViewPagerIndicator 1.1.x's Indicator interface (com.shizhefei.view.indicator), which
 * is not served: a row of tabs that IndicatorViewPager fills and keeps in step with its ViewPager.
 * The app calls only the nested OnIndicatorItemClickListener; setTabs and setSelectedTab are what
 * IndicatorViewPager needs from an indicator.
 */
package com.shizhefei.view.indicator;

import android.view.View;

import java.util.List;

public interface Indicator {

    /** Replaces the tabs with these views, in order; a tap on one goes to onTap. */
    void setTabs(List<View> tabs, OnIndicatorItemClickListener onTap);

    /** Marks the tab at position as selected and the others as not. */
    void setSelectedTab(int position);

    interface OnIndicatorItemClickListener {
        /** Returns true to consume the tap, so that the page does not change. */
        boolean onItemClick(View clickItemView, int position);
    }
}
