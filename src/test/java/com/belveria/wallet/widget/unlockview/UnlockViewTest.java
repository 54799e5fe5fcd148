/*
 * Feeds an UnlockView synthetic touch events laid on a 3x3 grid of point numbers 0 to 8 and
 * records in events what its listeners receive. setUp gives the view a 300x300 size so each
 * point's centre falls in its own 100 px cell. draw turns a list of point numbers into one DOWN,
 * MOVE and UP sequence. The test sets the mode with setMode before setting each listener and
 * drawing.
 */
package com.belveria.wallet.widget.unlockview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock: a drawn path becomes the string of point numbers that EditGesturePwdActivity
 * stores and ValidateOriginGesturePwdActivity compares.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockViewTest {
    private UnlockView unlockView;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        unlockView = new UnlockView(RuntimeEnvironment.getApplication());
        // Touches can only land on points once the view has a size; 300 px gives 100 px per column
        // and row.
        unlockView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        unlockView.layout(0, 0, 300, 300);
    }

    /** Draws through the points' centres (100 px cells), passing between points on the way. */
    private void draw(int... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Point 5, for example, is column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is (250,
            // 150).
            float x = (points[i] % 3) * 100 + 50, y = (points[i] / 3) * 100 + 50;
            if (i > 0) {
                // Halfway from the previous point: on no point, so it adds nothing.
                float px = (points[i - 1] % 3) * 100 + 50, py = (points[i - 1] / 3) * 100 + 50;
                // From point 0 at (50, 50) to point 1 at (150, 50) this move lands at (101, 51),
                // between the two cells.
                touch(MotionEvent.ACTION_MOVE, time, (x + px) / 2 + 1, (y + py) / 2 + 1);
            }
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, time, x, y);
        }
        touch(MotionEvent.ACTION_UP, time, 299, 299);
    }

    private void touch(int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        unlockView.dispatchTouchEvent(event);
        // recycle hands the event back to the pool once the view has had it.
        event.recycle();
    }

    @Test
    public void drawnPathBecomesPointNumbersAndIsCheckedInCheckMode() {
        // In mode 22 the view hands each finished path to the gesture listener.
        unlockView.setMode(22);
        unlockView.setGestureListener(gesture -> events.add("drawn " + gesture));
        // 0,1,2,5,8,2 gives 01258: going back to 2, already in the path, adds nothing.
        draw(0, 1, 2, 5, 8, 2);
        // A path need not start at 0 and may run diagonally: 6, 4, 2 gives 642.
        draw(6, 4, 2);
        assertEquals("[drawn 01258, drawn 642]", events.toString());

        events.clear();
        // In mode 33 checkPassword decides, and its false or true leads to onUnlockFail or
        // onUnlockSuccess.
        unlockView.setMode(33);
        unlockView.setOnUnlockListener(new UnlockView.OnUnlockListener() {
            @Override
            public boolean checkPassword(String gesture) {
                events.add("check " + gesture);
                return gesture.equals("01258");
            }

            @Override
            public void onUnlockSuccess() {
                events.add("success");
            }

            @Override
            public void onUnlockFail() {
                events.add("fail");
            }
        });
        // 0125 is one point short of 01258, so it fails.
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5, 8);
        assertEquals("[check 0125, fail, check 01258, success]", events.toString());
    }
}
