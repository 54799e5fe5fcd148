/*
 * Stops swiping on a ViewPager unless setScroll(true) is called. While scroll is false, touches
 * are never taken from child views and are consumed without paging, so pages change only through
 * setCurrentItem.
 */
package com.belveria.wallet.open.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不可滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private boolean scroll = false;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scroll)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so it neither pages nor passes to views behind the
        // pager.
        if (scroll)
            return super.onTouchEvent(event);
        else
            return true;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
