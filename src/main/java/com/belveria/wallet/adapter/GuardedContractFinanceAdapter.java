/*
 * Renders finance products from a HotFinanceProEntity list as ListView rows with an icon, a name,
 * rate text and a minimum amount, using the same row layout and update flow as the other finance
 * list adapters. Taps on a row's card go through onItemClick. onItemClick first requires the
 * hosting context to be a BaseFragmentActivity whose checkLogin returns true. Only then does it
 * open either a browser screen on the detail URL or ContractFinanceRechargeActivity with the
 * product id.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

public class GuardedContractFinanceAdapter extends BaseAdapter {

    private static final String TAG = "ContractFinanceListAdapter";

    private Context context;
    /**
     * Kept by reference from the caller; null is treated as an empty list by getCount.
     */
    private List<HotFinanceProEntity> items;
    private boolean assetsVisible = true;

    public GuardedContractFinanceAdapter(Context c, List<HotFinanceProEntity> list, boolean isVisible) {
        context = c;
        items = list;
        this.assetsVisible = isVisible;
    }

    /**
     * Replaces the list and flag and redraws. A non-null argument empties a different, non-null
     * previous list in place before the swap. A null argument leaves the adapter showing no rows.
     */
    public void updateItems(List<HotFinanceProEntity> list, boolean isVisible) {
        if (list != null && items != null && items != list)
            items.clear();
        items = list;
        assetsVisible = isVisible;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and notifies the list so every visible row is bound again.
     */
    public void setAssetsVisible(boolean visible) {
        LogUtils.d(TAG, "setAssetsVisibleAndNotify——>" + visible);
        this.assetsVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // No range check. The ListView only requests positions below getCount, which is 0 when the
        // list is null.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is used as the id, so ids change when the list is swapped.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflation happens only when there is no recycled view. Otherwise the ViewHolder
            // stored in the tag is reused.
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_finance_pro, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iconIv);
            holder.coinName = (TextView) view.findViewById(R.id.coinNameTv);
            holder.rate = (TextView) view.findViewById(R.id.rateTv);
            holder.leastRateNum = (TextView) view.findViewById(R.id.leastRateNumTv);
            holder.card = (CardView) view.findViewById(R.id.parentCv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final HotFinanceProEntity entity = (HotFinanceProEntity) getItem(position);
        if (entity == null) return null;
        // A blank URL loads the bundled logo directly. A URL shows that logo as placeholder until
        // Glide has the remote image.
        if (StringUtils.isNotBlank(entity.iconUrl))
            com.bumptech.glide.Glide.with(context).load(entity.iconUrl)
                    .placeholder(R.mipmap.logo_little)
                    .into(holder.icon);
        else
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.logo_little))
                    .into(holder.icon);

        // Blank values are written as "" so a reused row shows no stale text.
        holder.coinName.setText(StringUtils.isNotBlank(entity.proName) ? entity.proName : "");
        holder.rate.setText(StringUtils.isNotBlank(entity.rateMsg) ? "" + entity.rateMsg : "");
        holder.leastRateNum.setText(StringUtils.isNotBlank(entity.minAmount) ? entity.minAmount : "");

        // A new lambda is bound on every getView call, so the click uses the entity for this
        // position rather than one from an earlier bind of the recycled view.
        holder.card.setOnClickListener(v -> onItemClick(entity, v));

        return view;
    }

    /**
     * Any other context type, or a false result from checkLogin, ends the tap with no navigation.
     * Example: an adapter built with an application context never navigates.
     */
    private void onItemClick(HotFinanceProEntity entity, View v) {
        if (!(context instanceof BaseFragmentActivity) || !((BaseFragmentActivity) context).checkLogin()) {
            return;
        }

        // http also matches https. A URL that doesn't qualify falls through to the recharge screen
        // when the id is non-blank. The coin name is passed with + "", so a null becomes "null".
        if (StringUtils.isNotBlank(entity.detailUrl) && entity.detailUrl.startsWith("http")) {
            context.startActivity(new Intent(context, BrowserActivity.class)
                    .putExtra("url", entity.detailUrl));
            LogUtils.i("eusc", "eusc 进入详情1-->" + entity.detailUrl);
        } else if (StringUtils.isNotBlank(entity.id)) {
            context.startActivity(new Intent(context, ContractFinanceRechargeActivity.class)
                    .putExtra("id", entity.id)
                    .putExtra("coin_name", entity.coinName + ""));
            LogUtils.i("eusc", "eusc 进入详情2");
        }
    }

    public class ViewHolder {
        ImageView icon;
        TextView coinName;
        TextView rate;
        TextView leastRateNum;
        CardView card;
    }
}
