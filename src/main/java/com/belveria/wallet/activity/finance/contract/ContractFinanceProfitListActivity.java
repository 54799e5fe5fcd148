/*
 * Lists daily profit records of contract products for one chosen date, with a header that shows
 * the day's total and a date picker. Picking a date stores two forms: the dashed text for display
 * and a dash-free query string, then refetches with a pull refresh. Each successful response
 * replaces the rows (on refresh), stamps every record with the displayed date and switches load
 * more off. ProfitRecordHolder reads rows straight from the inherited items list.
 */
package com.belveria.wallet.activity.finance.contract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ContractProductProfitEntity;
import com.belveria.wallet.dao.ContractProductProfitListDao;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

/**
 * 类描述：合约日收益记录
 */
public class ContractFinanceProfitListActivity extends BaseListActivity<ContractProductProfitEntity> {
    private static final String TAG = "ContractFinanceProfitListActivity";
    private TextView profitText;
    private TextView dateText;
    /**
     * queryDate is the compact form sent to the server, and displayDate is the dashed form shown
     * in the header and on every row. The picker callback updates both together.
     */
    private String queryDate = AppUtils.getDateCompact();
    private String displayDate = AppUtils.getDate();
    /**
     * Created on the first date click and reused afterwards, so it keeps one callback.
     */
    private DatePickerDialog datePicker;


    @Override
    protected void initListeners() {
        super.initListeners();
        // The toolbar is set up with an empty string resource, then given the total_profit title.
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.total_profit));
        initHeader();
    }

    private void initHeader() {
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_contract_record, null);
        profitText = (TextView) topView.findViewById(R.id.profitTv);
        profitText.setVisibility(View.VISIBLE);
        dateText = (TextView) topView.findViewById(R.id.dateTimeSelectTv);
        dateText.setText(displayDate);
        // coin_name is optional. Without it, the amount column keeps its layout title.
        if (getIntent() != null) {
            String coinName = getIntent().getStringExtra("coin_name");
            if (StringUtils.isNotBlank(coinName)) {
                ((TextView) topView.findViewById(R.id.lastTitleTv)).setText(getString(R.string.amount_of_money) + "(" + coinName + ")");
            }
        }
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            LogUtils.print(TAG, "result->" + result);
                            if (StringUtils.isNotBlank(result)) {
                                displayDate = result;
                                dateText.setText(result);
                                // Only a dashed result triggers a refetch. For example,
                                // "yyyy-MM-dd" becomes the query "yyyyMMdd". A result without
                                // dashes changes the shown date but neither the query nor the
                                // rows.
                                if (result.contains("-")) {
                                    queryDate = result.replaceAll("-", "");
                                    fetchData(true);
                                }
                            }
                        }
                    });
                }
                // The picker is always handed the current compact query date, so it reflects the
                // last choice.
                datePicker.setSelectedDate(queryDate);
            }
        });
        setRootBackground(R.drawable.hd_wallet_list_bg);
        addTopView(topView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Puts the list into its refreshing state as soon as it is set up. onRefresh is what calls
        // fetchData.
        recycler.setRefreshing();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_contract_product_recharge_record, parent, false);
        return new ProfitRecordHolder(view);
    }

    @Override
    public void onRefresh() {
        // The request takes only queryDate, so resetting pageNumber affects only the base list
        // state, not what is fetched.
        pageNumber = 1;
        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
    }

    private void fetchData(final boolean isPullRefresh) {
        LogUtils.print(TAG, "fetchData");
        if (isPullRefresh) {
            pageNumber = 1;
        }
        EuscCloudProto proto = new EuscCloudProto();
        proto.fetchProductProfits(new EuscCloudProto.EarningsRequest(queryDate), new ProtoBase.ResultCallback<ContractProductProfitListDao>() {
            @Override
            public void onSuccess(ContractProductProfitListDao result) {
                if (result != null && result.result != null) {
                    if (result.result.total != null) {
                        // Shown as the profit_of_today label, then the total followed by " USD". A
                        // null total leaves the previous text.
                        profitText.setText(getString(R.string.profit_of_today) + ": " + result.result.total + " USD");
                    }
                    if (result.result.list != null && result.result.list.size() >= 0) {
                        if (isPullRefresh) {
                            // Clearing only on pull refresh makes a date change replace the rows
                            // instead of adding to them.
                            items.clear();
                        }
                        final int size = result.result.list.size();
                        int i;
                        // Every non-null record gets createTime set to the displayed date, so each
                        // row shows the selected day rather than a server time.
                        for (i = 0; i < size; i++) {
                            if (result.result.list.get(i) != null) {
                                result.result.list.get(i).createTime = displayDate;
                            }
                        }
                        items.addAll(result.result.list);
                        adapter.notifyDataSetChanged();
                        // 关闭加载更多
                        recycler.onRefreshCompleted();
                        // All records for a date come in one response, so load more is switched
                        // off after every reply.
                        recycler.enableLoadMore(false);
                    } else {
                        // Reached when the list field is null. The user is asked to try again and
                        // the refresh indicator is stopped.
                        ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                }
            }

            @Override
            public void onFailure(final String msg, final ContractProductProfitListDao result) {
                ToastUtils.showToast(getActivity(), msg);
                // Stopping the refresh is posted to the UI thread before the error code is handed
                // to DisplayUtil with the server's code, url and desctxt.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    /**
     * An inner class so bind can read the activity's items list directly.
     */
    class ProfitRecordHolder extends BaseViewHolder {
        TextView typeText, amountText, dateText;

        public ProfitRecordHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.typeTv);
            dateText = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountText = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(int position) {
            // Guards against a position beyond items, for example while a refresh has just cleared
            // the list.
            if (items != null && position < items.size()) {
                ContractProductProfitEntity entity = items.get(position);
                if (entity != null) {
                    // Concatenating with "" makes each value a String, so a null field shows as
                    // the text "null".
                    dateText.setText(entity.createTime + "");
                    amountText.setText(entity.amount + "");
                    typeText.setText(entity.proName + "");
                }
            }
        }

        @Override
        public void bindExtra(View targetView, int position) {

        }

    }
}
