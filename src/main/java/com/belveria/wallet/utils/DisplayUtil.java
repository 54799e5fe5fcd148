/*
 * Converts between dp and pixels, derives banner, header and item sizes from the screen width, and
 * clears login state for particular server error codes. Every size helper starts from
 * getScreenWidth and scales it with fixed factors, and most of them log their result.
 * handleErrorCode, or its alias showErrorCodeDialog, resets the cached token and stored flags for
 * one code. For another code it opens DialogUtil.showUpgradeDialog, whose buttons call forceLogout
 * here. Density is read once into a static field and reused by both conversions.
 */
package com.belveria.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.dao.AppCache;

/**
 * 屏幕尺寸与显示相关的工具类
 */
public class DisplayUtil {
    //日志标签
    private static final String TAG = "DisplayUtil";

    //代表手机厂商给的密度是多少
    private static float density;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        // A density of zero means it has not been read yet. The first context's value is cached
        // and reused for every later call, by both conversions.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds to the nearest value for positive results: at
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28 px. For negative values the cast truncates
        // toward zero, so -10 dp at density 2 gives -19.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // At density 2.75, 100 px gives 36.36 + 0.5 = 36.86, truncated to 36 dp.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getHeight();
    }

    /**
     * 获取屏幕的高度
     */
    public static float getScreenHeightAsFloat(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int widthHeight = manager.getDefaultDisplay().getWidth();
        int high = manager.getDefaultDisplay().getHeight();
        return high;
    }

    /**
     * 获取首页轮播图的高度
     */
    public static int getHomeBannerHeight(Context context) {
        int width = DisplayUtil.getScreenWidth(context);
        //然后根据比例将宽边缩放成为高
        int bannerHeight = (int) (1.0933 * width);
        return bannerHeight;
    }

    /**
     * 获取banner的高度(屏幕宽度/2.1)
     */
    public static int getBannerHeightHalf(Context context) {
        int width = DisplayUtil.getScreenWidth(context);
        // 1080 / 2.1 = 514.28, truncated to 514.
        int bannerHeight = (int) (width / 2.1);
        LogUtils.log(TAG, "banner的高度为——>" + bannerHeight);
        return bannerHeight;
    }

    /**
     * 屏幕宽度减去按比例缩放的两侧边距
     */
    public static int getBannerHeightMarginA(Context context) {
        int width1 = DisplayUtil.getScreenWidth(context);
        int margin = (int) (2 * context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        // Division binds before subtraction, so only the doubled margin is divided by 1.2567, and
        // that result is subtracted from the width. With a width of 1080 and a margin dimension of
        // 48 px, 96 / 1.2567 = 76.39 and the result is 1003.
        int bannerHeight = (int) (width1 - (double) margin / 1.2567);
        LogUtils.log(TAG, "banner的高度为——>" + bannerHeight);
        return bannerHeight;
    }

    public static int getBannerHeightMarginB(Context context) {
        int width1 = DisplayUtil.getScreenWidth(context);
        int margin = (int) (2 * context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        // Same formula with divisor 1.3914: 1080 - 96 / 1.3914 = 1011.
        int bannerHeight = (int) (width1 - (double) margin / 1.3914);
        LogUtils.log(TAG, "banner的高度为——>" + bannerHeight);
        return bannerHeight;
    }

    public static int getBannerHeightMarginC(Context context) {
        int width1 = DisplayUtil.getScreenWidth(context);
        int margin = (int) (2 * context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        // Divisor 1.3019: 1080 - 96 / 1.3019 = 1006.
        int bannerHeight = (int) (width1 - (double) margin / 1.3019);
        LogUtils.log(TAG, "banner的高度为——>" + bannerHeight);
        return bannerHeight;
    }

    public static int getBannerHeightCombined(Context context) {
        int width1 = DisplayUtil.getScreenWidth(context) + DisplayUtil.dpToPx(context, 36);
        // At density 3 on a 1080 px screen, the width becomes 1080 + 108 = 1188, then 1188 / 1.88
        // - 72 = 559.9, which is truncated to 559.
        int bannerHeight = (int) (width1 / 1.88 - DisplayUtil.dpToPx(context, 24));
        LogUtils.log(TAG, "banner的高度为——>" + bannerHeight);
        return bannerHeight;
    }

    /**
     * 我的页面顶部的高度
     */
    public static int getMinePageTopHeight(Context context) {
        int width = DisplayUtil.getScreenWidth(context);
        // 1080 / 2.4667 = 437.8, truncated to 437.
        int topHeight = (int) (width / 2.466666666666667);
        LogUtils.log(TAG, "我的页面顶部的高度为——>" + topHeight);
        return topHeight;
    }

    /**
     * 获取推荐应用中item的宽度
     */
    public static int getRecommendAppItemWidth(Context context) {
        int width = DisplayUtil.getScreenWidth(context);
        /**
         * 因为有4部分的item
         */
        int itemWidth = (int) ((width - 2 * context.getResources().getDimension(R.dimen.activity_horizontal_margin)) / 4.0);
        // The width minus both horizontal margins is split into four equal parts: (1080 - 96) / 4
        // = 246 px.
        LogUtils.log(TAG, "推荐的应用item宽度——>" + itemWidth);
        return itemWidth;
    }

    /**
     * 处理错误码
     */
    public static void handleErrorCode(Activity activity, int code, String url, String message) {
        // A null activity returns before anything is cleared; codes other than 40008 and 13010 do
        // nothing.
        if (activity == null) {
            return;
        }
        switch (code) {
            // The cached token is emptied both before and after AppCache.update, so it is empty in
            // memory once update returns. The stored device token, authentication flag and gesture
            // password are then cleared, and TabMainActivity opens with force_logout set.
            case 40008:
                //清除Token
                AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
                //清除缓存数据
                AppCache.getInstance().update(BaseApplication.getAppInstance());
                //清除保存在内存中的值,方便后续处理
                AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
                //保存Token失效的标示
                SpUtil.saveBoolean(activity, "is_token_validate", false);
                SpUtil.saveString(activity, "device_token", "");
                SpUtil.saveBoolean(activity, "is_authen", false);
                GestureHelper.saveGesturePwd(activity.getApplicationContext(), "");
                //跳转到首页显示登录弹框
                activity.startActivity(new Intent(activity, TabMainActivity.class).putExtra("force_logout", true));
                break;
            case 13010:
                // The string named for the right button is passed as okString and the one named
                // for the left as cancelString. A blank url or message makes showUpgradeDialog
                // return without showing a dialog.
                String leftBtnStr = activity.getString(R.string.dailog_button_right_text);
                String rightBtnStr = activity.getString(R.string.dialog_button_left_text);
                DialogUtil.showUpgradeDialog(activity, url, message, leftBtnStr, rightBtnStr);
                break;
        }
    }

    public static void showErrorCodeDialog(Activity activity, int code, String url, String message) {
        // Alias that forwards every argument unchanged.
        handleErrorCode(activity, code, url, message);
    }

    /**
     * 清除登录状态并跳转到登录界面
     * 不关心url是否为null
     */
    public static void forceLogout(final Context context, String url) {
        //清除Token
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        //清除缓存数据
        AppCache.getInstance().update(BaseApplication.getAppInstance());
        //保存Token失效的标示
        SpUtil.saveBoolean(context, "is_token_validate", false);
        // A blank url opens LoginActivity with only need_upgrade set; otherwise the url is added
        // as an extra too. need_upgrade is true on both paths.
        if (!StringUtils.isNotBlank(url)) {
            /**
             * 跳转到登录界面
             */
            context.startActivity(new Intent(context, LoginActivity.class).putExtra("need_upgrade", true));
        } else {
            /**
             * 跳转到登录界面
             */
            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra("url", url)
                    .putExtra("need_upgrade", true));
        }
    }

    /**
     * 重置APP状态
     */
    public static void resetAppState() {
        //关闭debug模式
        BaseApplication.debugMode = false;
        //清除设备Token
        BaseApplication.deviceToken = "";
        //清除会话Token
        BaseApplication.userToken = "";
    }

    /**
     * 设置Margin
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed. For other views, or when no
        // params are set yet, the call does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.setMargins(left, top, right, bottom);
            // setMargins only changes the params object; the view is not laid out again with the
            // new margins until a layout pass is requested.
            view.requestLayout();
        }
    }


    /**
     * 测量文本宽度
     */
    public static int measureTextWidth(TextView textView, String text) {
        TextPaint textPaint = textView.getPaint();
        // Uses the TextView's own paint so that size and typeface match what the view draws. The
        // width is truncated to int, and text must be non-null because text.length() is read.
        int width = (int) Layout.getDesiredWidth(text, 0, text.length(), textPaint);
        return width;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen status_bar_height by name. getIdentifier returns 0 when no
        // such resource exists, and the method then returns 0.
        int resourceId = context
                .getResources().getIdentifier("status_bar_height", "dimen",
                        "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
