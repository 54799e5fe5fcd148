/*
 * Supplies the rows of a coin picker, one row per CoinBalance in the list given to the
 * constructor. Each row shows the coin name, or a "please select" text when the name is blank.
 * When an icon value is present, Glide loads it into the image with the text aligned left;
 * otherwise the image is hidden and the text centred.
 */
package com.belveria.wallet.fragment.transfer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择币种的Spinner的选项，显示图标+币种名称
 */

public class CoinBalanceAdapter extends BaseAdapter {

    private List<CoinBalance> coinBalances = new ArrayList<>();
    private Context context;

    public CoinBalanceAdapter(Context context, List<CoinBalance> coinBalances) {
        this.context = context;
        // Replaces the default empty list with the caller's list by reference, so the caller's
        // later changes are what getCount and getView see; a null list makes getCount throw.
        this.coinBalances = coinBalances;
    }

    @Override
    public int getCount() {
        return coinBalances.size();
    }

    @Override
    public Object getItem(int position) {
        return coinBalances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the visibility and gravity set below never carry
        // over from an earlier row.
        View v = LayoutInflater.from(context).inflate(R.layout.listview_item_spinner, null);
        ImageView ivCoin = (ImageView) v.findViewById(R.id.tv_coin_icon);
        TextView tvCoinName = (TextView) v.findViewById(R.id.tv_coin_name);
        CoinBalance coinBalance = coinBalances.get(position);
        // A blank coin name shows the placeholder string, which lets a "nothing selected" entry
        // sit in the same list.
        if (StringUtils.isNotBlank(coinBalance.coin)) {
            tvCoinName.setText(coinBalance.coin);
        } else {
            tvCoinName.setText(context.getString(R.string.please_select_coin));
        }
        // Icon present: the image is shown and the text sits left beside it. Icon blank: the image
        // is GONE and the text is centred across the row.
        if (StringUtils.isNotBlank(coinBalance.icon)) {
            ivCoin.setVisibility(View.VISIBLE);
            Glide.with(context).load(coinBalance.icon).into(ivCoin);
            tvCoinName.setGravity(Gravity.LEFT);
        } else {
            ivCoin.setVisibility(View.GONE);
            tvCoinName.setGravity(Gravity.CENTER);
        }
        return v;
    }
}
