/*
 * Shows the same POS record list on top of BaseListActivity, which supplies recycler, items,
 * adapter, pageNumber and pageSize. A header with the all, in and out tabs and a date label is
 * inflated and added with addTopView. Tab clicks and date picks reload page 1 with the new
 * actionType or date. onLoadMore raises pageNumber before loadRecords sends it. Each successful
 * reply leaves load-more enabled only when it returned a full page. RecordViewHolder draws one
 * row, mapping each record's actionType to a label in actionTypeNames.
 */
package com.belveria.wallet.activity.pos;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.POSRecordDao;
import com.belveria.wallet.dao.POSRecordProEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.LambdaDatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;

public class POSRecordActivity extends BaseListActivity<POSRecordProEntity> {

    private TextView allTab, outTab, inTab, dateTab;
    private LambdaDatePickerDialog datePicker;
    private int actionType = 0;
    private String date = "";
    private String today = AppUtils.getDate();
    /**
     * Indexed by a record's actionType in bind. Slot 0 is empty and slots 1 to 4 are filled in
     * initViewModel, so bind expects values from 0 to 4.
     */
    private String[] actionTypeNames = new String[5];


    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.pos_record));
        initHeaderView();
        setLineVisible(false);
    }

    private void initHeaderView() {
        // The header is inflated without a parent and attached afterwards through addTopView.
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topview_pos_record, null);
        allTab = topView.findViewById(R.id.tv_pos_record_all);
        allTab.setEnabled(false);
        inTab = topView.findViewById(R.id.tv_pos_record_in);
        inTab.setEnabled(true);
        outTab = topView.findViewById(R.id.tv_pos_record_out);
        outTab.setEnabled(true);
        dateTab = topView.findViewById(R.id.tv_pos_record_date);

        // The first query date comes from here, so the header must be built before any load runs.
        dateTab.setText(today.replace("-", "/"));
        date = today.replace("-","");

        setRootBackground(R.drawable.hd_wallet_list_bg);
        addTopView(topView);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // The labels are filled before recycler.setRefreshing starts the first load.
        actionTypeNames[0] = "";
        actionTypeNames[1] = getString(R.string.balance_dep);
        actionTypeNames[2] = getString(R.string.finance_dep);
        actionTypeNames[3] = getString(R.string.income_dep);
        actionTypeNames[4] = getString(R.string.pos_record_withdraw_success);
        recycler.setRefreshing();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflaterView = LayoutInflater.from(this).inflate(R.layout.listview_item_pos_record, parent, false);
        return new RecordViewHolder(inflaterView);
    }

    @Override
    protected void loadData() {
        super.loadData();
        allTab.setOnClickListener(this::onAllClick);
        inTab.setOnClickListener(this::onInClick);
        outTab.setOnClickListener(this::onOutClick);
        dateTab.setOnClickListener(this::onDateClick);
    }

    private void onAllClick(View v) {
        setActionType(0);
    }

    private void onInClick(View v) {
        setActionType(1);
    }

    private void onOutClick(View v) {
        setActionType(2);
    }

    private void onDateClick(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = new LambdaDatePickerDialog(activity, new ValidationCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (StringUtils.isNotBlank(data) && data.contains("-")) {
                        dateTab.setText(data.replace("-", "/"));
                        date = data.replaceAll("-", "");
                        loadRecords(true);
                    }
                }
            });
        }
        // The picker opens preset to the current query date, and its callback reloads page 1 only
        // for dashed input.
        datePicker.setSelectedDate(date);
    }

    private void setActionType(int type) {
        // Exactly the chosen tab is disabled, which marks it as the current filter.
        allTab.setEnabled(type != 0);
        inTab.setEnabled(type != 1);
        outTab.setEnabled(type != 2);
        actionType = type;
        loadRecords(true);
    }

    private void loadRecords(boolean refresh) {
        // For load-more, pageNumber has already been raised by onLoadMore, so it is sent
        // unchanged.
        if (refresh) {
            pageNumber = 1;
        }
        String params = "actionType=" + actionType + "&date=" + date + "&pageSize=" + pageSize + "&pageNum=" + pageNumber;
        EuscCloudProto proto = new EuscCloudProto();
        proto.fetchPosRecords(params, new ProtoBase.ResultCallback<POSRecordDao>() {
            @Override
            public void onSuccess(POSRecordDao data) {
                // A null reply or result stops the spinner and turns off load-more without a
                // toast.
                if (data == null || data.result == null) {
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                    return;
                }
                if (data.code == 200 && data.result != null && data.result.page != null && data.result.page.list != null) {
                    if (refresh) {
                        items.clear();
                    } else {
                        // an empty page was loaded, so step back to the last full one
                        if (data.result.page.list == null || data.result.page.list.size() == 0)
                            pageNumber--;
                    }
                    // On an empty load-more page nothing is appended. The list keeps its rows and
                    // pageNumber has already been lowered above.
                    items.addAll(data.result.page.list);
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // Load-more stays on only when the page held exactly pageSize rows. A shorter
                    // page means there is nothing further, so it is turned off.
                    recycler.enableLoadMore(data.result.page.list.size() == pageSize);
                } else {
                    // Any other code, or a missing page or list, shows the obtain_again message
                    // and turns off load-more.
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String errStr, POSRecordDao errBean) {
                ToastUtils.showToast(getActivity(), errStr);
                // The recycler calls are posted to the UI thread after the error text is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // pageNumber is also reset inside loadRecords(true), so the reset here repeats it.
        pageNumber = 1;
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
        loadRecords(false);
    }

    class RecordViewHolder extends BaseViewHolder {
        /**
         * Views for one row: the action label, the amount and the creation time.
         */
        TextView actionTypeView, amountView, dateView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            actionTypeView = itemView.findViewById(R.id.tv_action_type);
            amountView = itemView.findViewById(R.id.tv_amount);
            dateView = itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void bind(int position) {
            // Positions past the end of items and null entries return early, leaving the row's
            // views untouched.
            if (items == null || position >= items.size())
                return;
            POSRecordProEntity data = items.get(position);
            if (data == null)
                return;
            // A missing amount or time is shown as empty text.
            amountView.setText(TextUtils.isEmpty(data.amount) ? "" : data.amount);
            dateView.setText(TextUtils.isEmpty(data.createTime) ? "" : data.createTime);
            // The label comes from actionTypeNames by the record's actionType, with index 0 giving
            // the empty label.
            actionTypeView.setText(actionTypeNames[data.actionType]);
        }

        @Override
        public void onBindEmpty(View holder, int position) {
        }
    }
}
