/*
 * Turns touches into a path of grid points and reports it when the finger lifts. onTouchEvent adds
 * each point whose circle the finger enters, onDraw paints the grid, the path and a line to the
 * finger, and finishGesture joins the path into the digit string and routes it by mode. clearPath
 * is the single reset for the path, both flags and the pending delayed clear; setMode, a new
 * touch, a cancel and each finished gesture except a failed check go through it.
 */
package com.belveria.wallet.widget.unlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belveria.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture (pattern) lock: a square 3x3 grid of points, numbered 0 to 8 row by row. A drawn
 * gesture is the string of the points' numbers in the order they were touched, e.g. "01258", the
 * format GestureHelper stores and GestureIndicator shows. In mode 22 a finished gesture goes to
 * GestureListener.onGestureDrawn; in mode 33 it is checked with OnUnlockListener.checkPassword,
 * followed by onUnlockSuccess or onUnlockFail (the failed gesture stays red for a moment).
 */
public class UnlockView extends View {
    public static final int MODE_CREATE = 22;
    public static final int MODE_CHECK = 33;

    /**
     * Any value other than MODE_CHECK behaves as MODE_CREATE in finishGesture.
     */
    private int mode = MODE_CREATE;
    private GestureListener gestureListener;
    private OnUnlockListener unlockListener;
    /**
     * Touched points in order; addPoint keeps each at most once, so a gesture has at most nine
     * digits.
     */
    private final List<Integer> path = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean drawing;
    private boolean failed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Clears a failed gesture after its red delay; clearPath and detaching remove it, so a stale
     * one cannot wipe a newer gesture.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPath();
        }
    };

    public UnlockView(Context context) {
        super(context);
    }

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
        clearPath();
    }

    public void setGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Always square: with an exact height the side is the smaller of width and height, e.g.
        // 600 wide and exactly 400 high gives 400x400; otherwise the side is the width.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec)) : width;
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // The column is point % 3 and the row point / 3; in a 300 px view, with cells of 100,
        // point 5 centers at (250, 150).
        return (point % 3 + 0.5f) * cellSize();
    }

    private float centerY(int point) {
        return (point / 3 + 0.5f) * cellSize();
    }

    /**
     * The point whose circle holds (x, y), or -1.
     */
    private int pointAt(float x, float y) {
        // A hit needs the finger within 35% of a cell from the center, so the gaps between circles
        // select nothing; a point lying between two others joins the path only if the finger
        // passes inside its circle.
        float radius = cellSize() * 0.35f;
        for (int point = 0; point < 9; point++) {
            float dx = x - centerX(point), dy = y - centerY(point);
            if (dx * dx + dy * dy <= radius * radius) {
                return point;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops any path still shown, including a red failed one waiting for
                // clearTask.
                clearPath();
                drawing = true;
                addPoint(pointAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(pointAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                finishGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without reaching any listener.
                clearPath();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(int point) {
        if (point >= 0 && !path.contains(point)) {
            path.add(point);
        }
    }

    private void finishGesture() {
        if (path.isEmpty()) {
            // A touch that hit no point reports nothing, and the empty path needs no clearing.
            return;
        }
        StringBuilder gesture = new StringBuilder();
        for (int point : path) {
            gesture.append(point);
        }
        if (mode == MODE_CHECK) {
            if (unlockListener == null) {
                clearPath();
            } else if (unlockListener.checkPassword(gesture.toString())) {
                clearPath();
                unlockListener.onUnlockSuccess();
            } else {
                // The path stays on screen and turns red until clearTask runs 800 ms later.
                failed = true;
                postDelayed(clearTask, 800);
                unlockListener.onUnlockFail();
            }
        } else {
            clearPath();
            if (gestureListener != null) {
                gestureListener.onGestureDrawn(gesture.toString());
            }
        }
    }

    private void clearPath() {
        removeCallbacks(clearTask);
        path.clear();
        drawing = false;
        failed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int normalColor = ContextCompat.getColor(getContext(), R.color.FONT_GRAY);
        // failed switches the path from the primary color to red.
        int pathColor = ContextCompat.getColor(getContext(), failed ? R.color.red : R.color.colorPrimary);
        paint.setStrokeWidth(cell * 0.04f);
        for (int point = 0; point < 9; point++) {
            boolean selected = path.contains(point);
            paint.setColor(selected ? pathColor : normalColor);
            paint.setStyle(Paint.Style.STROKE);
            // Each point has a ring of radius 0.3 cell and a center dot of 0.06 cell, doubled to
            // 0.12 when selected.
            canvas.drawCircle(centerX(point), centerY(point), cell * 0.3f, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX(point), centerY(point), cell * (selected ? 0.12f : 0.06f), paint);
        }
        paint.setColor(pathColor);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), paint);
        }
        // The trailing line from the last point to the finger shows only while the finger is down.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }

    /**
     * Mode 22: receives each drawn gesture.
     */
    public interface GestureListener {
        void onGestureDrawn(String gesture);
    }

    /**
     * Mode 33: checkPassword tells whether the drawn gesture is right, then one of the other two
     * is called.
     */
    public interface OnUnlockListener {
        boolean checkPassword(String gesture);

        void onUnlockSuccess();

        void onUnlockFail();
    }
}
