/*
 * Lists transfer records from FinanceShopProto.requestMarginLog, filtered by a date picked in a
 * header row. initListeners sets the toolbar and builds that header. Its date picker stores the
 * chosen date with dashes removed and reloads the list. initViewModel starts the first refresh.
 * fetchRecords sends dateFilter, pageNumber and pageSize, then clears items on refresh, appends
 * the returned list and turns load-more off after every response. RecordViewHolder draws items by
 * position and colors the type by its code.
 */
package com.belveria.wallet.activity.finance.flushorder;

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

public class FlushOrderTransferRecordListActivity extends BaseListActivity<FlushOrderTransferRecordEntity> {

    private static final String TAG4 = "FlushOrderTransferRecordListActivity";

    //搜索过滤条件
    private String dateFilter = "";

    private TextView dateTimeSelectText;
    /**
     * Created on the first tap and then reused. Each tap passes it the current dateFilter through
     * setSelectedDate.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.flush_order_transfer_record));
        initHeaderView();
    }

    private void initHeaderView() {
        //筛选
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_flushorder_transfer_record, null);
        //日期选择
        dateTimeSelectText = (TextView) topView.findViewById(R.id.dateTimeSelectTv);
        if (getIntent() != null) {
            String coinName = getIntent().getStringExtra("coin_name");
            //设置title
            if (StringUtils.isNotBlank(coinName)) {
                TextView lastTitleTv = (TextView) topView.findViewById(R.id.lastTitleTv);
                lastTitleTv.setText(getString(R.string.amount_of_money) + "(" + coinName + ")");
            }
        }
        dateTimeSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            LogUtils.d(TAG4, "result->" + data);
                            //无效数据跳过
                            if (StringUtils.isNotBlank(data)) {
                                dateTimeSelectText.setText(data);
                                if (data.contains("-")) {
                                    dateFilter = data.replaceAll("-", "");
                                    // A true argument resets pageNumber to 1 and makes the
                                    // callback clear items, so a new date replaces the list.
                                    fetchRecords(true);
                                }
                            }
                        }
                    });
                }
                datePickerDialog.setSelectedDate(dateFilter);
            }
        });
        addTopView(topView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Starts the first load as soon as the view model is set up.
        recycler.setRefreshing();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(FlushOrderTransferRecordListActivity.this).inflate(R.layout.item_flushorder_transfer_record, parent, false);
        return new RecordViewHolder(v);
    }

    @Override
    public void onRefresh() {
        // pageNumber is set to 1 here and again inside fetchRecords(true).
        pageNumber = 1;
        fetchRecords(true);
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
    }

    private void fetchRecords(final boolean handleRefresh) {
        LogUtils.d(TAG4, "fetchData");
        // A refresh always restarts at page 1 before the request is built.
        if (handleRefresh)
            pageNumber = 1;
        FinanceShopProto proto = new FinanceShopProto();
        proto.requestMarginLog(new FinanceShopProto.MarginLogRequest(dateFilter, pageNumber + "", pageSize + ""),
                new ProtoBase.ResultCallback<FlushOrderTransferRecordListDao>() {
                    @Override
                    public void onSuccess(FlushOrderTransferRecordListDao data) {
                        if (data != null && data.result != null) {
                            // Only refresh requests clear items. Other responses append to the
                            // current entries.
                            if (data.result.list != null && data.result.list.size() >= 0) {
                                //清空旧数据
                                if (handleRefresh)
                                    items.clear();
                                //加载数据
                                items.addAll(data.result.list);
                                //刷新列表
                                adapter.notifyDataSetChanged();
                                //结束加载动画
                                recycler.onRefreshCompleted();
                                //不开启加载更多
                                recycler.enableLoadMore(false);
                            } else {
                                //结束加载动画
                                ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        } else {
                            // A response without a result shows the retry message and ends the
                            // refresh state.
                            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                            recycler.onRefreshCompleted();
                            recycler.enableLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg, FlushOrderTransferRecordListDao data) {
                        ToastUtils.showToast(getActivity(), msg);
                        // The toast is shown directly, while ending the refresh state and turning
                        // off load-more are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        });
                        // The server code, url and desctxt go to DisplayUtil.handleErrorCode only
                        // when the failure response carries a result.
                        if (data != null && data.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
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
        public void onItemClick(View view, int adapterPosition) {

        }

        @Override
        public void bindViewHolder(int pos) {
            FlushOrderTransferRecordEntity entity = null;
            // An out-of-range position returns early, so the row keeps its previous contents.
            if (items != null && pos < items.size()) {
                entity = items.get(pos);
            }
            if (entity == null) return;
            // Concatenation with "" turns each field into text, so a null field shows as the text
            // null.
            coinNameText.setText(entity.coinName + "");
            dateTimeText.setText(entity.createTime + "");
            amountText.setText(entity.amount + "");
            typeText.setText(entity.typeName + "");
            // Type "1" is drawn blue and any other non-blank type red. A blank type leaves the
            // color from the row's previous binding.
            if (StringUtils.isNotBlank(entity.type)) {
                if (entity.type.equals("1")) {
                    typeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_blue));
                } else {
                    typeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.record_red));
                }
            }
        }
    }
}
