/*
 * Runs a home screen with two pages inside a collapsing app bar: a server-wallet page and an
 * HD-wallet page, plus header actions that open the scanner, transfer, receive and quick-exchange
 * screens. onCreateViewLazy inflates the layout, finds the views, builds the pager adapter and
 * wires the listeners. onActivityCreated then posts a one-time measurement of the header heights,
 * which the page-change listener uses to resize the collapsing toolbar. Selecting a page also
 * restyles the tab buttons, sets the static hdTabSelected flag and updates the host
 * TabMainActivity. The login and wallet-list screens both return through the same request code to
 * onActivityResult, which passes the chosen wallet to the HD page.
 */
package com.belveria.wallet.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseLazyFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.quickexchange.QuickExchangeActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.adapter.HomeTabAdapter;
import com.belveria.wallet.hdmodule.activity.WalletListActivity;
import com.belveria.wallet.open.pay.NoScrollViewPager;
import com.belveria.wallet.utils.LogUtils;

/**
 * Acts as its own app-bar offset listener and as the shared click handler for the eight header
 * action views.
 */
public class HomeTabFragment extends BaseLazyFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private static final String LOG_TAG3 = "HomeTabFragment";

    private AppBarLayout appBarLayout;
    private View closeToolbarView;
    private View closeToolbarBg;

    private LinearLayout topViewTabLayout;
    private LinearLayout topViewLayout;
    private Button coinTradeBtn;
    private Button receiptMoneyBtn;
    private Button transferAccountBtn;
    private Button exchangeBtn;

    private Button serverTabBtn;
    private Button hdTabBtn;

    private Toolbar toolbar;

    private HomeTabAdapter pagerAdapter;
    public NoScrollViewPager homeViewPager;

    private LinearLayout walletSelectLayout;
    private TextView walletTypeText;

    private TextView transferTv;
    private TextView receiveTv;
    private TextView scanTv;
    private TextView quickExchangeTv;

    private View screenView;
    private View middleView;

    /**
     * True while pager page 1 is selected and false after page 0 is selected. Because it is
     * static, every instance shares it, and it keeps its last value after this fragment is
     * destroyed.
     */
    public static boolean hdTabSelected = false;
    /**
     * Header heights in pixels, where 0 means not measured yet. topViewHeight is the tab strip
     * height plus middleView's height.
     */
    private int topViewHeight = 0;
    private int topViewTabHeight = 0;
    /**
     * Holds the last value passed to setWalletType, including null or empty values that are not
     * shown on screen.
     */
    private String walletType = "";
    /**
     * Used for both the wallet-list and login launches, so onActivityResult cannot tell them
     * apart. It refreshes the HD page whenever either one returns RESULT_OK with data.
     */
    private static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Must run before initViews, because every findView lookup searches this layout.
        setContentView(R.layout.hd_layout_tab_home_fragment);

        // initViews must run before initListeners, since the listeners are attached to the fields
        // it assigns. Reversing the order would throw NullPointerException.
        initViews();
        initData();
        initListeners();

    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findView(R.id.app_bar);
        serverTabBtn = (Button) findView(R.id.serverTabBtn);
        hdTabBtn = (Button) findView(R.id.hdTabBtn);
        closeToolbarView = (View) findView(R.id.include_toolbar_close);
        closeToolbarBg = (View) findView(R.id.bg_toolbar_close);
        toolbar = (Toolbar) findView(R.id.homeToolbar);
        // Both header sections are found inside the include_toolbar_open container, not searched
        // from the root.
        topViewLayout = (LinearLayout) findView(R.id.include_toolbar_open).findViewById(R.id.topViewLl);
        topViewTabLayout = (LinearLayout) findView(R.id.include_toolbar_open).findViewById(R.id.topViewTabLl);
        coinTradeBtn = (Button) findView(R.id.btn_coin_trade);
        receiptMoneyBtn = (Button) findView(R.id.btn_receipt_money);
        transferAccountBtn = (Button) findView(R.id.btn_transfer_account);
        exchangeBtn = (Button) findView(R.id.exhangetBtn);

        transferTv = (TextView) findView(R.id.transferTv);
        receiveTv = (TextView) findView(R.id.receiveTv);
        scanTv = (TextView) findView(R.id.scanTv);
        quickExchangeTv = (TextView) findView(R.id.quickExhangeTv);

        screenView = findView(R.id.screchView);
        middleView = findView(R.id.middleView);

        walletSelectLayout = (LinearLayout) findView(R.id.hdSelectLl);
        walletTypeText = (TextView) findView(R.id.walletTypeTv);

        homeViewPager = (NoScrollViewPager) findView(R.id.homeVp);
        // Keeps up to two pages on each side alive, so switching between pages 0 and 1 never
        // destroys either page's fragment.
        homeViewPager.setOffscreenPageLimit(2);

        // Uses the child fragment manager because the pages are fragments nested in this one.
        pagerAdapter = new HomeTabAdapter(getActivity(), getChildFragmentManager());
        homeViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.log(LOG_TAG3, "onActivityCreated");
        if (homeViewPager != null) {
            // Measure the header heights once the layout has been drawn
            homeViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Each height is measured only while it is still 0. A view that has not been
                    // laid out reports 0, so the value stays unset and refreshToolbarHeight later
                    // ignores it.
                    if (topViewTabHeight <= 0) {
                        topViewTabHeight = topViewTabLayout.getHeight();
                        LogUtils.log(LOG_TAG3, "init TopviewTabHeight——>" + topViewTabHeight);
                    }
                    if (topViewHeight <= 0) {
                        // Builds on the tab height just measured. For example, a 120 px tab strip
                        // and a 200 px middle view give 320.
                        topViewHeight = topViewTabHeight + middleView.getHeight();
                        LogUtils.log(LOG_TAG3, "init TopviewHeight——>" + topViewHeight);
                    }
                }
            });
        }
    }

    private void initData() {

    }

    private void initListeners() {
        serverTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeViewPager != null) {
                    // Changing the item fires onPageSelected below, which does all the restyling.
                    // The buttons only move the pager.
                    homeViewPager.setCurrentItem(0);
                }
            }
        });

        hdTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeViewPager != null) {
                    homeViewPager.setCurrentItem(1);
                }
            }
        });

        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the full header (tab strip plus middleView at topViewHeight). Page
                // 1 collapses it to the tab strip alone and hides middleView.
                if (i == 0) {
                    hdTabSelected = false;
                    updateTabStyle(true);
                    // If a page is selected before the posted measurement runs, the height is
                    // still 0 and the toolbar keeps its inflated size.
                    refreshToolbarHeight(topViewHeight);
                    screenView.setVisibility(View.GONE);
                    middleView.setVisibility(View.VISIBLE);
                    topViewTabLayout.setBackgroundResource(R.mipmap.icon_home_bg_top_top);
                    // getCurrentFragment always returns the server page, whichever page is shown.
                    // Its activity is cast to TabMainActivity, so the host must be that class. If
                    // the guard fails, the status bar and the wallet selector are left unchanged.
                    if (getCurrentFragment() != null && getCurrentFragment().getActivity() != null && isAdded()) {
                        ((TabMainActivity) getCurrentFragment().getActivity()).setStatusBarColorRes(R.mipmap.icon_home_bg_top_statusbar);
                        ((TabMainActivity) getCurrentFragment().getActivity()).setFragmentFlag(true);
                        ((TabMainActivity) getCurrentFragment().getActivity()).setPopShowing(false);
                        walletSelectLayout.setVisibility(View.GONE);
                    }
                } else if (i == 1) {
                    hdTabSelected = true;
                    updateTabStyle(false);
                    refreshToolbarHeight(topViewTabHeight);
                    screenView.setVisibility(View.GONE);
                    middleView.setVisibility(View.GONE);
                    topViewTabLayout.setBackgroundResource(R.mipmap.icon_home_bg_top_top_hd);
                    if (getCurrentFragment() != null && getCurrentFragment().getActivity() != null && isAdded()) {
                        ((TabMainActivity) getCurrentFragment().getActivity()).setStatusBarColorRes(R.mipmap.icon_home_bg_top_statusbar_hd);
                        ((TabMainActivity) getCurrentFragment().getActivity()).setFragmentFlag(false);
                        ((TabMainActivity) getCurrentFragment().getActivity()).setPopShowing(true);
                        walletSelectLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        walletSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && isAdded()) {
                    // Scene-transition animations need API 21 or higher. Older devices launch the
                    // same wallet list without them.
                    if (Build.VERSION.SDK_INT >= 21) {
                        startActivityForResult(new Intent(getActivity(), WalletListActivity.class), REQUEST_CODE, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                    } else {
                        startActivityForResult(new Intent(getActivity(), WalletListActivity.class), REQUEST_CODE);
                    }
                }
            }
        });

        // Registered here and removed again in onDestroy.
        appBarLayout.addOnOffsetChangedListener(this);
        coinTradeBtn.setOnClickListener(this);
        receiptMoneyBtn.setOnClickListener(this);
        transferAccountBtn.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        transferTv.setOnClickListener(this);
        receiveTv.setOnClickListener(this);
        scanTv.setOnClickListener(this);
        quickExchangeTv.setOnClickListener(this);

    }

    private void refreshToolbarHeight(int height) {
        LogUtils.log(LOG_TAG3, "refreshCollapsingToolbarLayoutHeight——>" + height);
        // Zero or negative heights mean the header has not been measured, so the layout keeps its
        // current height.
        if (height <= 0) {
            return;
        }
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findView(R.id.toolbar_layout);
        // The collapsing layout's parent is an AppBarLayout, which is why its params have that
        // type. setLayoutParams is what triggers a new layout pass with the new height.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.height = height;
        collapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * Despite the name, returns the server-wallet page whether or not it is the visible one.
     * Returns null when the fragment is not added or the adapter has not been built.
     */
    public HomeFragment getCurrentFragment() {
        if (isAdded() && pagerAdapter != null) {
            return pagerAdapter.getServerWalletFragment();
        }
        return null;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when fully expanded to minus this range when fully collapsed.
        int totalScrollRange = appBarLayout.getTotalScrollRange();

        // Show the collapsed toolbar only after more than half of the range is scrolled
        if (Math.abs(verticalOffset) <= totalScrollRange / 2) {
            // With a range of 300, the threshold is 150. An offset of -150 keeps the collapsed
            // toolbar hidden, and -151 shows it. An odd range such as 301 rounds down to the same
            // 150.
            closeToolbarView.setVisibility(View.GONE);
        } else {
            closeToolbarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (appBarLayout != null) {
            // The null check covers a fragment that is destroyed before its lazy view was ever
            // created.
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Checked before the id switch, so when the user is logged out every action only opens the
        // login screen. The original action is not resumed afterwards, so the user must tap again.
        if (!isLoggedIn()) {
            if (isAdded()) {
                startLogin();
            }
            return;
        }

        switch (v.getId()) {

            // Both the header button and the text action open the scanner. This only happens when
            // the host is TabMainActivity; otherwise the click does nothing.
            case R.id.btn_coin_trade:
            case R.id.scanTv:
                if (getActivity() != null && getActivity() instanceof TabMainActivity) {
                    ((TabMainActivity) getActivity()).openQrScanner();
                }

                break;
            case R.id.exhangetBtn:
            case R.id.quickExhangeTv:
                startActivity(new Intent(getActivity(), QuickExchangeActivity.class));
                break;

            case R.id.btn_transfer_account:
            case R.id.transferTv:
                // Opens the transfer screen with the coin preselected through the coin_name extra.
                startActivity(new Intent(getActivity(), TransferAccountActivity.class).putExtra("coin_name", "SAC"));
                break;
            case R.id.btn_receipt_money:
            case R.id.receiveTv:
                startActivity(new Intent(getActivity(), ReceiptMoneyActivity.class));
                break;
        }
    }

    private void startLogin() {
        if (isAdded()) {
            // Reuses REQUEST_CODE, so a successful login that returns data is handled in
            // onActivityResult like a wallet selection.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true), REQUEST_CODE);
        }
    }

    /**
     * Passing true marks the server button as selected and the HD button as unselected; passing
     * false swaps the two.
     */
    private void updateTabStyle(boolean server) {
        if (server) {
            serverTabBtn.setBackgroundResource(R.drawable.hd_server_btn_selected);
            serverTabBtn.setTextColor(ContextCompat.getColor(getHostContext(), R.color.server_btn_selected_text));
            hdTabBtn.setBackgroundResource(R.drawable.hd_hd_btn_unselected);
            hdTabBtn.setTextColor(ContextCompat.getColor(getHostContext(), R.color.white));
        } else {
            serverTabBtn.setBackgroundResource(R.drawable.hd_server_btn_unselected);
            serverTabBtn.setTextColor(ContextCompat.getColor(getHostContext(), R.color.white));
            hdTabBtn.setBackgroundResource(R.drawable.hd_hd_btn_selected);
            hdTabBtn.setTextColor(ContextCompat.getColor(getHostContext(), R.color.hd_btn_selected_text));
        }
    }

    public void setWalletType(String type) {
        this.walletType = type;
        // Null or empty types are stored but leave the label unchanged. A call made before
        // initViews stores the type only, and the label is not updated later.
        if (walletTypeText != null && !TextUtils.isEmpty(type)) {
            walletTypeText.setText(type);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.log(LOG_TAG3, "onActivityResult resultCode——>" + resultCode);
        if (requestCode == REQUEST_CODE && getActivity() != null) {
            // All four conditions are required. Without the adapter and its HD page there is
            // nothing to refresh, so the result is dropped.
            if (resultCode == getActivity().RESULT_OK && data != null && pagerAdapter != null && pagerAdapter.getHdWalletFragment() != null) {
                LogUtils.log(LOG_TAG3, "需要刷新数据");
                // Falls back to hd_icon_1 when no icon id was returned. The three strings may be
                // null and are passed through unchanged.
                int icon = data.getIntExtra("home_wallet_icon_id", R.mipmap.hd_icon_1);
                String name = data.getStringExtra("home_wallet_name");
                String address = data.getStringExtra("home_wallet_address");
                String type = data.getStringExtra("home_wallet_type");
                pagerAdapter.getHdWalletFragment().refreshDataView(icon, name, address, type);
            }
        }
    }

    public String getWalletType() {
        return walletType;
    }

    public HomeTabAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
