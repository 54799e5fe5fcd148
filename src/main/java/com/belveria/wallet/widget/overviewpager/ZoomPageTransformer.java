/*
 * Shrinks and shifts ViewPager pages by how far each page's centre sits from the pager's centre,
 * so the centred page is full size and its neighbours are smaller and drawn inward.
 */
package com.belveria.wallet.widget.overviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private static final String TAG = "CustPagerTransformer";

    private ViewPager viewPager;
    private int pageMargin; // 用于计算页面平移量的基准宽度

    public ZoomPageTransformer(Context context) {
        pageMargin = dp2px(context, 80);
    }

    @Override
    public void transformPage(View page, float position) {
        // The parent is looked up on the first call and reused afterwards.
        if (viewPager == null) viewPager = (ViewPager) page.getParent();
        // 计算页面偏移值
        float offset = 0.2f * (page.getLeft() - viewPager.getScrollX() + page.getMeasuredWidth() / 2 - viewPager.getMeasuredWidth() / 2) / viewPager.getMeasuredWidth();
        float scale = 1 - Math.abs(offset);
        if (scale > 0) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            // 按偏移值对页面进行反向平移
            page.setTranslationX(-pageMargin * offset * 1.5f);
        }
    }

    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the cast to round to the nearest pixel: 80 dp at density 2 gives 160.
        return (int) (dpValue * scale + 0.5f);
    }
}
