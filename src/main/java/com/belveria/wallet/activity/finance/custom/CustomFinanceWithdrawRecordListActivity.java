/*
 * Shows a paged list of margin-log records fetched through FinanceShopProto.requestMarginLog,
 * filtered by a date the user picks in a header above the list. The list machinery comes from
 * BaseListActivity. initListeners sets up the toolbar and header. The header's date picker stores
 * the picked date without dashes in dateText and reloads. Both pull-to-refresh and the picker call
 * fetchData, which sends dateText, pageNumber and pageSize and writes the returned entries into
 * the inherited items list. RecordViewHolder draws one entry per row and colours its type label by
 * the entry's type code.
 */
package com.belveria.wallet.activity.finance.custom;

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

public class CustomFinanceWithdrawRecordListActivity extends BaseListActivity<FlushOrderTransferRecordEntity> {

    private static final String TAG = "ContractFinanceWithdrawRecordListActivity";
    private TextView dateTimeSelectView;
    private DatePickerDialog datePicker;
    /**
     * Date filter sent with every request. It stays empty until a date containing a dash is
     * picked, and is then stored with every dash removed, so a picked value shaped like yyyy-MM-dd
     * is sent as yyyyMMdd.
     */
    private String dateText = "";

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.contract_finance_withdraw_record));
        // The header has to be built here, after the base listeners exist, because it is handed to
        // the base list through addTopView.
        initHeaderView();
    }

    //日期选择
    private void initHeaderView() {
        // Inflated with no parent because the view is not attached here; addTopView places it
        // above the list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_flushorder_transfer_record, null);
        dateTimeSelectView = headerView.findViewById(R.id.dateTimeSelectTv);

        // The coin_name extra is optional. When it is missing or blank, the amount column keeps
        // the title from its layout instead of getting the coin suffix.
        if (getIntent() != null) {
            String coinName = getIntent().getStringExtra("coin_name");
            if (StringUtils.isNotBlank(coinName)) {
                ((TextView) headerView.findViewById(R.id.lastTitleTv)).setText(getString(R.string.amount_of_money) + "(" + coinName + ")");
            }
        }
        dateTimeSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is created on the first tap only and then reused, so one callback
                // instance serves every later selection.
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            LogUtils.d(TAG, "result->" + s);
                            // Blank results are ignored. Any other result is shown as typed, but
                            // only a value that contains a dash updates dateText and reloads, so a
                            // dash-free value changes the label without changing the filter.
                            if (StringUtils.isNotBlank(s)) {
                                dateTimeSelectView.setText(s);
                                if (s.contains("-")) {
                                    dateText = s.replaceAll("-", "");
                                    // Passing true resets to page 1 and replaces the current rows
                                    // rather than appending to them.
                                    fetchData(true);
                                }
                            }
                        }
                    });
                }
                // Each tap pre-selects the current filter, which is either empty or the dash-free
                // form, not the text on the label.
                datePicker.setSelectedDate(dateText);
            }
        });
        addTopView(headerView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Puts the list into its refreshing state once the view model is ready, as the starting
        // point for the first load.
        recycler.setRefreshing();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_flushorder_transfer_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // Page reset to 1 here as well as inside fetchData(true). Both refresh paths therefore
        // start from the first page.
        pageNumber = 1;

        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        // Advances the shared page counter that the next fetchData request sends as a string.
        pageNumber++;
    }

    /**
     * With refresh set to true, fetchData resets pageNumber to 1 and clears items before adding
     * the response. With false, the response is appended to the rows already shown. Every outcome,
     * whether success, empty response or failure, ends the refresh indicator and turns load-more
     * off.
     */
    private void fetchData(final boolean refresh) {
        LogUtils.d(TAG, "fetchData");
        if (refresh) {
            pageNumber = 1;
        }
        new FinanceShopProto().requestMarginLog(new FinanceShopProto.MarginLogRequest(dateText, "" + pageNumber, "" + pageSize)
                , new ProtoBase.ResultCallback<FlushOrderTransferRecordListDao>() {
                    @Override
                    public void onSuccess(FlushOrderTransferRecordListDao result) {
                        // A null body, a null result or a null list shows the retry toast and
                        // leaves items untouched.
                        if (result != null && result.result != null) {
                            if (result.result.list != null && result.result.list.size() >= 0) {
                                if (refresh) {
                                    // Rows are cleared only on refresh, so a non-refresh call adds
                                    // its page after the existing rows.
                                    items.clear();
                                }
                                items.addAll(result.result.list);
                                // A full data-set change is signalled because the list may have
                                // been both cleared and extended in one step.
                                adapter.notifyDataSetChanged();
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                            recycler.onRefreshCompleted();
                            recycler.enableLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg, FlushOrderTransferRecordListDao failure) {
                        ToastUtils.showToast(getActivity(), msg);
                        // Only the recycler calls are posted to the UI thread on this path; the
                        // toast is shown directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        });
                        // When the failure carries a result, its code, url and desctxt are handed
                        // to DisplayUtil.handleErrorCode in addition to the toast.
                        if (failure != null && failure.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), failure.code,
                                    failure.result.url, failure.result.desctxt);
                        }
                    }
                });
    }

    class RecordViewHolder extends BaseViewHolder {

        TextView coinNameView;
        TextView typeView;
        TextView dateTimeView;
        TextView amountView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            coinNameView = (TextView) itemView.findViewById(R.id.coinNameTv);
            typeView = (TextView) itemView.findViewById(R.id.typeTv);
            dateTimeView = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountView = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(int position) {
            // Guards against positions past the current size of items, for example while the list
            // is being replaced.
            if (items != null && position < items.size()) {

                FlushOrderTransferRecordEntity item = items.get(position);
                if (item != null) {
                    // String concatenation turns a null field into the text "null" instead of
                    // throwing.
                    coinNameView.setText("" + item.coinName);
                    dateTimeView.setText("" + item.createTime);
                    amountView.setText("" + item.amount);
                    typeView.setText("" + item.typeName);

                    // Type "1" gets the blue colour and any other non-blank type gets red. A null
                    // or blank type leaves the label's current colour as it is.
                    if (StringUtils.isNotBlank(item.type)) {
                        if (item.type.equals("1")) {
                            typeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_blue));
                        } else {
                            typeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_red));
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
