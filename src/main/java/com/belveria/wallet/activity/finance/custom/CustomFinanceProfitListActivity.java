/*
 * Lists one record's earnings for a chosen date, under a header that shows that day's total.
 * initViewModel reads the record id from the intent and then sets the recycler refreshing.
 * onRefresh and a date pick both call fetchData, which sends the date and id and replaces the rows
 * with the reply. The date is held twice: displayDate is shown in the header and on every row, and
 * queryDate is the same date without dashes, sent to the server. Load-more is switched off after
 * every reply.
 */
package com.belveria.wallet.activity.finance.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ContractProductProfitEntity;
import com.belveria.wallet.dao.ContractProductProfitListDao;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

public class CustomFinanceProfitListActivity extends BaseListActivity<ContractProductProfitEntity> {

    private TextView dateSelectTextView;
    private TextView profitTextView;
    /**
     * displayDate and queryDate both start as today, each in its own AppUtils format. A date pick
     * updates both, so they stay in step.
     */
    private String displayDate = AppUtils.getDate();
    private String queryDate = AppUtils.getDateCompact();
    /**
     * Created on the first click and reused, so the picker keeps its callback between openings.
     */
    private DatePickerDialog datePicker;
    /**
     * Read from "coin_name_subject" and appended to the total-profit line.
     */
    private String coinNameSubject;
    private String recordId;
    private static final String TAG = "ContractFinanceProfitListActivity";

    @Override
    protected void initListeners() {
        super.initListeners();
        // The toolbar starts with the empty string resource; the real title is set right after.
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.total_profit));
        addTopView();
    }

    private void addTopView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_contract_record, null);
        profitTextView = headerView.findViewById(R.id.profitTv);
        profitTextView.setVisibility(View.VISIBLE);
        dateSelectTextView = headerView.findViewById(R.id.dateTimeSelectTv);
        dateSelectTextView.setText(displayDate);
        if (getIntent() != null) {
            // "coin_name" is used only to retitle the amount column when present. Without it the
            // layout's own title stays.
            String coinName = getIntent().getStringExtra("coin_name");
            coinNameSubject = getIntent().getStringExtra("coin_name_subject");
            if (StringUtils.isNotBlank(coinName)) {
                TextView amountTite = headerView.findViewById(R.id.lastTitleTv);
                amountTite.setText(getString(R.string.amount_of_money) + "(" + coinName + ")");
            }
        }
        dateSelectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String date) {
                            super.onSuccess(date);
                            LogUtils.i(TAG, "result->" + date);
                            if (StringUtils.isNotBlank(date)) {
                                displayDate = date;
                                dateSelectTextView.setText(displayDate);
                                // Only a date containing dashes updates queryDate and reloads.
                                // Removing the dashes joins the year, month and day parts into one
                                // compact string. Any other non-blank value changes only the
                                // label.
                                if (date.contains("-")) {
                                    queryDate = date.replaceAll("-", "");
                                    fetchData(true);
                                }
                            }
                        }
                    });
                }
                // On every click the picker receives the current compact date, so it reflects the
                // last choice.
                datePicker.setSelectedDate(queryDate);
            }
        });
        // Hands the header to the base class's addTopView(View) overload.
        addTopView(headerView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // recordId must be set before any fetchData call, because the request sends it as
            // text.
            recordId = getIntent().getStringExtra("id");
        }
        recycler.setRefreshing();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_contract_product_recharge_record, parent, false);
        return new ProfitRecordViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // fetchData(true) also resets pageNumber and clears the rows, so a refresh replaces the
        // list.
        pageNumber = 1;
        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        // Only advances pageNumber. No request is sent from here, and each reply disables
        // load-more.
        pageNumber++;
    }

    private void fetchData(final boolean showDialog) {
        LogUtils.i(TAG, "fetchData");
        // Both callers pass true, so each reply replaces the rows, and pageNumber is returned to
        // 1.
        if (showDialog) {
            pageNumber = 1;
        }
        IntervalProto protop = new IntervalProto();
        IntervalProto.EarningsListRequest request = new IntervalProto.EarningsListRequest(queryDate, "" + recordId);
        protop.requestEarningsList(request, new ProtoBase.ResultCallback<ContractProductProfitListDao>() {
            @Override
            public void onSuccess(ContractProductProfitListDao dao) {
                if (dao != null && dao.result != null) {
                    if (dao.result.total != null) {
                        // With a total of 12.5 and subject X, the line reads "<total_profit>: 12.5
                        // X". A null total leaves the previous text.
                        profitTextView.setText(getString(R.string.total_profit) + ": " + dao.result.total + " " + coinNameSubject);
                    }
                    if (dao.result.list != null && dao.result.list.size() >= 0) {
                        if (showDialog) {
                            items.clear();
                        }
                        // Each row's createTime is overwritten with displayDate, so every row
                        // shows the queried date rather than a server time. Null entries are
                        // skipped.
                        for (int i = 0, size = dao.result.list.size(); i < size; i++) {
                            if (dao.result.list.get(i) != null) {
                                dao.result.list.get(i).createTime = displayDate;
                            }
                        }
                        items.addAll(dao.result.list);
                        // After the rows change, the refresh indicator stops and load-more is
                        // disabled.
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
            public void onFailure(String message, ContractProductProfitListDao dao) {
                ToastUtils.showToast(getActivity(), message);
                // The recycler updates are posted to the UI thread here, while the toast is shown
                // directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });

                if (dao != null && dao.result != null) {
                    // When the failure carries a result, its code, URL and description text go to
                    // DisplayUtil.handleErrorCode.
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * An inner class, so bind reads the activity's current items list directly.
     */
    class ProfitRecordViewHolder extends BaseViewHolder {
        TextView typeTextView;
        TextView dateTextView;
        TextView amountTextView;

        public ProfitRecordViewHolder(View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.typeTv);
            dateTextView = itemView.findViewById(R.id.dateTimeTv);
            amountTextView = itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(int position) {
            // Returns without binding when position is out of range.
            if (items == null || position >= items.size()) {
                return;
            }
            ContractProductProfitEntity entity = items.get(position);
            if (entity != null) {
                // Concatenation with "" turns each field into text before it is set on the view.
                dateTextView.setText("" + entity.createTime);
                amountTextView.setText("" + entity.amount);
                typeTextView.setText(entity.proName + "");
            }
        }

        @Override
        public void onItemClick(View v, int position) {
        }
    }
}
