/*
 * Lists featured finance products from a HotFinanceProEntity list in a ListView. It uses a second
 * row layout whose LinearLayout body takes the taps. There is no update method: the list given to
 * the constructor is what getCount and getView read. A tap goes through onItemClick. It navigates
 * only when the host is a BaseFragmentActivity and checkLogin returns true. Then it opens a
 * browser screen on the detail URL or ContractFinanceRechargeActivity with the product id.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

public class HotFinanceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to the list show up after the ListView is
     * notified. Null counts as zero rows.
     */
    private List<HotFinanceProEntity> items;

    public HotFinanceListAdapter(Context c, List<HotFinanceProEntity> list) {
        context = c;
        items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // No bounds check; the ListView only asks below getCount, which is 0 for a null list.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as its id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // This row layout differs from the other finance lists: taps are taken by the
            // LinearLayout body rather than a CardView.
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_finance_pro2, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iconIv);
            holder.coinName = (TextView) view.findViewById(R.id.coinNameTv);
            holder.rate = (TextView) view.findViewById(R.id.rateTv);
            holder.leastRateNum = (TextView) view.findViewById(R.id.leastRateNumTv);
            holder.body = (LinearLayout) view.findViewById(R.id.ll_eusc_list_body);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final HotFinanceProEntity entity = (HotFinanceProEntity) getItem(position);
        if (entity == null) return null;
        // A blank icon URL loads the bundled logo outright. With a URL, the logo is the
        // placeholder while Glide loads the remote image.
        if (StringUtils.isNotBlank(entity.iconUrl))
            com.bumptech.glide.Glide.with(context).load(entity.iconUrl)
                    .placeholder(R.mipmap.logo_little)
                    .into(holder.icon);
        else
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.logo_little))
                    .into(holder.icon);

        // Blank fields are set to "" so recycled rows lose the previous product's text.
        holder.coinName.setText(StringUtils.isNotBlank(entity.proName) ? entity.proName : "");
        holder.rate.setText(StringUtils.isNotBlank(entity.rateMsg) ? "" + entity.rateMsg : "");
        holder.leastRateNum.setText(StringUtils.isNotBlank(entity.minAmount) ? entity.minAmount : "");

        // Bound anew on each getView, so the lambda captures this position's entity.
        holder.body.setOnClickListener(v -> onItemClick(entity, v));

        return view;
    }

    private void onItemClick(HotFinanceProEntity entity, View v) {
        Log.e("ttttt", "------------------------------898");
        // Any other host type, or checkLogin returning false, leaves the tap with no navigation.
        if (!(context instanceof BaseFragmentActivity) || !((BaseFragmentActivity) context).checkLogin()) {
            return;
        }

        // Matches both http and https URLs. Otherwise a non-blank id opens the recharge screen,
        // passing coinName + "", which turns a null into "null". With neither field filled, the
        // tap does nothing.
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
        LinearLayout body;
    }
}
