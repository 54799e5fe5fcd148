/*
 * A ViewPager that can move forward one page at a time on a timer and pauses while the user
 * touches it. startAutoScroll posts a task that advances a page and reposts itself every interval
 * while running is true; stopAutoScroll clears both flags and the queued task. The touch handler
 * pauses on ACTION_DOWN and restarts with the stored interval on ACTION_UP, ACTION_CANCEL or
 * ACTION_OUTSIDE, but only while started is set.
 */
package com.belveria.wallet.widget.overviewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 类说明：CustomViewPager。
 */
public class OverEdgeViewPager extends ViewPager {

    /**
     * Checked by the task on each run; once false, the next run neither moves nor reposts.
     */
    private boolean running;
    /**
     * Starts true, so a touch-up starts auto-scroll with the 3000 ms default even if
     * startAutoScroll was never called; only stopAutoScroll turns it off.
     */
    private boolean started = true;

    private long autoScrollInterval = 3000L;
    private int pageIndex;

    private AutoScrollTask autoScrollTask;
    private boolean loopEnabled = true;//默认初始化为开启。

    public OverEdgeViewPager(@NonNull Context context) {
        super(context);
        initAutoScrollTask(context);//初始化滚动任务。
    }

    public OverEdgeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAutoScrollTask(context);//初始化滚动任务。
    }

    private void initAutoScrollTask(Context context) {
        autoScrollTask = new AutoScrollTask(this);
    }

    public OverEdgeViewPager setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        return this;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 通过间隔时间开启自动滚动动画。
     *
     * @param interval
     */
    public OverEdgeViewPager startAutoScroll(long interval) {
        // A negative interval is ignored and leaves the current state; zero is accepted.
        if (interval < 0) {
            return this;
        }
        // Stopping first removes the queued task, so a restart does not leave the earlier task
        // posted alongside the new one.
        if (running) {
            stopAutoScroll();
        }
        started = true;
        autoScrollInterval = interval;
        running = true;
        postDelayed(autoScrollTask, interval);
        return this;
    }

    /**
     * 以当前间隔时间继续进行播放。
     *
     * @return
     */
    public OverEdgeViewPager resumeAutoScroll() {
        startAutoScroll(autoScrollInterval);
        return this;
    }

    /**
     * 停止播放动画。
     */
    public void stopAutoScroll() {
        started = false;
        running = false;
        removeCallbacks(autoScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pauses without clearing started, so the matching up or cancel event can resume.
                if (started) { running = false; removeCallbacks(autoScrollTask); }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Restarts with the full interval, so the next page change comes one interval
                // after the finger lifts.
                if (started) startAutoScroll(autoScrollInterval);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 动画执行任务。
     */
    static class AutoScrollTask implements Runnable {

        /**
         * Holds the pager weakly so a queued task does not keep the view from being collected.
         */
        private final WeakReference<OverEdgeViewPager> pagerRef;

        AutoScrollTask(OverEdgeViewPager ethViewPager) {
            pagerRef = new WeakReference<>(ethViewPager);
        }

        @Override
        public void run() {
            OverEdgeViewPager pager = pagerRef.get();
            if (pager != null && pager != null && pager.running) {
                // Moves one page forward with animation, then reposts itself with the interval
                // current at that moment.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                pager.postDelayed(pager.autoScrollTask, pager.autoScrollInterval);
            }
        }
    }
}
