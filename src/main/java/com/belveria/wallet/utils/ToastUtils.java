/*
 * Shows toast messages from any thread, and most of them are centred on screen. Methods that take
 * an Activity compare the current thread's name with "main". On that thread they build and show
 * the toast at once; on any other thread they post the same steps through runOnUiThread.
 * showEnabledToast and the Context overload of showToast post to the main Looper through a Handler
 * instead. Every centred toast is stored in the shared static field toast. The short wrappers at
 * the end all route to showToast or showToastWithDuration, so their blank checks and thread
 * handling are the ones those methods apply.
 */
package com.belveria.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belveria.wallet.Base.BaseApplication;

/**
 * Toast弹窗工具类
 **/

@SuppressWarnings("unused")
public class ToastUtils {

    /**
     * Assigned by every centring method just before setGravity and show, so it refers only to the
     * most recently built toast.
     */
    private static Toast toast;

    /**
     * Toast显示时长：短消息
     */
    private static int shortDuration = 0;

    /**
     * Toast显示时长：长消息
     */
    private static int longDuration = 1;


    /**
     * 是否显示 Toast消息，true:显示；false:不显示
     */
    private static boolean toastEnabled;

    /**
     * 显示Toast长消息<br>
     * 判断当前线程是否为主线程，以便解决主线程和非主线程中显示toast的问题
     */
    public static void showToast(final Activity activity, final String message) {

        // A null activity or a message that StringUtils.isBlank rejects makes the call do nothing,
        // and nothing is posted to the UI thread.
        if (activity == null || StringUtils.isBlank(message)) {
            return;
        }

        // The Android UI thread is named "main", so this branch shows the toast directly. The
        // comparison ignores case.
        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {

            // Using the application context means the toast holds no reference to the activity.
            toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {

            // Off the UI thread, the build-and-show steps are posted to the activity's UI thread
            // and run there later.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // longDuration is 1, the same value as Toast.LENGTH_LONG, so both branches
                    // show a long toast.
                    toast = Toast.makeText(activity.getApplicationContext(), message, longDuration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });

        }

    }

    /**
     * 显示Toast长消息
     */
    public static void showLongToast(Context context, String message) {

        // Unlike showToast, this method does not centre the toast or switch threads; it runs on
        // whichever thread calls it.
        if (context == null || StringUtils.isBlank(message)) {
            return;
        }

        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();

    }


    /**
     * 显示Toast短消息
     */
    public static void showShortToast(Context context, String message) {

        if (context == null || StringUtils.isBlank(message)) {
            return;
        }

        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }


    /**
     * 显示Toast短消息
     */
    public static void showResourceToast(Context context, int resourceId) {

        // A resource id of zero or below is ignored. A positive id is resolved with getString
        // before the toast is shown.
        if (context == null || !(resourceId > 0)) {
            return;
        }

        Toast.makeText(context.getApplicationContext(), context.getString(resourceId), Toast.LENGTH_SHORT).show();

    }


