/*
 * Base for ListView adapters over a list supplied by the caller: count, item and id come from the
 * list's size, its elements and the row position, and subclasses only build the row views.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    /**
     * The caller's list itself, so changes made to it show after notifyDataSetChanged.
     */
    public List<T> items;

    public BaseListAdapter(List<T> formDataItems, Context context) {
        this.items = formDataItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0 ;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public abstract View getView(int position, View view, ViewGroup parent);

}
