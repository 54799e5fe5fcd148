/*
 * Stand-in for ConvenientBanner 2.1.x's Holder (com.bigkoo.convenientbanner.holder), which the
 * registry doesn't serve. A page's view holder: initView is called from the constructor, updateUI
 * with the page's item.
 */
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
