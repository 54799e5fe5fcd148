package com.belveria.wallet.widget.pullrecycler.layoutmanager;

import android.support.v7.widget.RecyclerView;

/**
 * What PullToRefreshRecycler needs from a layout manager: the manager to give the list, and the
 * last visible position, which tells when the end of the list is reached.
 */
public interface PullLayoutManager {

    RecyclerView.LayoutManager getLayoutManager();

    int findLastVisibleItemPosition();
}
