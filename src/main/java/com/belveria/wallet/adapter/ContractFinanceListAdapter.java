/*
 * Binds a list of HotFinanceProEntity products to finance rows in a ListView, each showing an
 * icon, a name, rate text and a minimum amount. updateItems and setAssetsVisible change the state
 * the adapter reads, then call notifyDataSetChanged so the list calls getCount and getView again.
 * Tapping a row's card opens either a browser screen on the product's detail URL or
 * ContractFinanceRechargeActivity with the product id. Which one opens depends on which of the two
 * fields is filled.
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

import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

public class ContractFinanceListAdapter extends BaseAdapter {

    private static final String TAG = "ContractFinanceListAdapter";

    /**
     * Used to inflate rows, to load icons through Glide and to start the detail activities.
     */
    private Context context;
    /**
     * Held by reference, so it is the caller's list object. A null list is allowed and shows as
     * zero rows through getCount.
     */
    private List<HotFinanceProEntity> items;
    private boolean assetsVisible = true;

    public ContractFinanceListAdapter(Context c, List<HotFinanceProEntity> list, boolean isVisible) {
        context = c;
        items = list;
        this.assetsVisible = isVisible;
    }

    /**
     * Swaps in a new list and visibility flag, then redraws. If the new list is non-null, a
     * different old list is emptied in place first, so any other holder of it sees it empty. A
     * null list gives zero rows.
     */
    public void updateItems(List<HotFinanceProEntity> list, boolean isVisible) {
        if (list != null && items != null && items != list)
            items.clear();
        items = list;
        assetsVisible = isVisible;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and asks the ListView to re-bind every visible row.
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
        // There is no bounds or null check here. The ListView only asks for positions below
        // getCount, which is 0 for a null list, so that case never reaches this call.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift whenever updateItems swaps the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated only when the ListView has none to recycle. The holder tagged onto
        // the view saves the findViewById lookups on later binds.
        if (view == null) {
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
        // A blank icon URL loads the bundled logo directly. Otherwise the same logo is the
        // placeholder until the remote image arrives. Either load replaces an image left over from
        // a recycled row.
        if (StringUtils.isNotBlank(entity.iconUrl))
            com.bumptech.glide.Glide.with(context).load(entity.iconUrl)
                    .placeholder(R.mipmap.logo_little)
                    .into(holder.icon);
        else
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.logo_little))
                    .into(holder.icon);

        // Each text falls back to "", so a recycled row never keeps the previous product's text.
        holder.coinName.setText(StringUtils.isNotBlank(entity.proName) ? entity.proName : "");
        holder.rate.setText(StringUtils.isNotBlank(entity.rateMsg) ? "" + entity.rateMsg : "");
        holder.leastRateNum.setText(StringUtils.isNotBlank(entity.minAmount) ? entity.minAmount : "");

        // A new listener is set on every bind, so a tap acts on this position's entity and not on
        // one bound earlier to the same recycled view.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startsWith("http") also accepts https URLs. If the URL doesn't qualify but the
                // id is non-blank, the recharge screen opens. With neither, the tap does nothing.
                // coinName + "" turns a null name into the string "null".
                if (StringUtils.isNotBlank(entity.detailUrl) && entity.detailUrl.startsWith("http")) {
                    context.startActivity(new Intent(context, BrowserActivity.class)
                            .putExtra("url", entity.detailUrl));
                } else if (StringUtils.isNotBlank(entity.id)) {
                    context.startActivity(new Intent(context, ContractFinanceRechargeActivity.class)
                            .putExtra("id", entity.id)
                            .putExtra("coin_name", entity.coinName + ""));
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        ImageView icon;
        TextView coinName;
        TextView rate;
        TextView leastRateNum;
        CardView card;
    }
}
