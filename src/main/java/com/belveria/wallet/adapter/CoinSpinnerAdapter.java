/*
 * Supplies spinner rows for a list of WalletListInfo coins, each with the coin name and an icon
 * loaded through Glide. A null list at construction leaves the empty ArrayList in place, so
 * getCount returns 0. getView inflates a new row on every call rather than reusing convertView.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.child.WalletListInfo;
import com.belveria.wallet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转币转账币种选项
 */
public class CoinSpinnerAdapter extends BaseAdapter {

    private List<WalletListInfo> coins = new ArrayList<>();
    private Context context;

    public CoinSpinnerAdapter(Context context, List<WalletListInfo> coinList) {
        this.context = context;
        // Keeping the default empty list when null is passed lets getCount and getView run without
        // null checks.
        if (coinList != null) {
            coins = coinList;
        }
    }

    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int i) {
        return coins.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored, so each call inflates and binds a fresh row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_item_spinner, null);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.tv_coin_icon);
        TextView coinNameView = (TextView) itemView.findViewById(R.id.tv_coin_name);
        String coinName = coins.get(i).coinName;
        if (StringUtils.isNotBlank(coinName)) {
            coinNameView.setText(coinName);
        } else {
            coinNameView.setText("");
        }
        String url = coins.get(i).iconUrl;
        if (StringUtils.isNotBlank(url)) {
            Glide.with(context).load(url).into(iconView);
        } else {
            // A blank iconUrl falls back to the app's R.mipmap.logo resource, loaded through the
            // same Glide call.
            Glide.with(context).load(Integer.valueOf(R.mipmap.logo)).into(iconView);
        }
        return itemView;
    }
}