    /**
     * 显示Toast短消息<br>
     * 判断当前线程是否为主线程，以便解决主线程和非主线程中显示toast的问题
     */
    public static void showShortToastOnUi(final Activity activity, final String message) {

        if (activity == null || StringUtils.isBlank(message)) {
            return;
        }

        // The thread test works as in showToast, but both branches use the short duration.
        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {

            toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // shortDuration is 0, equal to Toast.LENGTH_SHORT, which matches the
                    // main-thread branch.
                    toast = Toast.makeText(activity.getApplicationContext(), message, shortDuration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });

        }

    }

    /**
     * 带持续时长的消息显示
     */
    public static void showToastWithDuration(final Activity activity,
                                             final String message,
                                             final int duration) {

        // Only the activity is checked here. The message and the duration go to makeText as given,
        // for example Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
        if (activity == null) {
            return;
        }

        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {

            toast = Toast.makeText(activity.getApplicationContext(), message, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    toast = Toast.makeText(activity.getApplicationContext(), message, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });

        }

    }


    /**
     * 控制Toast的显示与否的显示方法
     */
    public static void showEnabledToast(final Context context, final String message) {

        // Nothing is shown unless toastEnabled is true. Neither context nor message is checked.
        if (toastEnabled) {

            if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {

                toast = Toast.makeText(context.getApplicationContext(), message, shortDuration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                // Only a Context is available here, so a Handler on the main Looper takes the
                // place of runOnUiThread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        toast = Toast.makeText(context.getApplicationContext(), message, shortDuration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                });

            }

        }

    }


    /**
     * 控制Toast的显示与否的显示方法
     */
    public static void showEnabledToastWithDuration(final Activity activity, final String message,
                                                    final int duration) {

        // Applies the same toastEnabled gate as showEnabledToast, but the caller chooses the
        // duration and off-thread calls use the activity's runOnUiThread.
        if (toastEnabled) {

            if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {

                toast = Toast.makeText(activity.getApplicationContext(), message, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        toast = Toast.makeText(activity.getApplicationContext(), message, duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                });

            }

        }

    }


    /**
     * 从APPLICATION中显示Toast消息
     */
    public static void showAppToast(String message) {

        // Uses the context returned by BaseApplication.getAppContext. It does not check the
        // message or switch threads, so it runs on the calling thread.
        toast = Toast.makeText(BaseApplication.getAppContext(), message, shortDuration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }


    /**
     * 显示带有图标的toast
     **/
    public static void showIconToast(Context context, int iconId, CharSequence text, int duration) {

        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        View toastView = toast.getView();

        ImageView imageView = new ImageView(context);

        imageView.setImageResource(iconId);

        // LinearLayout's default orientation is horizontal, so the icon sits to the left of the
        // toast's own view. This layout then replaces the toast's view.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(imageView);
        linearLayout.addView(toastView);

        toast.setView(linearLayout);
        toast.show();

    }

    /**
     * 显示Toast长消息，context 不是 Activity 时切到主线程显示
     */
    public static void showToast(final Context context, final String message) {

        // An Activity is handed to the Activity overload, which tests the thread name. Any other
        // context always posts to the main Looper, even when the call is already on it.
        if (context instanceof Activity) {
            showToast((Activity) context, message);
            return;
        }
        if (context == null || StringUtils.isBlank(message)) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });

    }

    /**
     * Turns a positive resource id into its string and sends it through showToast(Context,
     * String). For example, an Activity passed here ends up in the Activity overload.
     */
    public static void showToast(Context context, int resourceId) {
        if (context == null || !(resourceId > 0)) {
            return;
        }
        showToast(context, context.getString(resourceId));
    }

    /**
     * Alias for showToastWithDuration; show and showTextWithDuration with the same arguments
     * behave identically.
     */
    public static void showToast(Activity activity, String message, int duration) {
        showToastWithDuration(activity, message, duration);
    }

    /**
     * Alias for showToast(Context, String), as are showText, showTip, showMessage, showError,
     * showSuccess and showWarnToast; they differ only in name.
     */
    public static void show(Context context, String message) {
        showToast(context, message);
    }

    /**
     * Same resource-id path as showTextRes and showToastRes.
     */
    public static void show(Context context, int resourceId) {
        showToast(context, resourceId);
    }

    public static void show(Activity activity, String message, int duration) {
        showToastWithDuration(activity, message, duration);
    }

    public static void showText(Context context, String message) {
        showToast(context, message);
    }

    public static void showTextRes(Context context, int resourceId) {
        showToast(context, resourceId);
    }

    public static void showToastRes(Context context, int resourceId) {
        showToast(context, resourceId);
    }

    public static void showTextWithDuration(Activity activity, String message, int duration) {
        showToastWithDuration(activity, message, duration);
    }

    public static void showTip(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showError(Context context, String message) {
        showToast(context, message);
    }

    public static void showSuccess(Context context, String message) {
        showToast(context, message);
    }

    public static void showWarnToast(Context context, String message) {
        showToast(context, message);
    }

}
