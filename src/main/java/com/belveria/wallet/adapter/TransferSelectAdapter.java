/*
 * Shows a list of string values as selectable buttons, each labelled with the value followed by a
 * shared suffix. It keeps a single selected position. A tap moves the selection, reports the value
 * to the ValidationCallback and re-binds every row so only the selected button gets the checked
 * background.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.rey.material.widget.Button;

import java.util.List;

public class TransferSelectAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private String suffix;
    private ValidationCallback<String> listener;

    /**
     * Starts at 0, so the first row is shown as selected before any tap. It is not reset when the
     * list changes.
     */
    private int selectedIndex = 0;

    public TransferSelectAdapter(Context c, List<String> list, String suffix, ValidationCallback<String> listener) {
        context = c;
        items = list;
        this.suffix = suffix;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_flushorder_transfer_select, null);
            holder = new ViewHolder();
            holder.button = (Button) view.findViewById(R.id.selectBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry keeps its slot in the grid but hides its button. It returns before any text
        // or listener is set.
        if (items.get(position) == null) {
            holder.button.setVisibility(View.INVISIBLE);
            return view;
        }
        holder.button.setVisibility(View.VISIBLE);

        // Every bind recomputes the background from selectedIndex. This is why
        // notifyDataSetChanged after a tap is enough to move the highlight.
        if (position == selectedIndex) {
            holder.button.setBackgroundResource(R.drawable.shape_btn_check);
        } else {
            holder.button.setBackgroundResource(R.drawable.shape_btn_uncheck_gray_dark);
        }

        // Example: entry "10" with suffix "x" shows "10 x".
        holder.button.setText("" + items.get(position) + " " + suffix);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 0 selected, tapping row 2 sets the index to 2 and passes its
                // value to onSuccess. The re-bind then draws row 2 checked and row 0 unchecked.
                selectedIndex = position;
                if (listener != null && items != null && position < items.size()) {
                    listener.onSuccess(items.get(position));
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    class ViewHolder {
        Button button;
    }
}
