/*
 * Adapts a list of SimpleCoinInfo entries for a ListView. Each row shows the coin icon through
 * Glide, the coin name and, if enabled, the amount. The adapter keeps its own list, filled by the
 * constructor and replaced by refreshData. Tapping a row passes that row's coin string to
 * selectListener. A row whose coin name is blank stays invisible but keeps its space, which is
 * what the padding entries from the bottom-sheet filter rely on.
 */
package com.belveria.wallet.activity.coin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinListAdapter extends BaseAdapter{
    private final static String TAG = "CoinListAdapter";
    private Context context;
    /**
     * Owned by the adapter: entries are copied into this list, so structural changes to the
     * caller's list are not shown until refreshData is called.
     */
    private List<SimpleCoinInfo> coins = new ArrayList<>();
    private ValidationCallback<String> selectListener;
    private boolean showAmount = true;


    public CoinListAdapter (Context context,
                            List<SimpleCoinInfo> coins,
                            boolean showAmount,
                            ValidationCallback<String> selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        this.showAmount = showAmount;
        // The constructor needs a non-null list, because ArrayList.addAll throws on null.
        this.coins.addAll(coins);
    }


    public void refreshData (List<SimpleCoinInfo> coins) {
        LogUtils.log(TAG, "refreshData");
        // A null list leaves the current rows and the display unchanged.
        if (coins == null) {
            return;
        }
        if (this.coins != null) {
            this.coins.clear();
            this.coins.addAll(coins);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount () {
        return coins == null ? 0 : coins.size();
    }


    @Override
    public Object getItem (int position) {
        return coins.get(position);
    }


    @Override
    public long getItemId (int position) {
        // Row ids are simply positions, so they change whenever refreshData reorders the data.
        return position;
    }


    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        CoinListViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Views are inflated only for new rows; recycled rows reuse the holder stored in the
        // view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_coin_balance_simple, null);
            holder = new CoinListViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.coinIconIv);
            holder.nameView = (TextView) convertView.findViewById(R.id.coinNameTv);
            holder.balanceView = (TextView) convertView.findViewById(R.id.balanceTv);
            holder.dividerView = convertView.findViewById(R.id.dividerView);
            convertView.setTag(holder);
        } else {
            holder = (CoinListViewHolder) convertView.getTag();
        }
        SimpleCoinInfo item = coins.get(position);
        if (item != null) {
            // With an icon URL, the image loads over a placeholder. Without one, the logo is
            // loaded but hidden, so the row keeps its icon space.
            if (item.icon != null) {
                com.bumptech.glide.Glide.with(context)
                        .load(item.icon)
                        .placeholder(R.mipmap.logo_little)
                        .crossFade()
                        .into(holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .load(R.mipmap.logo_little)
                        .crossFade()
                        .into(holder.icon);
                holder.icon.setVisibility(View.INVISIBLE);
            }
            // A blank coin name hides the whole row while it keeps its height, and removes the
            // divider. Padding entries ("", "", "") end up here.
            if (StringUtils.isNotBlank(item.coin)) {
                convertView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.coin);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.INVISIBLE);
                holder.nameView.setText("");
                holder.dividerView.setVisibility(View.GONE);
            }
            // The amount is shown only when amounts are enabled and the entry has one; otherwise
            // it is hidden but still takes up space.
            if (showAmount) {
                if (coins.get(position).amount != null) {
                    holder.balanceView.setVisibility(View.VISIBLE);
                    holder.balanceView.setText(item.amount);
                } else {
                    holder.balanceView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.balanceView.setVisibility(View.INVISIBLE);
            }
        }
        if (convertView == null) {
            return convertView;
        }
        // The listener is set again on every bind because recycled views carry a listener with an
        // old position. The bounds check guards against the list having shrunk through refreshData
        // after binding. For a padding row the value passed is "".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (CoinListAdapter.this.coins == null || position >= CoinListAdapter.this.coins.size()) {
                    return;
                }
                selectListener.onSuccess(CoinListAdapter.this.coins.get(position).coin);
            }
        });

        return convertView;
    }


    class CoinListViewHolder {
        ImageView icon;
        TextView nameView;
        TextView balanceView;
        View dividerView;
    }
}
