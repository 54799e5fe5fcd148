/*
 * Shows POSRecordProEntity records as rows of action label, amount and creation time, recycling
 * row views through a ViewHolder kept in the tag. Action labels are resolved once in the
 * constructor into a five-slot array that getView indexes by actionType.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.POSRecordProEntity;

import java.util.List;

public class PosRecordAdapter extends BaseAdapter {
    private Context context;
    private List<POSRecordProEntity> records;
    /**
     * Index 0 is an empty label and 1 to 4 are string resources; an actionType outside 0 to 4
     * throws ArrayIndexOutOfBoundsException in getView.
     */
    private String[] itemTypeLabels = new String[5];

    public PosRecordAdapter(Context context, List<POSRecordProEntity> records) {
        this.context = context;
        this.records = records;
        itemTypeLabels[0] = "";
        itemTypeLabels[1] = context.getString(R.string.balance_dep);
        itemTypeLabels[2] = context.getString(R.string.finance_dep);
        itemTypeLabels[3] = context.getString(R.string.income_dep);
        itemTypeLabels[4] = context.getString(R.string.pos_record_withdraw_success);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_pos_record, null);
            viewHolder = new ViewHolder();
            viewHolder.actionTypeView = (TextView) convertView.findViewById(R.id.tv_action_type);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        POSRecordProEntity entity = records.get(position);
        viewHolder.amountView.setText(TextUtils.isEmpty(entity.amount) ? "" : entity.amount);
        viewHolder.dateView.setText(TextUtils.isEmpty(entity.createTime) ? "" : entity.createTime);
        // For example, actionType 2 shows finance_dep and actionType 0 leaves the label blank.
        viewHolder.actionTypeView.setText(itemTypeLabels[entity.actionType]);
        return convertView;
    }

    /**
     * Holds the three TextViews looked up once per inflated row, so later binds skip findViewById.
     */
    public class ViewHolder {
        TextView actionTypeView;
        TextView amountView;
        TextView dateView;
    }
}
