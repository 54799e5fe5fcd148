/*
 * Draws a colored strip over the status bar area. When enabled, it adds a view as tall as the
 * status bar at the top of the window's decor view, and applies colors, drawables, alpha and
 * visibility to that view. Enabling needs both the caller's flag and StatusBarUtil reporting
 * immersive mode 1; otherwise no view is created and every setter does nothing. Delayed show and
 * hide requests go through a main-looper Handler that calls back into handleMessage, so those
 * visibility changes happen on the main thread.
 */
package com.belveria.wallet.widget.immersive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.belveria.wallet.utils.StatusBarUtil;

public class StatusBarTint implements Handler.Callback {

    public static final int		MSG_SHOW = 0;
    public static final int		MSG_HIDE = 1;
    public static final int		OPAQUE_ALPHA = 255;
    public View					tintView;
    public Handler				handler;
    private final StatusBarTint.StatusBarConfig config;
    private boolean				enabled;
    public boolean				visible;

    @TargetApi(19)
    public StatusBarTint(Window window, boolean enabled) {
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        if (StatusBarUtil.getImmersiveMode() == 1) {
            // Stays false unless immersive mode is 1, whatever the caller passed; the config built
            // next records this final value.
            this.enabled = enabled;
        }
        this.config = new StatusBarTint.StatusBarConfig(window, this.enabled);
        if (this.enabled) {
            this.addTintView(window, decorViewGroup);
        }
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    private void addTintView(Window window, ViewGroup decorViewGroup) {
        this.tintView = new View(window.getContext());
        // -1 is MATCH_PARENT and gravity 48 is Gravity.TOP, which pins the strip across the top of
        // the window. It starts GONE (8) until setVisible or a delayed show reveals it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, this.config.getStatusBarHeight());
        params.gravity = 48;
        this.tintView.setLayoutParams(params);
        this.tintView.setVisibility(8);
        decorViewGroup.addView(this.tintView);
    }

    public void showOrHideDelayed(boolean show, int duration) {
        this.visible = show;
        if (show) {
            // The codes 0 and 1 match MSG_SHOW and MSG_HIDE. Earlier pending messages are not
            // removed, so each queued request runs when its own delay ends, while visible changes
            // at once.
            this.handler.sendEmptyMessageDelayed(0, (long) duration);
        } else {
            this.handler.sendEmptyMessageDelayed(1, (long) duration);
        }

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.enabled) {
            // 0 is VISIBLE and 4 is INVISIBLE, so a hidden strip still keeps its layout space.
            this.tintView.setVisibility(visible ? 0 : 4);
        }

    }

    public void setColor(int color) {
        this.applyColor(color);
    }

    public void setColorResource(int res) {
        this.applyColorResource(res);
    }

    public void setDrawable(Drawable bg) {
        this.applyDrawable(bg);
    }

    public void setAlpha(float alpha) {
        this.applyAlpha(alpha);
    }

    public void applyColor(int color) {
        if (this.enabled) {
            this.tintView.setBackgroundColor(color);
        }

    }

    public void applyColorResource(int res) {
        if (this.enabled) {
            this.tintView.setBackgroundResource(res);
        }

    }

    public void applyDrawable(Drawable drawable) {
        if (this.enabled) {
            this.tintView.setBackgroundDrawable(drawable);
        }

    }

    @TargetApi(11)
    public void applyAlpha(float alpha) {
        // From API 11 the view's alpha is set directly. Older versions hold the alpha with a
        // zero-length animation that keeps its end state through setFillAfter.
        if (this.enabled && Build.VERSION.SDK_INT >= 11) {
            this.tintView.setAlpha(alpha);
        } else if (this.enabled) {
            AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
            anim.setDuration(0L);
            anim.setFillAfter(true);
            this.tintView.startAnimation(anim);
        }

    }

    public StatusBarTint.StatusBarConfig getConfig() {
        return this.config;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!this.enabled) {
            // Disabled instances have no tintView, so messages are ignored here; false is returned
            // in every case.
            return false;
        }
        switch(msg.what) {
            case 0:
                this.tintView.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.tintView.setVisibility(View.INVISIBLE);
        }

        return false;
    }

    public static class StatusBarConfig {
        private static final String	RES_STATUS_BAR_HEIGHT = "status_bar_height";
        private final boolean		portrait;
        private final float			density;
        private final int			statusBarHeight;
        private final boolean		enabled;

        private StatusBarConfig(Window window, boolean enabled) {
            Resources resources = window.getContext().getResources();
            this.portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Despite the field name, this holds the smallest screen side in dp, not the display
            // density.
            this.density = this.getSmallestWidthDp(window);
            this.statusBarHeight = this.getDimenByName(resources, "status_bar_height");
            this.enabled = enabled;
        }

        private int getDimenByName(Resources res, String name) {
            int resourceId = res.getIdentifier(name, "dimen", "android");
            // Looks up the platform's own dimen and returns 0 when the resource id is not found,
            // which gives the strip zero height.
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

        @SuppressLint({ "NewApi" })
        private float getSmallestWidthDp(Window window) {
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 16) {
                window.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }

            // Real metrics on API 16 and up include the system bars. For example, 1080x1920 px at
            // density 3.0 gives 360x640 dp, so 360 is returned.
            float widthDp = (float) metrics.widthPixels / metrics.density;
            float heightDp = (float) metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        public int getStatusBarHeight() {
            return this.statusBarHeight;
        }
    }
}
