/*
 * Lists the deposit or withdrawal records for one id from the intent, filtered by an optional date
 * picked in the header. initViewModel reads the id and record type, sets the matching title and
 * starts the refresh. onRefresh and a picked date both call loadData(true), which sends date, id,
 * type, page and page size and then replaces the rows. Load-more is never turned on in this class,
 * so each refresh shows a single page.
 */
package com.belveria.wallet.activity.finance.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ContractProductRechargeEntity;
import com.belveria.wallet.dao.ContractProductRechargeListDao;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.CallbackImp;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

/**
 * 定制理财(合约理财)充值记录
 *
 */
public class CustomFinanceChargeRecordListActivity extends BaseListActivity<ContractProductRechargeEntity> {
    private TextView dateSelectView;
    private static final String TAG = "ContractFinanceChargeRecordListActivity";
    private DatePickerDialog dateDialog;
    /**
     * Compact date sent to the server; it stays empty until a date is picked.
     */
    private String date = "";
    /**
     * Record type sent with each request. TYPE_ZERO selects the deposit title and any other value
     * selects the withdrawal title.
     */
    private String type = IntervalProto.OperRecordsRequest.TYPE_ZERO;
    private String id;

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.contract_finance_ingold_record));
        initTopView();
    }

    /**
     * 添加筛选控件
     */
    private void initTopView() {
        // The header is built once and handed to addTopView; it holds the date selector and the
        // amount column title.
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_contract_record, null);
        dateSelectView = (TextView) topView.findViewById(R.id.dateTimeSelectTv);
        // 增加币种信息
        if (getIntent() != null) {
            String coinName = getIntent().getStringExtra("coin_name");
            // With a coin name present, the amount column title shows it in parentheses after the
            // amount label.
            if (StringUtils.isNotBlank(coinName)) {
                TextView amountTv = (TextView) topView.findViewById(R.id.lastTitleTv);
                amountTv.setText(getString(R.string.amount_of_money) + "(" + coinName + ")");
            }
        }
        dateSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created on the first tap and then reused, so its callback stays
                // bound to this activity's fields.
                if (dateDialog == null) {
                    dateDialog = new DatePickerDialog(getActivity(), new CallbackImp<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            LogUtils.log(TAG, "result->" + result);
                            if (StringUtils.isNotBlank(result)) {
                                dateSelectView.setText(result);
                                // 去掉日期中的"-"再传给服务器
                                if (result.contains("-")) {
                                    date = result.replaceAll("-", "");
                                    loadData(true);
                                }
                            }
                        }
                    });
                }
                // Each tap passes the stored compact date to the picker; it is empty before the
                // first pick.
                dateDialog.setSelectedDate(date);
            }
        });
        addTopView(topView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // 获取传递过来的id
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            // A missing or blank type falls back to TYPE_ZERO, so the equals check below never
            // meets null.
            type = StringUtils.isNotBlank(type) ? type : IntervalProto.OperRecordsRequest.TYPE_ZERO;
            if (type.equals(IntervalProto.OperRecordsRequest.TYPE_ZERO)) {
                setToolbarTitle(getString(R.string.contract_finance_ingold_record));
            } else {
                setToolbarTitle(getString(R.string.contract_finance_withdraw_record));
            }
            // The refresh starts whenever an intent is present, even when id is null.
            recycler.setRefreshing();
        }
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_contract_product_recharge_record, parent, false);
        return new ChargeRecordViewHolder(view);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Only the counter moves and no request follows; the next loadData(true) resets it to 1.
        pageNumber += 1;
    }

    private void loadData(final boolean refresh) {
        LogUtils.log(TAG, "fetchData->" + refresh + " " + id);
        if (refresh) {
            pageNumber = 1;
        }
        // Every value is sent as a string. Because of the concatenation, a null id is sent as the
        // text null.
        new IntervalProto().requestOperRecords(new IntervalProto.OperRecordsRequest(date, id + "", type, pageNumber + "", pageSize + ""), new ProtoBase.ResultCallback<ContractProductRechargeListDao>() {
            @Override
            public void onSuccess(ContractProductRechargeListDao result) {
                // A missing response or result only stops the indicator and leaves load-more as it
                // was.
                if (result == null || result.result == null) {
                    recycler.onRefreshCompleted();
                    return;
                }
                if (result.result.list != null && result.result.list.size() >= 0) {
                    // A refresh replaces the rows; a load that is not a refresh appends to them.
                    if (refresh) {
                        items.clear();
                    }
                    items.addAll(result.result.list);
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // Load-more is turned off after every page, so new rows come in only through a
                    // refresh or a newly picked date.
                    recycler.enableLoadMore(false);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String msg, ContractProductRechargeListDao res) {
                ToastUtils.showToast(getActivity(), msg);
                // Indicator updates go through runOnUiThread, while the toast and the error
                // handling run directly in the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                if (res != null && res.result != null)
                    DisplayUtil.handleErrorCode(getActivity(), res.code, res.result.url, res.result.desctxt);
            }
        });
    }

    class ChargeRecordViewHolder extends BaseViewHolder {

        TextView typeView;
        TextView dateTimeView;
        TextView amountView;

        public ChargeRecordViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.typeTv);
            dateTimeView = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountView = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(int position) {
            // A missing list or a position past the end of items is skipped.
            if (items == null || (position >= items.size())) {
                return;
            }
            ContractProductRechargeEntity data = items.get(position);
            if (data != null) {
                dateTimeView.setText(data.createTime + "");
                amountView.setText(data.amount + "");
                typeView.setText(data.name + "");
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }
}
