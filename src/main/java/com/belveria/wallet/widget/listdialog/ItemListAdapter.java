/*
 * Supplies the rows of a list of strings, each row showing the string and a hook icon that is
 * visible only on the row matching selectedValue. Rows are recycled through a ViewHolder stored in
 * each view's tag. The adapter holds the list reference it is given, so ListDialog and the adapter
 * share the same list.
 */
package com.belveria.wallet.widget.listdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;
    private String selectedValue = "";
    private static final String TAG = "FiltrateListViewAdapter";

    public ItemListAdapter(Context context, List<String> items, String selectedValue) {
        LogUtils.log(TAG, "FiltrateListViewAdapter");
        this.items = items;
        this.selectedValue = selectedValue;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart; ListDialog's click handler
        // uses the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder in the tag. Only new rows pay for
        // inflation and the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_location_listviewdialog, null);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.apiAddressTv);
            holder.hookImageView = (ImageView) convertView.findViewById(R.id.hookIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the text because a recycled row still shows the previous item's name.
        // Blank or null items therefore become empty rows.
        if (StringUtils.isNotBlank(items.get(position))) {
            holder.nameTextView.setText(items.get(position));
        } else {
            holder.nameTextView.setText("");
        }
        // the selected value is the item followed by the API path
        if (selectedValue.equals(items.get(position) + "wallet/app/")) {
            // Both visibilities are set explicitly for the same reason: a recycled row may still
            // show the hook from another position.
            holder.hookImageView.setVisibility(View.VISIBLE);
        } else {
            holder.hookImageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * ViewHolder pattern used to cache associated views for later use
     */
    class ViewHolder {
        TextView nameTextView;
        ImageView hookImageView;
    }
}
