/*
 * Shows a paged list of withdrawal records, optionally filtered by a date picked in a header view.
 * initViewModel triggers the recycler's refresh, which resets to page one and calls fetchData;
 * picking a date does the same with the new filter. fetchData sends the date, page number and page
 * size to requestMarginLog. On success it replaces or appends the shared items list and notifies
 * the adapter, and every response turns load-more off. RecordViewHolder renders one item and
 * colours its type label.
 */
package com.belveria.wallet.activity.finance.contract;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderTransferRecordEntity;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderTransferRecordListDao;
import com.belveria.wallet.proto.FinanceShopProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

/**
 * 合约理财--提现记录列表
 */
public class ContractFinanceWithdrawRecordListActivity extends BaseListActivity<FlushOrderTransferRecordEntity> {

    private static final String TAG = "ContractFinanceWithdrawRecordListActivity";
    private TextView dateTimeSelectText;
    private DatePickerDialog dateSelector;
    /**
     * Date filter as digits only; empty means no date has been picked and is sent as is.
     */
    private String selectedDate = "";

    @Override
    protected void initListeners() {
        super.initListeners();

        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.contract_finance_withdraw_record));

        initTopView();
    }

    private void initTopView() {
        // Inflated header, added above the list by addTopView.
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_flushorder_transfer_record, null);
        dateTimeSelectText = (TextView) topView.findViewById(R.id.dateTimeSelectTv);
        if (getIntent() != null) {
            // When a coin_name extra is present, the amount column title gets the coin name in
            // parentheses.
            String coinName = getIntent().getStringExtra("coin_name");
            if (StringUtils.isNotBlank(coinName)) {
                ((TextView) topView.findViewById(R.id.lastTitleTv)).setText(getString(R.string.amount_of_money) + '(' + coinName + ')');
            }
        }
        dateTimeSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created on the first tap and reused after that.
                if (dateSelector == null) {
                    dateSelector = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            LogUtils.d(TAG, "result->" + result);
                            if (StringUtils.isNotBlank(result)) {
                                dateTimeSelectText.setText(result);
                                // Only a result containing dashes changes the filter. The dashes
                                // are stripped and the list reloads from page one; a result
                                // without a dash updates the label only.
                                if (result.contains("-")) {
                                    selectedDate = result.replaceAll("-", "");
                                    fetchData(true);
                                }
                            }
                        }
                    });
                }
                // Each tap hands the current digit-only filter back to the picker.
                dateSelector.setSelectedDate(selectedDate);
            }
        });
        this.addTopView(topView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        recycler.refresh();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_flushorder_transfer_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
    }

    private void fetchData(final boolean isRefresh) {
        LogUtils.d(TAG, "fetchData");
        // A refresh always restarts at page one, including when called directly from the picker.
        if (isRefresh) {
            pageNumber = 1;
        }

        new FinanceShopProto().requestMarginLog(new FinanceShopProto.MarginLogRequest(selectedDate, pageNumber + "", pageSize + ""), new ProtoBase.ResultCallback<FlushOrderTransferRecordListDao>() {
            @Override
            public void onSuccess(FlushOrderTransferRecordListDao bean) {
                if (bean != null && bean.result != null) {
                    if (bean.result.list != null && bean.result.list.size() >= 0) {
                        // A refresh replaces the items; otherwise the new page is appended.
                        if (isRefresh) {
                            items.clear();
                        }
                        items.addAll(bean.result.list);
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                        // Load-more is switched off after every response, whether it succeeds or
                        // fails.
                        recycler.enableLoadMore(false);
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                } else {
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String message, FlushOrderTransferRecordListDao bean) {
                ToastUtils.showToast(getActivity(), message);
                // On failure, the recycler calls are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                if (bean != null && bean.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), bean.code, bean.result.url, bean.result.desctxt);
                }
            }
        });
    }

    class RecordViewHolder extends BaseViewHolder {

        TextView coinNameText;
        TextView typeText;
        TextView dateTimeText;
        TextView amountText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            coinNameText = (TextView) itemView.findViewById(R.id.coinNameTv);
            typeText = (TextView) itemView.findViewById(R.id.typeTv);
            dateTimeText = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountText = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(final int position) {
            // Positions at or past the list end are skipped.
            if (items != null && position < items.size()) {
                FlushOrderTransferRecordEntity item = items.get(position);
                if (item != null) {
                    coinNameText.setText(item.coinName + "");
                    dateTimeText.setText(item.createTime + "");
                    amountText.setText(item.amount + "");
                    typeText.setText(item.typeName + "");
                    // Type "1" is shown in blue and any other non-blank type in red; a blank type
                    // leaves the colour as it was.
                    if (StringUtils.isNotBlank(item.type)) {
                        if (item.type.equals("1")) {
                            typeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_blue));
                        } else {
                            typeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_red));
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }
}
