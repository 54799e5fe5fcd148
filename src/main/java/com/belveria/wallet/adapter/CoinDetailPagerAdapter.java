/*
 * Supplies the two pages of a coin's detail screen, trade records and profit records, with titles
 * from string resources. Each fragment is created once and kept in a field, and getItem sets its
 * arguments from the coinBalance and position given to the constructor. refreshTrades and
 * filterProfit act on the kept fragments only once those exist. The FragmentManager-only
 * constructor leaves titles empty, so that adapter reports no pages.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.coin.CoinProfitListFragment;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.fragment.coindetail.CoinDetailFragment;

public class CoinDetailPagerAdapter
        extends FragmentStatePagerAdapter {
    public static final String TAG = "RedPacketHistoryAdapter";

    private Context context;

    private CoinDetailFragment tradeFragment;
    private CoinProfitListFragment profitFragment;

    /**
     * The number of titles sets the number of pages reported by getCount.
     */
    private String[] titles = {};

    // 参数
    private CoinBalance coinBalance;
    private int position;

    public CoinDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public CoinDetailPagerAdapter(Context context,
                                  FragmentManager fm,
                                  CoinBalance coinBalance,
                                  int position) {
        super(fm);
        this.context = context;

        this.coinBalance = coinBalance;
        this.position = position;

        titles = new String[]{
                context.getString(R.string.trade_record),
                context.getString(R.string.profit_record)
        };
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The kept fragment is reused, and its arguments are set again on every call.
                if (tradeFragment == null)
                    tradeFragment = new CoinDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("coinBalance", coinBalance);
                bundle.putInt("position", this.position);
                tradeFragment.setArguments(bundle);
                return tradeFragment;

            case 1:
                if (profitFragment == null) {
                    profitFragment = new CoinProfitListFragment();
                }
                if (this.coinBalance != null) {
                    Bundle bundle1 = new Bundle();
                    // Concatenating with "" turns each field into text, so a null coin name
                    // arrives as "null".
                    bundle1.putString("coin_id", "" + this.coinBalance.coinId);
                    bundle1.putString("coin_name", "" + this.coinBalance.coin);
                    profitFragment.setArguments(bundle1);
                }
                return profitFragment;
        }
        // Any position other than 0 or 1 gives no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the titles falls back to the superclass title.
        if (titles != null && position < titles.length) {
            return titles[position];
        }

        return super.getPageTitle(position);
    }

    public void refreshTrades() {
        // Does nothing until the trade page has been created through getItem.
        if (tradeFragment != null) {
            tradeFragment.showCoinSelector();
        }
    }

    /**
     * 将币种传给收益列表页
     */
    public void filterProfit(String coinId, String coinName) {
        // Does nothing until the profit page has been created through getItem.
        if (profitFragment != null) {
            profitFragment.setCoin(coinId, coinName);
        }
    }
}
