/*
 * Base for the HD wallet screens. setContentLayout wraps a subclass layout below a status-bar
 * spacer inside a shared base layout, applies immersive status-bar styling and the HD title-bar
 * backgrounds, and restyles the back arrow and title when the layout has them. The spacer is sized
 * to the system status bar height, read by reflection. The class also owns one lazily built
 * loading dialog, which is shown and dismissed on the UI thread so callers may use it from any
 * thread.
 */
package com.belveria.wallet.hdmodule.activity;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BaseCameraAndPhonePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StatusBarUtil;

import java.lang.reflect.Field;

public class HDBaseActivity extends BaseCameraAndPhonePermissionActivity {

    private static final String TAG51 = "HDBaseActivity";

    /**
     * Built on the first showLoadingDialog and reused afterwards; while it is still null,
     * dismissing does nothing.
     */
    public Dialog loadingDialog2 = null;
    private View loadingView3 = null;
    /**
     * Assigned in setContentLayout; adjustStatusBarHeight dereferences statusBarSpace, so it only
     * works after that assignment.
     */
    private LinearLayout baseLayout, statusBarSpace;

    /**
     * Subclasses call this instead of setContentView, and before any findViewById, because it
     * installs the whole view hierarchy itself.
     */
    protected void setContentLayout(int layoutId) {
        // 绘制内容
        baseLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hd_layout_hd_base, null);
        statusBarSpace = (LinearLayout) baseLayout.findViewById(R.id.statusBarSpaceLl);

        adjustStatusBarHeight();
        UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        StatusBarUtil.applyHdScreenStatusBar(this);

        View layoutView = LayoutInflater.from(this).inflate(layoutId, null);
        // The title bar background is applied only when the layout has a titleBarView, so layouts
        // without one are accepted here.
        if (layoutView.findViewById(R.id.titleBarView) != null) {
            layoutView.findViewById(R.id.titleBarView).setBackgroundResource(R.mipmap.hd_icon_title_bar_bg);
        }
        baseLayout.addView(layoutView);
        statusBarSpace.setBackgroundResource(R.mipmap.hd_icon_common_status_bar_bg);
        // The back-arrow and title lookups below search the installed hierarchy, so they have to
        // follow this call.
        setContentView(baseLayout);

        // 设置title分割线
        setLineVisible(false);

        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setImageResource(R.mipmap.arrow_left);
            // Padding is 10dp on the left and right and 6dp on the top and bottom, each converted
            // to pixels for the device.
            backView.setPadding(DisplayUtil.dpToPx(getApplicationContext(), 10), DisplayUtil.dpToPx(getApplicationContext(), 6), DisplayUtil.dpToPx(getApplicationContext(), 10), DisplayUtil.dpToPx(getApplicationContext(), 6));
        }

        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
    }

    private void adjustStatusBarHeight() {
        // Below API 19 the spacer keeps whatever visibility and height the base layout gives it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarSpace.setVisibility(View.VISIBLE);

            int statusHeight = getStatusBarHeight();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            // A 0 from a failed height lookup collapses the spacer to zero height.
            params.height = statusHeight;
            statusBarSpace.setLayoutParams(params);
        }
    }

    // 通过反射读取系统内部的状态栏高度资源，失败时返回0
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The reflected static field holds a resource id. It is read as an Object, parsed
            // through its string form, and then resolved to a pixel size for the current display.
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return result;
    }

    public void showLoadingDialog() {
        LogUtils.errorWithLabel(TAG51, "showLoadingDialog");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Built only once and kept for reuse; a touch outside the dialog does not close
                // it.
                if (loadingDialog2 == null) {
                    loadingDialog2 = new Dialog(getActivity());
                    loadingView3 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
                    loadingDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog2.setContentView(loadingView3);
                    loadingDialog2.setCanceledOnTouchOutside(false);
                }
                // Skips show when the dialog is already visible, so repeated calls never stack
                // dialogs.
                if (loadingDialog2.isShowing()) return;
                loadingDialog2.show();
            }
        });
    }


    /**
     * The HD screens hide the dialog of showLoadingDialog under both names.
     */
    @Override
    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If the dialog was never shown, there is nothing to dismiss.
                if (loadingDialog2 == null) return;
                if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                    loadingDialog2.dismiss();
                }
            }
        });
    }
}
