/*
 * Stand-in for UltimateBar 2.0.x (com.github.zackratos.ultimatebar.UltimateBar), which the registry
 * doesn't serve. Only newImmersionBuilder(), newHideBuilder(), the builders' applyNav(boolean) and
 * build(Activity), and apply() are called.
 */
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UltimateBar {
    private final Activity activity;
    private final boolean hide;
    private final boolean applyNav;

    private UltimateBar(Activity activity, boolean hide, boolean applyNav) {
        this.activity = activity;
        this.hide = hide;
        this.applyNav = applyNav;
    }

    /** Builder of the immersion mode: a transparent status bar with the layout drawn behind it. */
    public static ImmersionBuilder newImmersionBuilder() {
        return new ImmersionBuilder();
    }

    /** Builder of the hide mode: full screen without the status bar. */
    public static HideBuilder newHideBuilder() {
        return new HideBuilder();
    }

    /** Applies the mode to the activity's window. applyNav also takes in the navigation bar. */
    public void apply() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (hide) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (applyNav) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (applyNav) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (applyNav) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (applyNav) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static class ImmersionBuilder {
        private boolean applyNav;

        public ImmersionBuilder applyNav(boolean applyNav) {
            this.applyNav = applyNav;
            return this;
        }

        public UltimateBar build(Activity activity) {
            return new UltimateBar(activity, false, applyNav);
        }
    }

    public static class HideBuilder {
        private boolean applyNav;

        public HideBuilder applyNav(boolean applyNav) {
            this.applyNav = applyNav;
            return this;
        }

        public UltimateBar build(Activity activity) {
            return new UltimateBar(activity, true, applyNav);
        }
    }
}
