/*
 * Shows a bottom-sheet coin picker built on CoinListAdapter. The dialog and its views are built
 * once, lazily, on the first show() or showWithCoins(). That build wires the optional search box,
 * the empty view and the embedded list. Search text filters coins by case-insensitive substring
 * and pads the results with blank rows. A tap maps the chosen coin name back to its index in
 * coins, reports it through callback, and dismisses the sheet.
 */
package com.belveria.wallet.activity.coin;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.listview.ImbeddeListView;

import java.util.ArrayList;
import java.util.List;

public class CoinListBottomSheetDialog {
    private final static String TAG = "CoinListBottomSheetDialog";

    private List<SimpleCoinInfo> coins = new ArrayList<>();

    private BottomSheetDialog dialog;
    private View emptyView;

    private ImbeddeListView listView;
    private boolean showAmount = true;

    private ValidationCallback<Integer> callback;

    private CoinListAdapter adapter;

    private Activity activity;

    public CoinListBottomSheetDialog(Activity activity, List<SimpleCoinInfo> coins, boolean showAmount, ValidationCallback<Integer> callback) {
        // With a null activity or list nothing is stored, so show() and showWithCoins() later
        // return without doing anything.
        if (activity == null || coins == null) {
            return;
        }
        this.callback = callback;
        this.activity = activity;
        this.showAmount = showAmount;
        // The field is always initialised, so this copies the caller's entries into a list owned
        // by the dialog.
        if (this.coins != null) {
            this.coins.clear();
            this.coins.addAll(coins);
        }
    }


    public void show() {
        if (activity == null) {
            return;
        }
        // The dialog is built only once and then reused, so the later calls just show it again
        // with the same search and list setup.
        if (dialog == null) {
            // show() applies the BottomSheetDialog style, whereas showWithCoins() builds the
            // dialog with the default theme.
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
            View parent = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_coin_list, null);
            emptyView = parent.findViewById(R.id.emptyView);
            setupSearch(parent);
            setupList(activity, parent);
            dialog.setContentView(parent);
        }
        dialog.show();
    }


    public void showWithCoins (List<SimpleCoinInfo> coins, boolean isSearchable) {
        if (activity == null || coins == null) {
            return;
        }
        // Unlike the constructor, this keeps the caller's list itself rather than a copy.
        // isSearchable only takes effect if this call is the one that builds the dialog.
        this.coins = coins;
        if (dialog == null) {
            dialog = new BottomSheetDialog(activity);
            View parent = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_coin_list, null);
            emptyView = parent.findViewById(R.id.emptyView);

            if (isSearchable) {
                setupSearch(parent);
            } else {
                parent.findViewById(R.id.searchView).setVisibility(View.GONE);
            }
            setupList(activity, parent);
            dialog.setContentView(parent);
        }
        // On a reused dialog this pushes the new coins into the existing adapter.
        if (adapter != null) {
            adapter.refreshData(this.coins);
        }
        dialog.show();
    }


    private void setupList (Activity activity, View parent) {
        listView = (ImbeddeListView) parent.findViewById(R.id.contentIlv);

        adapter = new CoinListAdapter(activity, coins, showAmount, new ValidationCallback<String>() {
            @Override
            public void onSuccess (String data) {
                super.onSuccess(data);
                if (data ==  null || CoinListBottomSheetDialog.this.coins== null) {
                    return;
                }
                int len  = CoinListBottomSheetDialog.this.coins.size();
                // Each index whose coin equals the chosen name is reported, so a duplicated name
                // calls callback more than once. The sheet is dismissed even when nothing matched.
                for (int i = 0; i < len; i++) {
                    if (CoinListBottomSheetDialog.this.coins.get(i) != null && data.equals(CoinListBottomSheetDialog.this.coins.get(i).coin)) {
                        callback.onSuccess(i);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The embedded list gets its height recalculated after the adapter is attached.
        listView.updateHeight();
        listView.refreshView();
    }


    private void setupSearch (View parent) {
        View searchView = parent.findViewById(R.id.searchView);
        final EditText contentEt = (EditText) searchView.findViewById(R.id.contentEt);
        final ImageView clearView = (ImageView) searchView.findViewById(R.id.rightIv);

        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                String msg = s.toString();
                // Only one leading space is removed: "  btc" becomes " btc", which then matches
                // nothing that lacks a space.
                if (msg.startsWith(" ")) {
                    msg = msg.substring(1, msg.length());
                }
                // The clear icon follows the raw text, so a single typed space still shows it.
                if (s.toString().length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
                if (msg == null) {
                    return;
                }
                filter(msg);
            }


            @Override
            public void afterTextChanged (Editable s) {

            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (contentEt != null) {
                    // Clearing the text fires onTextChanged with an empty string, and filter then
                    // restores the full list.
                    contentEt.setText("");
                }
            }
        });
    }


    private void filter (String text) {
        LogUtils.log(TAG, "" + text);
        if (text == null || coins == null || adapter == null) {
            return;
        }
        int len = coins.size();
        List<SimpleCoinInfo> filteredList = new ArrayList<>();
        // Empty search text shows every coin with no padding.
        if (text.length() == 0) {
            filteredList.addAll(coins);
        } else {
            for (int i = 0; i < len; i++) {
                if (coins.get(i) == null) {
                    continue;
                }
                // Matching is a case-insensitive substring test on the coin name; null entries and
                // blank names never match.
                if (StringUtils.isNotBlank(coins.get(i).coin) && coins.get(i).coin.toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(coins.get(i));
                }
            }
            // With no matches the list is hidden in favour of the empty view, and the adapter
            // keeps its previous rows.
            if (filteredList.size() == 0 && emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                return;
            }
            // pad with blank entries so the list keeps its full height
            int difference = len - filteredList.size();
            // Example: 10 coins with 3 matches adds 7 blank entries, giving 10 rows, of which the
            // adapter hides the 7 blank ones.
            for (int i = 0; i < difference; i++) {
                filteredList.add(new SimpleCoinInfo("", "", ""));
            }
        }
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        adapter.refreshData(filteredList);
    }
}
