/*
 * Shows the signed-in user's trade records in a paged pull-to-refresh list, with a toolbar button
 * that filters them by transfer type. initViewModel starts a refresh, which sets pageNumber to 1
 * and calls loadHistory. It also loads the type list, from the launching intent or else from the
 * server. The filter button is installed by showTypeFilter only once that list is non-empty.
 * Picking a different type resets to page 1, relabels the button and reloads, and tapping a row
 * with a record id opens its detail screen.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.TradeHistoryDao;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.e.TradeHistoryPopupWindow;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * items, adapter, recycler, pageNumber and pageSize used below are inherited from
 * BaseListActivity.
 */
public class TradeHistoryActivity extends BaseListActivity<TradeHistoryDao.TradeHistoryInfo> {
    private static final String TAG = "TradeHistoryActivity";

    /**
     * Type code sent with every trade-list request and matched against transferTypeEname, not the
     * display name; it stays "All" until a different type is picked in the popup.
     */
    private String selectedType =  "All";
    private String currentTitle; // 当前选择类型
    /**
     * May be replaced by the intent's list, which can be null, or by the server's list, so readers
     * check for null and empty.
     */
    private List<TradeTypeListDao.TradeTypeInfo> tradeTypes = new ArrayList<>();
    /**
     * Stays null until the right button is first tapped; each tap builds a new popup and stores it
     * here.
     */
    private TradeHistoryPopupWindow typeFilterPopup;

    @Override
    public void initListeners() {
        super.initListeners();
        //隐藏BaseTopBar的左侧第一个图片按钮
        initToolbar(R.string.string_null, 0);
        //设置BaseTopBar的中间文字
        setToolbarTitle(getString(R.string.trade_record));

        // Label that showTypeFilter uses for the right button until updateTitleForType finds a
        // display name for the chosen type.
        currentTitle = getString(R.string.all);

        setStatusBarDarkFont(false);

    }

