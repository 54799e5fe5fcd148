/*
 * Shows a full-screen, portrait-locked guide pager with a two-dot page indicator. initViews first
 * configures the window and sets the layout, then looks up the views and attaches a page listener.
 * On pages 0 and 1 the current dot gets the selected drawable and a 16dp width, and the other dot
 * gets 6dp. On page 2 the indicator is made invisible. The navigation bar is hidden again each
 * time the window regains focus.
 */
package com.belveria.wallet.activity;

import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.adapter.GuidePagerAdapter;
import com.belveria.wallet.utils.DisplayUtil;

/**
 * 引导界面
 */

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout indicatorLl; // 引导页view指示 LinearLayout
    private View indicatorOneView, indicatorTwoView; // 分别是第一页和第二页指示 View

    @Override
    protected void initViews() {
        super.initViews();
        // initWindow must run first. requestWindowFeature only takes effect before content is set,
        // and startPush's findViewById calls need the layout that initWindow inflates.
        initWindow();
        startPush();

    }

    private void startPush() {
        viewPager = (ViewPager) findViewById(R.id.contentVp);
        viewPager.setAdapter(new GuidePagerAdapter(this));

        indicatorLl = (LinearLayout) findViewById(R.id.indicatorLl);
        indicatorOneView = findViewById(R.id.indicatorOneView);
        indicatorTwoView = findViewById(R.id.indicatorTwoView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 restore the indicator's visibility, so swiping back from page 2
                // shows the dots again.
                if (position == 0) {
                    indicatorLl.setVisibility(View.VISIBLE);
                    indicatorOneView.setBackgroundResource(R.drawable.dot_guide_page_round_selected);
                    indicatorTwoView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    updateIndicator(indicatorOneView, true);
                    updateIndicator(indicatorTwoView, false);
                } else if (position == 1) {
                    indicatorLl.setVisibility(View.VISIBLE);
                    indicatorOneView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    indicatorTwoView.setBackgroundResource(R.drawable.dot_guide_page_round_selected);
                    updateIndicator(indicatorOneView, false);
                    updateIndicator(indicatorTwoView, true);
                } else if (position == 2) {
                    // INVISIBLE keeps the indicator's space in the layout, so the page content
                    // does not shift on the last page.
                    indicatorLl.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Widens the selected dot to 16dp and narrows the other to 6dp. It skips any view whose params
     * are not LinearLayout params, because the width is changed on that params object. Setting the
     * params back makes the view lay itself out again with the new width.
     */
    private void updateIndicator(@NonNull View view, boolean select) {
        if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (select) {
            layoutParams.width = DisplayUtil.dpToPx(getApplicationContext(), 16.0f);
        } else {
            layoutParams.width = DisplayUtil.dpToPx(getApplicationContext(), 6.0f);
        }
        view.setLayoutParams(layoutParams);
    }

    private void initWindow() {
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //把这个界面锁定在竖屏的情况
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The hide is applied on every focus gain, because the system bars can come back while
            // the window is unfocused.
            UltimateBar.newHideBuilder().applyNav(true).build(GuideActivity.this).apply();
        }
    }
}
