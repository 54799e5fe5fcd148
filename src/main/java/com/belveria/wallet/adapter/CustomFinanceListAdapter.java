/*
 * Shows finance products from a list of HotFinanceProEntity as ListView rows with an icon, a name,
 * rate text and a minimum amount. Callers replace the data through updateItems or toggle the
 * stored flag through setAssetsVisible; both end with notifyDataSetChanged so the rows are rebuilt
 * by getView. A tap on a row's card sends the user to a browser screen for an http detail URL, or
 * else to CustomFinanceRechargeActivity when the product has an id.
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
import com.belveria.wallet.activity.finance.custom.CustomFinanceRechargeActivity;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

public class CustomFinanceListAdapter extends BaseAdapter {

    private static final String TAG = "CustomFinanceListAdapter";

    private Context context;
    /**
     * The caller's own list object, kept by reference. Null means zero rows.
     */
    private List<HotFinanceProEntity> items;
    private boolean assetsVisible = true;

    public CustomFinanceListAdapter(Context c, List<HotFinanceProEntity> list, boolean isVisible) {
        context = c;
        items = list;
        this.assetsVisible = isVisible;
    }

    /**
     * If the incoming list is non-null and is a different object from the current one, the current
     * list is cleared in place first, so any other code sharing that object sees it empty. Passing
     * the same list just redraws it. Passing null leaves zero rows.
     */
    public void updateItems(List<HotFinanceProEntity> list, boolean isVisible) {
        if (list != null && items != null && items != list)
            items.clear();
        items = list;
        assetsVisible = isVisible;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag, then triggers a re-bind of all visible rows.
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
        // Relies on the ListView staying below getCount; a null list yields a count of 0, so this
        // is never reached with a null list.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable across list swaps.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated only when none is offered for recycling. The ViewHolder tag carries
        // the child lookups to later binds.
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
        // With no icon URL the bundled logo is loaded as the image itself. With a URL, the logo
        // only stands in while Glide fetches the remote image.
        if (StringUtils.isNotBlank(entity.iconUrl))
            com.bumptech.glide.Glide.with(context).load(entity.iconUrl)
                    .placeholder(R.mipmap.logo_little)
                    .into(holder.icon);
        else
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.logo_little))
                    .into(holder.icon);

        // Blank fields become "", which clears text left on a recycled row.
        holder.coinName.setText(StringUtils.isNotBlank(entity.proName) ? entity.proName : "");
        holder.rate.setText(StringUtils.isNotBlank(entity.rateMsg) ? "" + entity.rateMsg : "");
        holder.leastRateNum.setText(StringUtils.isNotBlank(entity.minAmount) ? entity.minAmount : "");

        // The listener is replaced on each bind so it captures this row's entity.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check accepts both http and https. When it fails, a non-blank id opens the
                // recharge screen with the id and coin name. With neither field filled, nothing
                // happens.
                if (StringUtils.isNotBlank(entity.detailUrl) && entity.detailUrl.startsWith("http")) {
                    context.startActivity(new Intent(context, BrowserActivity.class)
                            .putExtra("url", entity.detailUrl));
                } else if (StringUtils.isNotBlank(entity.id)) {
                    context.startActivity(new Intent(context, CustomFinanceRechargeActivity.class)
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
