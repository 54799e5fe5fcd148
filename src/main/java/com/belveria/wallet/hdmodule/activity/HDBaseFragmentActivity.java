/*
 * Variant of the HD base screen for activities built on BasePhonePermissionActivity.
 * setContentLayout wraps the subclass layout below a status-bar spacer whose height comes from a
 * reflective lookup, and applies HD status-bar styling and the title-bar background. It also hides
 * the title divider and restyles the back arrow and title. onCreate points the shared static
 * WalletManager.storage at the app's files directory and rescans wallets, so this happens for
 * every subclass.
 */
package com.belveria.wallet.hdmodule.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BasePhonePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StatusBarUtil;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

public class HDBaseFragmentActivity extends BasePhonePermissionActivity implements KeystoreStorage {

    private LinearLayout baseLayout, statusBarSpace;

    protected void setContentLayout(int layoutId) {
        baseLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hd_layout_hd_base, null);
        statusBarSpace = (LinearLayout) baseLayout.findViewById(R.id.statusBarSpaceLl);

        adjustStatusBarHeight();
        UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        StatusBarUtil.applyHdFragmentScreenStatusBar(this);

        View layoutView = LayoutInflater.from(this).inflate(layoutId, null);
        // Unlike HDBaseActivity, titleBarView, lineView, iv_back and tv_title are used here
        // without null checks, so every layout passed in must contain all four.
        layoutView.findViewById(R.id.titleBarView).setBackgroundResource(R.mipmap.hd_icon_title_bar_bg);
        layoutView.findViewById(R.id.lineView).setVisibility(View.GONE);
        baseLayout.addView(layoutView);
        statusBarSpace.setBackgroundResource(R.mipmap.hd_icon_common_status_bar_bg);
        setContentView(baseLayout);

        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageResource(R.mipmap.arrow_left);
        backView.setPadding(DisplayUtil.dpToPx(getApplicationContext(), 10), DisplayUtil.dpToPx(getApplicationContext(), 6), DisplayUtil.dpToPx(getApplicationContext(), 10), DisplayUtil.dpToPx(getApplicationContext(), 6));

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate on each creation. It replaces the static storage that
        // CreateWalletActivity also assigns, and points it at the same directory.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();
    }

    private void adjustStatusBarHeight() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarSpace.setVisibility(View.VISIBLE);

            int statusHeight = getStatusBarHeight();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            params.height = statusHeight;
            statusBarSpace.setLayoutParams(params);
        }
    }

    // 通过反射读取系统内部的状态栏高度资源，失败时返回0
    private int getStatusBarHeight() {
        // Stays 0 when the reflective lookup throws, which gives the spacer zero height.
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The reflected field's value is a resource id, parsed from its string form and then
            // resolved to a pixel size.
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return result;
    }

    @Override
    public File getKeystoreDir() {
        File path = getFilesDir();
        return path;
    }

    @Override
    public void setStatusTheme(int status) {

    }
}
