/*
 * Decides once per gesture whether it is sideways: a move that clears the touch slop and is wider
 * than tall marks it, and from then on the layout stops intercepting until the next down; every
 * other event goes to SwipeRefreshLayout's own handling.
 */
package com.belveria.wallet.widget.vpswiperefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to the ViewPager or banner inside it, and
 * refreshes only on downward drags.
 */
public class ViewPagerSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX, startY;
    private boolean draggingSideways;

    public ViewPagerSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ViewPagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // DOWN always falls through to super, which needs it to record its own start point.
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                draggingSideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingSideways) {
                    return false;
                }
                float dx = Math.abs(event.getX() - startX);
                // E.g. with a slop of 16, a move of 20 across and 5 down is sideways; 20 across
                // and 30 down is left to super.
                if (dx > touchSlop && dx > Math.abs(event.getY() - startY)) {
                    draggingSideways = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
