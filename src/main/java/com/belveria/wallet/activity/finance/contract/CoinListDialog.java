/*
 * Shows a list of coins in a bottom sheet and reports the tapped row's index back to the caller.
 * The constructor copies the given coins into a private list. show() builds the sheet and its
 * adapter on first use and reuses them after that. A tap from the adapter is checked against the
 * list size before the caller's callback runs and the sheet closes.
 */
package com.belveria.wallet.activity.finance.contract;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.CallbackImp;
import com.belveria.wallet.widget.listview.ImbeddeListView;

import java.util.ArrayList;
import java.util.List;

public class CoinListDialog {
    private static final String TAG = "CoinListBottomSheetDialog";

    private Activity activity;
    /**
     * Owned copy of the caller's list, filled once in the constructor. The adapter reads this
     * list, so later changes to the caller's list do not reach the sheet.
     */
    private ArrayList<HotFinanceProEntity> coins = new ArrayList<>();
    private ImbeddeListView listView;
    private CoinListAdapter adapter;
    private CallbackImp<Integer> positionCallback;


    public CoinListDialog(Activity activity, List<HotFinanceProEntity> coins, CallbackImp<Integer> positionCallback) {
        // With a null activity or a null list nothing is stored, so activity stays null and show()
        // does nothing.
        if (activity != null && coins != null) {
            this.positionCallback = positionCallback;
            this.activity = activity;
            if (this.coins != null) {
                this.coins.clear();
                this.coins.addAll(coins);
            }
        }
    }


    private BottomSheetDialog dialog;

    public void show() {
        if (activity == null) {
            return;
        }
        // The sheet and its view are built only on the first call; later calls show the same
        // dialog again.
        if (dialog == null) {
            dialog = new BottomSheetDialog(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_coin_list, null);
            hideSearchView(view);
            setupList(activity, view);
            dialog.setContentView(view);
        }
        dialog.show();
    }

    private void setupList(Activity activity, View view) {
        listView = (ImbeddeListView) view.findViewById(R.id.contentIlv);
        adapter = new CoinListAdapter(activity, coins, new CallbackImp<Integer>() {
            @Override
            public void onSuccess(Integer position) {
                super.onSuccess(position);
                LogUtils.log(TAG, "选择的position是->" + position);
                // An index at or past the list size is dropped without calling back or closing the
                // sheet.
                if (coins != null && position < coins.size()) {
                    positionCallback.onSuccess(position);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 隐藏搜索区域
     */
    private void hideSearchView(View view) {
        view.findViewById(R.id.searchView).setVisibility(View.GONE);
    }
}
