/*
 * Calls onThrottledClick only when more than CLICK_INTERVAL (3000 ms) has passed since the last
 * accepted click; ignored clicks don't move the timer. Each listener instance keeps its own
 * lastClickTime.
 */
package com.belveria.wallet.adapter;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    // 防抖间隔时间，单位：毫秒
    public static final int CLICK_INTERVAL = 3000;

    // 记录最后一次点击事件的时间
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (currentTime - lastClickTime > CLICK_INTERVAL) {
            // 点击间隔大于防抖时间
            lastClickTime = currentTime;

            onThrottledClick(v);
        }
    }

    /**
     * 防抖点击事件
     */
    public abstract void onThrottledClick(View v);
}
