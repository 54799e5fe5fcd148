/*
 * Lists recharge or withdraw records for contract products, filtered by a date chosen from a
 * picker in a header view. The intent's "type" extra sets both the record type sent with each
 * request and the toolbar title, defaulting to TYPE_ZERO. Each refresh calls fetchProductRecharges
 * with selectedDate, recordType, pageNumber and pageSize, replaces items with the returned list
 * and turns load-more off. A new dashed date from the picker triggers the same refresh.
 */
package com.belveria.wallet.activity.finance.contract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ContractProductRechargeEntity;
import com.belveria.wallet.dao.ContractProductRechargeListDao;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

public class ContractFinanceChargeRecordListActivity extends BaseListActivity<ContractProductRechargeEntity> {
    private static final String TAG ="ContractFinanceChargeRecordListActivity" ;

    /**
     * Read from the "id" extra; fetchData logs it with each request.
     */
    private String id;

    /**
     * Dash-free date sent with every request; empty until the picker returns a value containing a
     * dash.
     */
    private String selectedDate = "";
    /**
     * Created on the first tap of dateSelectTv and reused on later taps.
     */
    private DatePickerDialog datePicker;
    private TextView dateSelectTv;
    /**
     * Record type sent in the request; TYPE_ZERO selects the ingold title, and any other value
     * selects the withdraw title.
     */
    private String recordType = EuscCloudProto.OperRecdRequest.TYPE_ZERO;

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.contract_finance_ingold_record));

        initTopView();
    }

    private void initTopView() {
        // Inflated with no parent, then passed to addTopView as the list's header.
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_contract_record, null);
        dateSelectTv = (TextView) topView.findViewById(R.id.dateTimeSelectTv);

        if (getIntent() != null) {
            String coinNameText = getIntent().getStringExtra("coin_name");
            // The amount column title gets the coin name in brackets only when coin_name is
            // present.
            if (StringUtils.isNotBlank(coinNameText)) {
                ((TextView) topView.findViewById(R.id.lastTitleTv)).setText(getString(R.string.amount_of_money) + "(" + coinNameText + ")");
            }
        }

        dateSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            LogUtils.logWithTag(TAG, "result->" + result);
                            if (StringUtils.isNotBlank(result)) {
                                dateSelectTv.setText(result);
                                // A result without a dash only changes the label; one with dashes
                                // is stored with them removed, so a yyyy-MM-dd value becomes
                                // yyyyMMdd, and a refresh from page 1 follows.
                                if (result.contains("-")) {
                                    selectedDate = result.replaceAll("-", "");
                                    fetchData(true);
                                }
                            }
                        }
                    });
                }

                // Passes the current filter on every tap, which is empty before any date has been
                // chosen.
                datePicker.setSelectedDate(selectedDate);
            }
        });

        addTopView(topView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (null != getIntent()) {
            id = getIntent().getStringExtra("id");
            recordType = getIntent().getStringExtra("type");
            // A missing or blank type falls back to TYPE_ZERO, so recordType is never null at the
            // equals check below.
            recordType = StringUtils.isNotBlank(recordType) ? recordType : EuscCloudProto.OperRecdRequest.TYPE_ZERO;

            if (recordType.equals(EuscCloudProto.OperRecdRequest.TYPE_ZERO)) {
                setToolbarTitle(getString(R.string.contract_finance_ingold_record));
            } else {
                setToolbarTitle(getString(R.string.contract_finance_withdraw_record));
            }

            // Starts the first load whenever an intent is present, even without an id.
            recycler.startRefresh();
        }
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflateView = LayoutInflater.from(this).inflate(R.layout.item_contract_product_recharge_record, parent, false);
        return new RecordViewHolder(inflateView);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        // Only advances pageNumber and sends no request; every fetchData call in this class is a
        // refresh, which resets it to 1.
        pageNumber++;
    }

    /**
     * Sends selectedDate, an empty second field, recordType and the paging values as strings; when
     * data or result is null, the success path updates nothing.
     */
    private void fetchData(final boolean isRefresh) {
        LogUtils.logWithTag(TAG, "fetchData->" + isRefresh + " " + id);
        if (isRefresh) {
            pageNumber = 1;
        }

        new EuscCloudProto().fetchProductRecharges(new EuscCloudProto.OperRecdRequest(selectedDate, "", recordType, "" + pageNumber, "" + pageSize), new ProtoBase.ResultCallback<ContractProductRechargeListDao>() {
            @Override
            public void onSuccess(ContractProductRechargeListDao data) {
                if (data != null && data.result != null) {
                    // The size check always holds for a non-null list, so the toast branch runs
                    // only when list is null.
                    if (data.result.list != null && data.result.list.size() >= 0) {
                        if (isRefresh) {
                            items.clear();
                        }
                        items.addAll(data.result.list);

                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                        // Load-more is turned off after every successful load, so the list holds
                        // one response at a time.
                        recycler.setLoadMoreEnabled(false);
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                        recycler.onRefreshCompleted();
                        recycler.setLoadMoreEnabled(false);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ContractProductRechargeListDao data) {
                ToastUtils.showToast(getActivity(), msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.setLoadMoreEnabled(false);
                    }
                });

                if (null != data && null != data.result) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }


    class RecordViewHolder extends BaseViewHolder {

        TextView typeTv;
        TextView dateTimeTv;
        TextView amountTv;

        public RecordViewHolder(View itemView) {
            super(itemView);

            typeTv = (TextView) itemView.findViewById(R.id.typeTv);
            dateTimeTv = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountTv = (TextView) itemView.findViewById(R.id.amountTv);

        }

        @Override
        public void onItemBound(View itemView, int adapterPosition) {

        }

        @Override
        public void bindData(int adapterPosition) {
            // Returns without touching the views for a position past the end of items or a null
            // entry.
            if (items == null || adapterPosition >= items.size()) {
                return;
            }
            ContractProductRechargeEntity data = items.get(adapterPosition);

            if (data == null) {
                return;
            }

            // Concatenating with "" shows a null field as the text "null".
            dateTimeTv.setText("" + data.createTime);
            amountTv.setText("" + data.amount);
            typeTv.setText("" + data.name);

        }
    }
}
