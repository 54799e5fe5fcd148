/*
 * Stand-in for LoopView (com.weigan.loopview.LoopView), which is not served: a wheel that shows its
 * text items in rows around the selected one in the middle. It is dragged or flung, settles on a
 * whole item, and then tells the listener the chosen index; a tap on a row turns that row to the
 * middle. It runs round from the last item to the first unless setNotLoop() was called.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ROWS = 7;
    private static final int COLOR_SELECTED = 0xFF313131;
    private static final int COLOR_OTHER = 0xFFAFAFAF;
    private static final int COLOR_DIVIDER = 0xFFD5D5D5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private float itemHeight;
    /** Distance scrolled, in pixels; item i is in the middle at i * itemHeight. */
    private float scrollY;
    private int selectedItem;
    private OnItemSelectedListener listener;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragged;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(COLOR_DIVIDER);
        dividerPaint.setStrokeWidth(1);
        setTextSize(16);
    }

    public void setItems(List<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
        setInitPosition(0);
        requestLayout();
    }

    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        selectedItem = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        scrollY = selectedItem * itemHeight;
        invalidate();
    }

    /** Text size in scaled pixels (sp); each row is twice as high. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        itemHeight = textPaint.getFontSpacing() * 2;
        scrollY = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    /** The wheel stops at its first and last item. */
    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int first = (int) Math.floor(scrollY / itemHeight);
        float rest = scrollY - first * itemHeight;
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int k = -half; k <= half; k++) {
            int index = indexOf(first + k);
            if (index < 0) {
                continue;
            }
            float rowCenter = centerY + k * itemHeight - rest;
            boolean middle = Math.abs(rowCenter - centerY) < itemHeight / 2;
            textPaint.setColor(middle ? COLOR_SELECTED : COLOR_OTHER);
            canvas.drawText(items.get(index), centerX, rowCenter - textOffset, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
    }

    /** The item shown at a row number: wrapped round when looping, -1 outside the list otherwise. */
    private int indexOf(int row) {
        int count = items.size();
        if (loop) {
            return ((row % count) + count) % count;
        }
        return row >= 0 && row < count ? row : -1;
    }

    private float minScroll() {
        return loop ? -Integer.MAX_VALUE / 2f : 0;
    }

    private float maxScroll() {
        return loop ? Integer.MAX_VALUE / 2f : Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                scrollY = Math.max(minScroll(), Math.min(maxScroll(), scrollY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    settleAt(Math.round(scrollY / itemHeight) + rows);
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, Math.round(scrollY), 0, Math.round(-velocity), 0, 0,
                            Math.round(minScroll()), Math.round(maxScroll()));
                    postInvalidateOnAnimation();
                } else {
                    settleAt(Math.round(scrollY / itemHeight));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Scrolls smoothly until the row is in the middle. */
    private void settleAt(int row) {
        float target = Math.max(minScroll(), Math.min(maxScroll(), row * itemHeight));
        scroller.startScroll(0, Math.round(scrollY), 0, Math.round(target - scrollY));
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            postInvalidateOnAnimation();
            return;
        }
        if (velocityTracker != null || items.isEmpty() || itemHeight <= 0) {
            return;
        }
        int row = Math.round(scrollY / itemHeight);
        if (Math.abs(scrollY - row * itemHeight) >= 1) {
            settleAt(row);
            return;
        }
        int index = indexOf(row);
        if (index >= 0 && index != selectedItem) {
            selectedItem = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }
}
