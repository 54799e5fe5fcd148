package com.belveria.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belveria.wallet.widget.immersive.StatusBarHelper;

/**
 * 状态栏工具类
 * <p>
 * The screens draw their own spacer of status-bar height (statusBarSpaceLl) under a transparent
 * status bar; this class makes the bar transparent and sets its icon mode.
 **/
public class StatusBarUtil {

    /**
     * 1 when the status bar can be made translucent (API 19+), else 0.
     */
    public static int getImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 沉浸式状态栏：内容延伸到状态栏下，状态栏透明
     */
    public static void initStatusBar(Activity activity) {
        if (activity == null || getImmersiveMode() != 1) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void init(Activity activity) {
        initStatusBar(activity);
    }

    public static void applyStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    /**
     * Status bar of the HD wallet fragment screens.
     */
    public static void applyHdFragmentScreenStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    /**
     * Status bar of the HD wallet screens.
     */
    public static void applyHdScreenStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    /**
     * Dark status-bar icons; mode as in StatusBarHelper.applyMode (1 MIUI, 2 Meizu, 3 API 23+).
     */
    public static void setStatusBarMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        StatusBarHelper.applyMode(activity, mode);
    }

}
