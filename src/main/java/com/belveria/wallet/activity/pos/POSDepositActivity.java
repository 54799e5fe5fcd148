/*
 * Shows a paged list of POS records for one day, filtered by a tab: all, in or out, sent as
 * actionType 0, 1 or 2. The shared fields actionType, date and pageNum go into the query string of
 * every fetchPosRecords call. A tab change, a date pick or a pull-to-refresh reloads page 1, and
 * the list's load-more callback asks for the next page. Responses change records, which was handed
 * to the adapter, followed by notifyDataSetChanged.
 */
package com.belveria.wallet.activity.pos;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.adapter.PosRecordAdapter;
import com.belveria.wallet.dao.POSRecordDao;
import com.belveria.wallet.dao.POSRecordProEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.LambdaDatePickerDialog;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.belveria.wallet.widget.vpswiperefreshlayout.ViewPagerSwipeRefreshLayout;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;

public class POSDepositActivity extends BaseActivity implements ImbeddeListView.OnLoadMoreListener {

    private ViewPagerSwipeRefreshLayout refreshLayout;
    private ImbeddeListView listView;
    private View emptyView;
    private TextView allRecordTab, outRecordTab, inRecordTab, dateView;
    private TextView titleView;

    /**
     * Set only through setActionType: 0 for all, 1 for in, 2 for out.
     */
    private int actionType = 0;
    /**
     * The selected day with dashes removed, as sent in the query. The date label shows the same
     * day with slashes.
     */
    private String date = "";
    private LambdaDatePickerDialog datePicker;
    private final int pageSize = 20;
    /**
     * The page most recently requested. loadRecords raises or resets it, and stepBack may lower it
     * again.
     */
    private int pageNum = 1;

    private PosRecordAdapter adapter;
    private ArrayList<POSRecordProEntity> records = new ArrayList<>();
    private String today = AppUtils.getDate();

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_pos_deposit);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.bg_eusc_main);
        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.ilv);
        listView.setInterface(this);
        listView.initLoadMore();

        allRecordTab = findViewById(R.id.tv_pos_record_all);
        inRecordTab = findViewById(R.id.tv_pos_record_in);
        outRecordTab = findViewById(R.id.tv_pos_record_out);
        dateView = findViewById(R.id.tv_pos_record_date);

        titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.white));

        adapter = new PosRecordAdapter(this, records);
        listView.setAdapter(adapter);

        // The disabled tab marks the current filter, which matches the initial actionType of 0.
        allRecordTab.setEnabled(false);
        inRecordTab.setEnabled(true);
        outRecordTab.setEnabled(true);
        setTitleText(getString(R.string.pos_record));
        showBackButtonWithIcon(true, R.mipmap.ic_back_white);
        emptyView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_eusc_bcak));
        findViewById(R.id.layout_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_eusc_bcak));

        setLineVisible(false);


    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        dateView.setText(today.replace("-", "/"));
        date = today.replace("-", "");
        // The first load happens here, after today's date has been stored in date.
        loadRecords(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        allRecordTab.setOnClickListener(this::onAllClick);
        inRecordTab.setOnClickListener(this::onInClick);
        outRecordTab.setOnClickListener(this::onOutClick);
        dateView.setOnClickListener(this::onDateClick);

        refreshLayout.setOnRefreshListener(this::onRefresh);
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
        startPush();
    }

    private void onRefresh() {
        loadRecords(true);
        // The spinner is only started if it is not already showing, as it already is when the user
        // pulled to refresh.
        showRefreshing();
    }

    private void startPush() {
        // The picker is created once and reused. Its callback accepts only dashed dates, shows
        // them with slashes, stores them without dashes and reloads page 1.
        if (datePicker == null) {
            datePicker = new LambdaDatePickerDialog(activity, new ValidationCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (StringUtils.isNotBlank(data) && data.contains("-")) {
                        dateView.setText(data.replace("-", "/"));
                        date = data.replaceAll("-", "");
                        loadRecords(true);
                    }
                }
            });
        }
        // The picker opens preset to the day currently being shown.
        datePicker.setSelectedDate(date);
    }

    private void setActionType(int type) {
        // Exactly the chosen tab is disabled. For type 1 that means all and out are enabled and in
        // is disabled.
        allRecordTab.setEnabled(type != 0);
        inRecordTab.setEnabled(type != 1);
        outRecordTab.setEnabled(type != 2);
        actionType = type;
        loadRecords(true);
    }

    /**
     * A refresh resets to page 1. Otherwise the page number rises before the request and is
     * stepped back on failure, but not on an empty page.
     */
    private void loadRecords(boolean refresh) {
        if (refresh) {
            pageNum = 1;
        } else {
            pageNum++;
        }
        // page records which page this request asked for, so that a late reply can tell whether
        // pageNum has moved since.
        final int page = pageNum;
        String params = "actionType=" + actionType + "&date=" + date + "&pageSize=" + pageSize + "&pageNum=" + pageNum;
        EuscCloudProto proto = new EuscCloudProto();
        proto.fetchPosRecords(params, new ProtoBase.ResultCallback<POSRecordDao>() {

            @Override
            public void onSuccess(POSRecordDao data) {
                hideRefreshing();
                listView.loadComplete();
                // A missing code 200, result, page or list is handled like a network failure.
                if (null == data || data.code != 200 || data.result == null || data.result.page == null || data.result.page.list == null) {
                    stepBack(refresh, page);
                    return;
                }
                // A non-empty refresh replaces the list, and a non-empty load-more appends to it.
                // An empty refresh clears the list and shows the empty view.
                if (data.result.page.list.size() > 0) {
                    if (refresh)
                        records.clear();
                    emptyView.setVisibility(View.GONE);
                    records.addAll(data.result.page.list);
                } else {
                    if (refresh) {
                        records.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errStr, POSRecordDao errBean) {
                hideRefreshing();
                listView.loadComplete();
                stepBack(refresh, page);
            }
        });
    }

    private void stepBack(boolean refresh, int page) {
        // The page is rolled back only for load-more, and only if no newer call changed pageNum.
        // For example, if load-more reaches 3 and a refresh then sets 1, a failed page-3 reply
        // sees 1 != 3 and leaves pageNum at 1.
        if (!refresh && pageNum == page) {
            pageNum = page - 1;
        }
    }

    private void hideRefreshing() {
        // The change is posted through runOnUiThread so the spinner is touched on the main thread
        // whichever thread delivers the callback.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            runOnUiThread(this::stopRefreshing);
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showRefreshing() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            runOnUiThread(this::startRefreshing);
        }
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadMore() {
        loadRecords(false);
    }
}
