/*
 * Binds a list of UserAddressSetInfo entries to rows of listview_item_search, showing each entry's
 * comment text and passing a tapped entry to itemCallback.onSuccess. Rows are recycled through a
 * ViewHolder kept in the view's tag. setData swaps the list and calls notifyDataSetChanged so the
 * list redraws. A null list counts as zero rows.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private Context context;
    private List<UserAddressSetInfo> addresses;
    private ValidationCallback<UserAddressSetInfo> itemCallback;

    public AddressAdapter(Context context, List<UserAddressSetInfo> addresses, ValidationCallback<UserAddressSetInfo> addressValidationCallback) {
        this.context = context;
        this.addresses = addresses;
        this.itemCallback = addressValidationCallback;
    }

    public void setData(List<UserAddressSetInfo> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reporting 0 for a null list keeps the ListView from calling getView on it.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final UserAddressSetInfo address = addresses.get(position);
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout params are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_search, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry still gets a row view but skips binding and click wiring.
        if (address == null) {
            // A recycled row may still carry the listener bound for an earlier position, so
            // clearing it stops a tap from reporting that earlier entry.
            convertView.setOnClickListener(null);
            return convertView;
        }
        viewHolder.nameView.setText(address.comment);
        // Each bind installs a new listener that captures this position's address, replacing the
        // one left on a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallback.onSuccess(address);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
