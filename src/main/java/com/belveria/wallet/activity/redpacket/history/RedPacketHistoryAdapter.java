/*
 * Two-page pager adapter for red-packet history, with received packets at position 0 and sent
 * packets at position 1. Each page's list fragment is created on first request and then cached in
 * a field. The page count comes from the titles array, so the constructor that takes a Context
 * gives two titled pages.
 */
package com.belveria.wallet.activity.redpacket.history;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.redpacket.RedPacketHistoryReceiveListFragment;
import com.belveria.wallet.activity.redpacket.RedPacketHistorySendListFragment;

/**
 * ================================================
 * <p>
 * 红包记录的Adapter
 * <p>
 */
public class RedPacketHistoryAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "RedPacketHistoryAdapter";
    private RedPacketHistorySendListFragment sendFragment;
    private RedPacketHistoryReceiveListFragment receiveFragment;
    /**
     * Starts empty, so an adapter built with the FragmentManager-only constructor reports zero
     * pages.
     */
    private String[] titles = new String[]{};
    private Context context;
    public RedPacketHistoryAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public RedPacketHistoryAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The title order must match the positions in getItem: receive first, then send.
        titles = new String[]{context.getString(R.string.receive_redpacket), context.getString(R.string.send_redpaket)};
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The fragment is created once and reused on later calls for the same position.
                if (receiveFragment == null) {
                    receiveFragment = new RedPacketHistoryReceiveListFragment();
                }

                return receiveFragment;

            case 1:
                if (sendFragment == null) {
                    sendFragment = new RedPacketHistorySendListFragment();
                }

                return sendFragment;

        }
        // Any position other than 0 or 1 yields no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the titles array fall back to the superclass title.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }
}