    /**
     * 类型筛选框
     */
    private void showTypeFilter() {
        // The handler runs through the callback's onCancel, and each tap builds a popup anchored
        // on rightText with the current type list and selection.
        setRightButton(currentTitle, R.color.nodata, R.mipmap.hd_icon_drop_down, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();

                //判断右上角的点击事件
                typeFilterPopup = new TradeHistoryPopupWindow(context, rightText, tradeTypes, selectedType, new ValidationCallback<TradeHistoryPopupWindow>() {
                    @Override
                    public void onError(TradeHistoryPopupWindow o, String type) {
                        super.onError(o, type);
                        o.dismiss();
                        if (StringUtils.isNotBlank(type) && !type.equals(selectedType)) {
                            //重新在新分类中加载
                            pageNumber = 1;
                            selectedType = type;
                            updateTitleForType();
                            typeFilterPopup.setCurrentType(selectedType);
                            // With pageNumber back at 1, loadHistory clears items before adding
                            // the new type's records, so older rows of the previous type do not
                            // stay in the list.
                            loadHistory();
                        }
                    }
                });
                typeFilterPopup.show();
            }
        });
    }

    // 其他 popup关闭时  恢复标题
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Nothing is done before the first popup exists; after that, both branches reset the right
        // button with a null label and a null callback.
        if (typeFilterPopup != null) {
            if (typeFilterPopup.isShowing()) {
                setRightButton(null, R.color.nodata, R.mipmap.hd_icon_drop_down, null);
            } else {
                setRightButton(null, R.color.nodata, R.mipmap.hd_icon_drop_down, null);
            }
        }
    }

    /**
     * Shows the transferTypeName of the entry whose transferTypeEname equals selectedType; if none
     * matches, the button label and currentTitle keep their old values. The loop does not stop at
     * a match, so with duplicate codes the last one wins.
     */
    private void updateTitleForType() {
        if (StringUtils.isBlank(selectedType) || tradeTypes == null) {
            return;
        }
        for (int i = 0; i < tradeTypes.size(); i++) {
            TradeTypeListDao.TradeTypeInfo type = tradeTypes.get(i);
            if (type != null && StringUtils.isNotBlank(type.transferTypeEname)
                    && StringUtils.isNotBlank(type.transferTypeName)
                    && selectedType.equals(type.transferTypeEname)) {
                setRightText(type.transferTypeName,null);
                currentTitle = type.transferTypeName;
            }
        }
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // items must exist before the refresh path reaches loadHistory, which clears it or appends
        // to it.
        items = new ArrayList<>();
        // The first page is requested with selectedType still "All", while the type list loads
        // separately.
        recycler.autoRefresh();
        loadTradeTypes();

    }

    private void loadTradeTypes() {
        // The bundle extra and the serializable inside it both use the key "trade_type_list"; the
        // unchecked cast relies on the sender having stored a list of TradeTypeInfo.
        if (getIntent()!=null&& getIntent().getBundleExtra("trade_type_list")!=null) {
            tradeTypes = (List<TradeTypeListDao.TradeTypeInfo>) getIntent().getBundleExtra("trade_type_list").getSerializable("trade_type_list");
        }

        // The server is asked only when the intent gave no types; a null or empty answer leaves
        // the filter button uninstalled.
        if (tradeTypes == null || tradeTypes.size() == 0) {
            WalletProto walletProto = new WalletProto();
            WalletProto.TransferTypeListRequest requestParams = new WalletProto.TransferTypeListRequest();
            walletProto.queryTransferTypeList(requestParams, new ProtoBase.ResultCallback<TradeTypeListDao>() {
                @Override
                public void onSuccess(TradeTypeListDao response) {
                    if (response != null && response.result != null && response.result.list != null && response.result.list.size() > 0) {
                        tradeTypes = response.result.list;
                        showTypeFilter();
                    }
                }

                @Override
                public void onFailure(String message, TradeTypeListDao response) {
                    ToastUtils.showToast(getActivity(), message);
                    // The error code, url and text passed on come from the response's result, and
                    // only when it is present.
                    if (response != null && response.result != null) {
                        DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
                    }
                }
            });
        }else {
            showTypeFilter();
        }
    }

    private void loadHistory() {
        WalletProto walletProto = new WalletProto();
        // The token is read from the app cache on every load, so a changed session token is used
        // on the next page.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // Page number and size are sent as decimal strings, for example page 3 of size 20 as "3"
        // and "20".
        WalletProto.TradeListRequest tradeListRequest = new WalletProto.TradeListRequest("" + pageNumber, "" + pageSize, token, selectedType);
        walletProto.queryTradeList(tradeListRequest, new ProtoBase.ResultCallback<TradeHistoryDao>() {
            @Override
            public void onSuccess(TradeHistoryDao response) {
                // A response without pageData goes to the else branch below: a retry toast, end of
                // the spinner, and load more turned off.
                if (response.allInfo.pageData != null) {
                    //如果是重新加载就移除之前数据
                    if (pageNumber == 1) {
                        items.clear();
                    } else if (response.allInfo.pageData.list == null || response.allInfo.pageData.list.size() == 0) {
                        // An empty later page steps pageNumber back to the last page loaded, and
                        // load more is turned off below.
                        pageNumber--;
                    }
                    if (response.allInfo.pageData.list != null) {
                        items.addAll(response.allInfo.pageData.list);
                    }
                    adapter.notifyDataSetChanged();
                    //刷新已完成调用
                    recycler.onRefreshCompleted();
                    //已加载条目少于已请求页数的总量则关闭加载更多
                    if (items.size() < (pageSize * pageNumber) || response.allInfo.pageData.list == null || response.allInfo.pageData.list.size() == 0) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }

                } else {
                    ToastUtils.showToast(TradeHistoryActivity.this, getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String message, TradeHistoryDao response) {
                ToastUtils.showToast(TradeHistoryActivity.this, message);
                // The spinner and load-more changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                if (response != null && response.allInfo != null) {
                    // The error code, url and text come from allInfo, and are passed on only when
                    // the response and allInfo exist.
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.allInfo.url, response.allInfo.desctxt);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull or automatic refresh always starts again from the first page.
        pageNumber = 1;
        loadHistory();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so loadHistory asks for the next page.
        pageNumber++;
        loadHistory();
    }

    //父类相关实现
    ///////////////////////////////////////////////////////////////////

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.listview_item_trade_history, parent, false);
        return new TradeHistoryViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    //内部类
    ///////////////////////////////////////////////////////////////////

    class TradeHistoryViewHolder extends BaseViewHolder {

        TextView tvTradeName, tvDate;
        TextView tvAmount;
        TextView tvStatus;

        public TradeHistoryViewHolder(View itemView) {
            super(itemView);
            tvTradeName = (TextView) itemView.findViewById(R.id.tv_trade_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            // The amount view is the layout's tv_rmb field.
            tvAmount = (TextView) itemView.findViewById(R.id.tv_rmb);
            tvStatus = (TextView) itemView.findViewById(R.id.statusTv);
        }

        @Override
        public void bind(int position) {
            TradeHistoryDao.TradeHistoryInfo historyInfo = items.get(position);
            // Name and amount are set here only when both transferType and coinName are non-blank.
            // "pay" gives a minus sign and "receive" a plus, for example amount 12.5 of coin X
            // paid shows "-12.5 X".
            if (StringUtils.isNotBlank(historyInfo.transferType) && StringUtils.isNotBlank(historyInfo.coinName)) {
                if (historyInfo.transferType.equals("pay")) {
                    tvTradeName.setText(getString(R.string.transfer));
                    tvAmount.setText("-" + historyInfo.amount + " " + historyInfo.coinName);
                } else if (historyInfo.transferType.equals("receive")) {
                    tvTradeName.setText(getString(R.string.receipt_money));
                    tvAmount.setText("+" + historyInfo.amount + " " + historyInfo.coinName);
                }
                // A non-blank server label replaces the pay or receive name chosen above.
                if (StringUtils.isNotBlank(historyInfo.transferTypeStr)) {
                    tvTradeName.setText(historyInfo.transferTypeStr);
                }
            }
            if (StringUtils.isNotBlank(historyInfo.createTime)) {
                tvDate.setText(historyInfo.createTime);
            }
            // Status codes choose the color: "1" main color, "0" red, "2" and "5" yellow, "4"
            // blue, any other gray. The text set here is always overwritten below by recdStatusStr
            // or an empty string, so only the color remains from these branches.
            if (StringUtils.isNotBlank(historyInfo.recdStatus)) {
                if (historyInfo.recdStatus.equals("1")) {
                    tvStatus.setText(getString(R.string.status_success));
                    tvStatus.setTextColor(getResources().getColor(R.color.bg_eusc_main));
                } else if (historyInfo.recdStatus.equals("0")) {
                    tvStatus.setText(getString(R.string.status_fail));
                    tvStatus.setTextColor(getResources().getColor(R.color.red_light_dark));
                } else if (historyInfo.recdStatus.equals("2")) {
                    tvStatus.setText(getString(R.string.status_checking));
                    tvStatus.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (historyInfo.recdStatus.equals("5")) {
                    tvStatus.setText(getString(R.string.status_operating));
                    tvStatus.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (historyInfo.recdStatus.equals("4")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.blue_former_dark));
                } else {
                    tvStatus.setTextColor(getResources().getColor(R.color.FONT_GRAY));
                }
            }
            if (StringUtils.isNotBlank(historyInfo.recdStatusStr)) {
                tvStatus.setText(historyInfo.recdStatusStr);
            } else {
                tvStatus.setText("");
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Only rows with a non-blank recdId open the detail screen, which receives that id as
            // the "recdId" extra.
            if (items.get(position) != null && StringUtils.isNotBlank(items.get(position).recdId)) {
                startActivity(new Intent(TradeHistoryActivity.this, TradeHistoryDetailActivity.class).putExtra("recdId", items.get(position).recdId));
            }
        }
    }

}
