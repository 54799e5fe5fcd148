/*
 * Stand-in for ViewPagerIndicator 1.1.x's FixedIndicatorView (com.shizhefei.view.indicator), which is
 * not served: a LinearLayout that shares its width equally among the tabs and shows the selected
 * one in the selected state (so the tabs' state-list drawables and colours follow it).
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    public FixedIndicatorView(Context context) {
        super(context);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabs(List<View> tabs, final OnIndicatorItemClickListener onTap) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // A tab view found inside an inflated layout brings that whole layout along.
            View tab = tabs.get(i);
            ViewParent parent = tab.getParent();
            while (parent instanceof View) {
                tab = (View) parent;
                parent = tab.getParent();
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap.onItemClick(v, position);
                }
            });
            LayoutParams params = getOrientation() == HORIZONTAL
                    ? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            addView(tab, params);
        }
    }

    @Override
    public void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
