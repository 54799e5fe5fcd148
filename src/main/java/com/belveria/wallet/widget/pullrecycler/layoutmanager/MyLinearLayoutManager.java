/*
 * Adapts LinearLayoutManager to PullLayoutManager: the manager returns itself for RecyclerView,
 * and its inherited findLastVisibleItemPosition answers PullToRefreshRecycler's end-of-list check.
 */
package com.belveria.wallet.widget.pullrecycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical list layout for PullToRefreshRecycler; findLastVisibleItemPosition comes from
 * LinearLayoutManager.
 */
public class MyLinearLayoutManager extends LinearLayoutManager implements PullLayoutManager {

    public MyLinearLayoutManager(Context context) {
        // Vertical and not reversed, the defaults of this constructor.
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }
}
