/*
 * Paged list of the user's profit records with a type filter. initListeners builds the filter
 * options from the profit_name string array, and the right toolbar button opens a
 * TradeHistoryPopupWindow over them. Picking a different type resets to page 1 and reloads.
 * loadProfitHistory sends the selected type's array index, the page number and the page size to
 * queryPrizeList, then updates the inherited items list, adapter and recycler from the response.
 * onRefresh and onLoadMore only move pageNumber before calling it, and the view holder shows four
 * text fields of each record.
 */
package com.belveria.wallet.activity.zupu;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ProfitHistoryDao;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.e.TradeHistoryPopupWindow;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfitHistoryActivity extends BaseListActivity<ProfitHistoryDao.ProfitHistoryBean> {

    /**
     * Filter options shown in the popup, one per profit_name entry, with the same text used as
     * both name and English name.
     */
    private List<TradeTypeListDao.TradeTypeInfo> tradeTypes = new ArrayList<>();
    private TradeHistoryPopupWindow filterPopup;
    private String[] profitNames;
    /**
     * Position of selectedType in profitNames; index 0 means no type filter and is sent as an
     * empty prizeType.
     */
    private int selectedTypeIndex = 0;
    private String selectedType = "All";

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.income_history)); //设置标题
        profitNames = getResources().getStringArray(R.array.profit_name);
        tradeTypes.clear();
        for (int i = 0; i < profitNames.length; i++) {
            TradeTypeListDao.TradeTypeInfo info = new TradeTypeListDao.TradeTypeInfo();
            info.transferTypeName = profitNames[i];
            info.transferTypeEname = profitNames[i];
            tradeTypes.add(info);
        }
        // The first array entry is the initial selection and the initial right button label, so
        // the array must not be empty.
        selectedType = profitNames[0];
        addTopView();
        initFilterDropdown();
    }

    // 添加顶部视图
    private void addTopView() {
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_profit_record, null);
        addTopView(topView);
    }

    private void initFilterDropdown() {
        setRightButton(selectedType, R.color.color_font_78,
                R.mipmap.hd_icon_drop_down, new ValidationCallback() {  // rightbatton 响应.onCancel方法

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // A new popup is built on each tap, with the current selection passed in.
                        filterPopup = new TradeHistoryPopupWindow(context, rightText,
                                tradeTypes, selectedType, new ValidationCallback<TradeHistoryPopupWindow>() {
                            @Override
                            public void onError(TradeHistoryPopupWindow window, String func) {
                                super.onError(window, func);
                                window.dismiss();
                                if (StringUtils.isNotBlank(func)) {
                                    //判断是否需要刷新
                                    if (!func.equals(selectedType)) {
                                        pageNumber = 1;
                                        selectedType = func;
                                        // The index is found by name, so duplicate names in the
                                        // array resolve to the first match.
                                        for (int i = 0; i < profitNames.length; i++) {
                                            if (selectedType.equals(profitNames[i])) {
                                                selectedTypeIndex = i;
                                                break;
                                            }
                                        }
                                        setRightText(selectedType, null);
                                        filterPopup.setCurrentType(selectedType);
                                        loadProfitHistory();
                                    }
                                }
                            }
                        });
                        filterPopup.show();
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (filterPopup != null) {
            // 两种状态下右侧按钮样式相同
            if (filterPopup.isShowing()) {
                setRightButton(null, R.color.color_font_78, R.mipmap.hd_icon_drop_down, null);
            } else {
                setRightButton(null, R.color.color_font_78, R.mipmap.hd_icon_drop_down, null);
            }
        }
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // Starts from an empty list before the recycler is reset.
        items = new ArrayList<>();
        recycler.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadProfitHistory() {
        WalletProto proto = new WalletProto();
        HashMap<String, String> params = new HashMap<>();
        // The array position doubles as the server's type code: selecting the third entry sends
        // "2".
        params.put("prizeType", selectedTypeIndex == 0 ? "" : String.valueOf(selectedTypeIndex));
        params.put("pageNum", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));
        proto.queryPrizeList(params, new ProtoBase.ResultCallback<ProfitHistoryDao>() {

            @Override
            public void onSuccess(ProfitHistoryDao info) {
                if (info != null && info.result != null && info.code == 200) {
                    if (info.result.list != null) {
                        // Page 1 replaces the list. A later page that comes back empty rolls
                        // pageNumber back, so the next load-more asks for the same page again.
                        if (pageNumber == 1) {
                            items.clear();
                        } else {
                            if (info.result.list == null || info.result.list.size() == 0) {
                                pageNumber--;
                            }
                        }
                        if (info.result.list != null) {
                            items.addAll(info.result.list);
                        }
                        adapter.notifyDataSetChanged();
                        recycler.finishLoading();
                        // hasMore turns off on an empty page or a short total. With pageSize 10
                        // and pageNumber 2, 17 items gives 17 < 20, so loading stops.
                        if (info.result.list.size() == 0 || items.size() < pageSize * pageNumber) {
                            recycler.setHasMore(false);
                        } else {
                            recycler.setHasMore(true);
                        }
                    } else {
                        // A null list, like a non-200 reply below, shows the retry hint and stops
                        // further loading.
                        ToastUtils.showToast(ProfitHistoryActivity.this, getString(R.string.obtain_again));
                        recycler.finishLoading();
                        recycler.setHasMore(false);
                    }
                } else {
                    ToastUtils.showToast(ProfitHistoryActivity.this, getString(R.string.obtain_again));
                    recycler.finishLoading();
                    recycler.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String errorInfo, ProfitHistoryDao info) {
                ToastUtils.showToast(ProfitHistoryActivity.this, errorInfo);
                // The error text is toasted first, then the recycler is stopped on the UI thread
                // with load-more turned off.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.finishLoading();
                        recycler.setHasMore(false);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadProfitHistory();
    }

    @Override
    public void onLoadMore() {
        // pageNumber is advanced before the request and is only rolled back by loadProfitHistory
        // when that page comes back empty.
        pageNumber++;
        loadProfitHistory();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.listview_item_profit_history, parent, false);
        return new ProfitHistoryViewHolder(rootView);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Returning null supplies no item decoration.
        return null;
    }

    class ProfitHistoryViewHolder extends BaseViewHolder {

        TextView amountView;
        TextView fromView;
        TextView timeView;
        TextView typeView;

        public ProfitHistoryViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.tv_count);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            fromView = (TextView) itemView.findViewById(R.id.tv_from);
        }

        @Override
        public void bindData(int position) {
            ProfitHistoryDao.ProfitHistoryBean item = items.get(position);
            // Null or empty fields are shown as empty text.
            amountView.setText(TextUtils.isEmpty(item.amount) ? "" : item.amount);
            typeView.setText(TextUtils.isEmpty(item.ptypeName) ? "" : item.ptypeName);
            fromView.setText(TextUtils.isEmpty(item.fromPhone) ? "" : item.fromPhone);
            timeView.setText(TextUtils.isEmpty(item.createTime) ? "" : item.createTime);
        }

        @Override
        public void bindView(View view, int position) {

        }
    }

}
