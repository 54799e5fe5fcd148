/*
 * Lays out and paints the divider in two passes: getItemOffsets leaves a gap under each row as
 * tall as dividerHeight, and onDraw paints the drawable into that gap across the list's inner
 * width, between the left and right padding, so both passes must use the same height.
 */
package com.belveria.wallet.widget.pullrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable below every row of a vertical list, as tall as the drawable's own height.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context, int dividerResId) {
        this(ContextCompat.getDrawable(context, dividerResId));
    }

    /**
     * A null divider draws nothing and leaves no gap.
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private int dividerHeight() {
        // A drawable with no intrinsic height reports -1, which is clamped to 0, so it gets no gap
        // and a zero-height draw.
        return divider != null ? Math.max(0, divider.getIntrinsicHeight()) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The reserved gap starts below the child's bottom margin; e.g. a bottom of 200 and a
            // margin of 8 put the divider's top at 208.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }
}
