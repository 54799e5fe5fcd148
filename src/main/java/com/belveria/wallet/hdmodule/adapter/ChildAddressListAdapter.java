/*
 * Shows a list of BTC child addresses, marks the one the user picked, and puts a dot on addresses
 * not yet used. It also saves the picked address for each wallet. The constructor reads the saved
 * choice from SpUtil under walletName + "_btc_selected_address". getView shows the check icon on
 * the row whose address equals that choice. Tapping a row saves the tapped address under the same
 * key, updates selectedAddress and redraws every row. setAddresses swaps in a new backing list and
 * redraws.
 */
package com.belveria.wallet.hdmodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.entity.BtcChildAddressEntity;
import com.belveria.wallet.utils.SpUtil;

import java.util.List;

/**
 * 地址
 *
 */

public class ChildAddressListAdapter extends BaseAdapter {
    private static final String TAG = "ChildAddressListAdapter";
    private List<BtcChildAddressEntity> addresses;
    private Context context;
    private String walletName;
    //选择的哪一个子地址
    private String selectedAddress;

    public ChildAddressListAdapter(Context context, List<BtcChildAddressEntity> addresses, String walletName) {
        this.context = context;
        this.addresses = addresses;
        this.walletName = walletName;
        if (context != null) {
            // This read is skipped when context is null, which leaves selectedAddress null so no
            // row shows the check icon. For wallet "w1" the key is "w1_btc_selected_address", and
            // the wallet name is passed again as the third argument.
            selectedAddress = SpUtil.getString2(context, walletName + "_btc_selected_address", walletName);
        }
    }

    public void setAddresses(List<BtcChildAddressEntity> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is assumed non-null here and in getItem and getView, so the constructor and
        // setAddresses must be given a list.
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The holder is built with a freshly inflated row and stored as its tag, then read back
        // from the tag when the list passes in a recycled view.
        final ChildAddressViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hd_listview_item_child_address, null);
            holder = new ChildAddressViewHolder();

            holder.addressText = (TextView) view.findViewById(R.id.addressTv);
            holder.selectIcon = (ImageView) view.findViewById(R.id.selectIv);
            holder.dotView  =view.findViewById(R.id.dotView);

            view.setTag(holder);
        } else {
            holder = (ChildAddressViewHolder) view.getTag();
        }

        BtcChildAddressEntity entity = addresses.get(position);
        // A null entry returns the row as it is, so a recycled view keeps the address and icons it
        // last showed.
        if (entity == null) {
            return view;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows share
        // one layout.
        if (!TextUtils.isEmpty(selectedAddress) && selectedAddress.equals(entity.getAddress())) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // The dot is shown only for addresses whose isUsed() is false.
        if(addresses.get(position).isUsed()){
            holder.dotView.setVisibility(View.INVISIBLE);
        }else {
            holder.dotView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(entity.getAddress())) {
            holder.addressText.setText(entity.getAddress());
        } else {
            holder.addressText.setText("");
        }

        // The listener reads the list through position when tapped, so it sees whatever list
        // setAddresses has put in place since the row was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SpUtil.saveString(context, walletName + "_btc_selected_address", addresses.get(position).getAddress());
                selectedAddress = addresses.get(position).getAddress();
                // Redrawing all rows hides the old check icon and shows it on the newly picked
                // address.
                notifyDataSetChanged();

            }
        });

        return view;
    }

    public class ChildAddressViewHolder {
        TextView addressText;
        View dotView;
        ImageView selectIcon;
    }
}
