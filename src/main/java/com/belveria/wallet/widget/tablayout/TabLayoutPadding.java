/*
 * Resizes each tab of a support TabLayout to the width of its text and puts equal margins on both
 * sides. The work is posted to the TabLayout, so it runs later on the view's thread rather than
 * during the call. Each tab's private text view is reached by reflection.
 */
package com.belveria.wallet.widget.tablayout;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.utils.DisplayUtil;

import java.lang.reflect.Field;

public class TabLayoutPadding {
    public static void setTabPadding(final TabLayout tabLayout, final int padding) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child is treated as the strip that holds the tab views.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dpPadding = DisplayUtil.dpToPx(tabLayout.getContext(),padding);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //通过反射拿到mTextView
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度，tab的宽度与文字宽度相同
                        int width;
                        width = mTextView.getWidth();
                        // A width of 0 means the text has not been laid out yet. measure(0,0)
                        // passes UNSPECIFIED specs, so the text view reports its natural width.
                        if (width == 0){
                            mTextView.measure(0,0);
                            width=mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                        params.width = width;
                        // Margins go on both sides, so two neighbouring tabs end up twice the
                        // converted padding apart.
                        params.leftMargin = dpPadding;
                        params.rightMargin = dpPadding;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    // A missing field or denied access ends the loop, and any later tabs are left
                    // unchanged.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
