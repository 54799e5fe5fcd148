/*
 * Supplies the main screen's four tabs to an IndicatorViewPager: each tab view gets a title with
 * an icon above it, and each page gets a fragment created on first request. While building tab
 * views it keeps two references, the mine tab's badge view and the container passed with tab 1,
 * which setDotVisible and setTabContainerVisible act on later. Both methods return without effect
 * until the matching tab view has been built.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.fragment.FinanceFragment;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.fragment.MineFragment;
import com.belveria.wallet.fragment.finance.ContractFinanceFragment2;

/**
 * Supplies four tabs. Titles, icons and the TAB_ constants share positions, so their order and
 * lengths must stay in step.
 */
public class MainTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
    public static final int TAB_HOME = 0;
    public static final int TAB_FINANCE = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_EXTRA = 3;
    /**
     * Filled in the constructor; getCount returns its length, so the pager shows as many pages as
     * there are titles, here 4.
     */
    private String[] tabTitles = null;
    private int[] tabIcons = {R.drawable.maintab_1_selector,
            R.drawable.maintab_finance_selector,
            R.drawable.maintab_4_selector,
            R.drawable.maintab_finance_selector};
    private LayoutInflater inflater;
    private HomeTabFragment homeFragment;
    private MineFragment mineFragment;
    private FinanceFragment financeFragment;
    private ContractFinanceFragment2 contentFragment;
    private TextView dotView;
    private View tabContainer;
    /**
     * True while the home tab shows the server wallet page, false on the HD wallet page.
     */
    private boolean fragmentFlag = true;

    public MainTabAdapter(FragmentManager fm, Context c) {
        super(fm);
        initTitles(c);
        inflater = LayoutInflater.from(c);
    }

    private void initTitles(Context c) {
        // Titles by position: 0 home_page, 1 game, 2 mine_page, 3 Financing.
        tabTitles = new String[]{
                c.getString(R.string.home_page),
                c.getString(R.string.game),

                c.getString(R.string.mine_page),
                c.getString(R.string.Financing)};
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_main, container, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tabTv);
        tv.setText(tabTitles[position]);
        // Puts the position's selector drawable above the text, so the icon follows the tab's
        // selected state.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
        // The padding argument is in raw pixels, not dp.
        tv.setCompoundDrawablePadding(10);
        // Only the mine tab's layout supplies the badge view that setDotVisible toggles.
        if (position == TAB_MINE) {
            dotView = (TextView) convertView.findViewById(R.id.dotTv);
        }
        // Holds the ViewGroup passed in with tab 1's view; hiding it through
        // setTabContainerVisible hides that whole ViewGroup, not just one tab.
        if (position==1){
            tabContainer=container;
        }
        return convertView;
    }

    /**
     * Only the badge's visibility changes; the count is not written to it. For example, 3 shows
     * the badge, while 0 or a negative value hides it.
     */
    public void setDotVisible(int count) {
        if (dotView == null) {
            return;
        }
        if (count > 0) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.GONE);
        }
    }

    /**
     * Each fragment is created on first request and the same instance is returned afterwards.
     * Positions other than 0 to 3 get null.
     */
    @Override
    public Fragment getFragmentForPage(int position) {
        if (position == TAB_HOME) {
            if (homeFragment == null) {
                homeFragment = new HomeTabFragment();
            }
            return homeFragment;
        } else if (position == TAB_FINANCE) {
            if (financeFragment == null) {
                financeFragment = new FinanceFragment();
            }
            return financeFragment;
        } else if (position == TAB_MINE) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
            }
            return mineFragment;
        } else if (position == TAB_EXTRA) {
            if (contentFragment == null) {
                contentFragment = new ContractFinanceFragment2();
            }
            return contentFragment;
        }
        return null;
    }

    /**
     * The fragment of a tab, created on first request like in getFragmentForPage(int).
     */
    public Fragment getFragment(int position) {
        return getFragmentForPage(position);
    }

    public void setFragmentFlag(boolean flag) {
        fragmentFlag = flag;
    }

    /**
     * Has no effect until getViewForTab has run for position 1 and stored the container.
     */
    public void setTabContainerVisible(boolean visible) {
        if (tabContainer == null) {
            return;
        }
        if (visible) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }
}
