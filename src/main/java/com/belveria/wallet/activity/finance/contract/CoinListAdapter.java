/*
 * Backs a ListView of contract finance products. The adapter keeps its own copy of the product
 * list and renders each entry's proName into an inflated row. A tap on a row is reported by
 * passing the row's position to the ValidationCallback's onSuccess. refreshData replaces the whole
 * copy and notifies the list.
 */
package com.belveria.wallet.activity.finance.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 *  合约理财--产品列表
 *
 */

public class CoinListAdapter extends BaseAdapter {

    private static final String TAG = "CoinListAdapter";
    /**
     * The adapter owns this copy, so later changes to the caller's list do not show until
     * refreshData is called. The constructor's addAll needs a non-null list.
     */
    private ArrayList<HotFinanceProEntity> items = new ArrayList<HotFinanceProEntity>();
    private Context context;
    private ValidationCallback<Integer> listener;

    public CoinListAdapter(Context context, List<HotFinanceProEntity> items, ValidationCallback<Integer> listener) {
        this.context = context;
        this.listener = listener;
        this.items.addAll(items);
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them.
     */
    public void refreshData(List<HotFinanceProEntity> items) {
        LogUtils.d(TAG, "refreshData");
        if (items == null) {
            return;
        }
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.listview_item_contract_product, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.titleTv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HotFinanceProEntity entity = items.get(position);
        if (entity != null) {
            // Appending an empty string turns a null proName into the text "null" instead of
            // passing null to setText.
            holder.titleText.setText(entity.proName + "");
        }

        if (view != null) {
            // A new listener is set on every bind, so a recycled row reports its current position
            // and not the one it was first bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps whose position is at or past the current list size are dropped without
                    // a callback.
                    if (items == null || position >= items.size()) {
                    } else {
                        listener.onSuccess(position);
                    }
                }
            });
        }
        return view;
    }

    class ViewHolder {
        TextView titleText;
    }
}
