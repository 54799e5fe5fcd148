/*
 * Shows the coin list of the add-asset screen: each row has an icon, symbol, optional amount and
 * follow switch, under a search box. Rows come first from the locally cached list; a refresh then
 * queries the server, whose list replaces the rows, is saved locally and refills cachedCoins.
 * items holds what is displayed while cachedCoins holds the full unfiltered list, so searching
 * filters cachedCoins into items and clearing the search copies it back. Toggling a switch updates
 * the row and the local database before the server call and reverts both if that call fails.
 */
package com.belveria.wallet.activity.coin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.combineedittext.CombineSearchEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CoinListActivity extends BaseListActivity<SimpleCoinInfo> {
    private static final String TAG = "CoinListActivity";
    /**
     * Source of search results and of the list restored when the search is cleared; when null,
     * doSearch reloads it from LitePalHelper.
     */
    private List<SimpleCoinInfo> cachedCoins;//本地币种列表
    private CombineSearchEditText searchEdit;
    /**
     * Inflated on first use by showEmptyView and reused afterwards.
     */
    private View emptyView;

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.add_asset));
        initSearchView();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // items must exist before the cache is copied in; cached rows appear at once, before any
        // server data arrives.
        items = new ArrayList<SimpleCoinInfo>();
        cachedCoins = CoinDataHelper.returnSimpleCoinInfoListFromLocal();
        if (!ClipboardUtils.isEmpty(cachedCoins)) {
            LogUtils.debug(TAG, "本地数据不为空，先进行本地数据显示——>" + new Gson().toJson(cachedCoins));
            items.clear();
            items.addAll(cachedCoins);
            adapter.notifyDataSetChanged();
        } else {
            LogUtils.debug(TAG, "本地数据为空，不进行本地数据显示");
            showEmptyView(true);
        }
        pageSize = 20;//设置page大小
        // Puts the list into its refreshing state; the server query itself is made by fetchData,
        // which onRefresh calls after resetting pageNumber to 1.
        recycler.setRefreshing();
    }

    private void showEmptyView(boolean visibility) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coin_list_emptyview, null);
        }
        setEmptyView(visibility, emptyView, false);
    }

    private void fetchData() {//币种列表接口
        LogUtils.debug(TAG, "fetchData");
        WalletProto proto = new WalletProto();
        // Neither pageNumber nor pageSize is passed, so each fetch is a single request regardless
        // of paging.
        WalletProto.CoinBalanceInfoRequest request = new WalletProto.CoinBalanceInfoRequest("");
        proto.queryCoinBalanceInfo(request, new ProtoBase.ResultCallback<CoinBalanceSimpleInfoListDao>() {

            @Override
            public void onSuccess(final CoinBalanceSimpleInfoListDao coinBalanceSimpleInfoListDao) {
                if (coinBalanceSimpleInfoListDao == null || coinBalanceSimpleInfoListDao.result == null) {
                    return;
                }
                if (coinBalanceSimpleInfoListDao.result.list != null && coinBalanceSimpleInfoListDao.result.list.size() >= 0) {
                    //搜索过后就不用再刷新列表了
                    if (!(searchEdit != null && !ClipboardUtils.isEmpty(items) && StringUtils.isNotBlank(searchEdit.getContent()))) {
                        items.clear();
                        items.addAll(coinBalanceSimpleInfoListDao.result.list);
                    }
                    //将获取到的币种列表存数据库和全局变量
                    CoinDataHelper.saveSimpleCoinInfoListToLocal(coinBalanceSimpleInfoListDao.result.list);
                    // Refilled in place; a null cachedCoins stays null and doSearch later reloads
                    // from LitePalHelper.
                    if (cachedCoins != null) {
                        cachedCoins.clear();
                        cachedCoins.addAll(coinBalanceSimpleInfoListDao.result.list);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // Load-more is turned off after every response, so the list does not page past
                    // this one response.
                    recycler.enableLoadMore(false);
                    // The empty view is hidden when rows are shown and shown when none are left.
                    if (items.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                } else {
                    // Reached when the result has no list; the toast asks the user to retry and
                    // the refresh state is still ended.
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String s, final CoinBalanceSimpleInfoListDao coinBalanceSimpleInfoListDao) {
                ToastUtils.showToast(getActivity(), s);
                // Ending the refresh is posted to the UI thread because it touches views; the
                // error-code handling below runs only when the failed response still carries a
                // result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                if (coinBalanceSimpleInfoListDao != null && coinBalanceSimpleInfoListDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), coinBalanceSimpleInfoListDao.code, coinBalanceSimpleInfoListDao.result.url, coinBalanceSimpleInfoListDao.result.desctxt);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        fetchData();
    }

    @Override
    public void onLoadMore() {
        // Only advances the counter; no request is made here.
        pageNumber += 1;

    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.listview_item_coin, parent, false);
        return new CoinViewHolder(view);
    }

    /**
     * Optimistic toggle: the row and its database copy change first, then the server is sent
     * "follow" or "not_follow". A blank coinId returns before anything changes. Example: a closed
     * switch passes status true, its icon turns open at once, and turns closed again only if the
     * request fails.
     */
    private void updateFollow(final boolean status, String coinId, final int itemNo) {
        if (StringUtils.isBlank(coinId)) {
            return;
        }
        // Holds the object itself, because a refresh or search may replace items before the
        // callback runs, leaving itemNo pointing at another row.
        final SimpleCoinInfo coinInfo = items.get(itemNo);
        updateItemFollowStatus(status,itemNo);
        WalletProto walletProto = new WalletProto();
        String s = "";
        if (status) {
            s = "follow";
        } else {
            s = "not_follow";
        }
        WalletProto.ChangeCoinFollowStatusRequest param = new WalletProto.ChangeCoinFollowStatusRequest(s, coinId);
        walletProto.changeCoinFollowStatus(param, new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onFailure(String message, BaseDao baseDao) {
                // Finds the coin's current position; if it is no longer displayed, only the object
                // and its database record are reverted.
                int index = items == null ? -1 : items.indexOf(coinInfo);
                if (index >= 0) {
                    updateItemFollowStatus(!status, index);
                } else {
                    coinInfo.followStatus = !status;
                    LitePalHelper.updateSimpleCoinInfoFollowStatus(coinInfo);
                }
            }

            @Override
            public void onSuccess(BaseDao baseDao) {
            }
        });
    }

    /**
     * Writes the status into the object, persists it through LitePalHelper and rebinds only that
     * row; itemNo must be a valid index into items.
     */
    private void updateItemFollowStatus(boolean status, int itemNo) {
        if (items != null) {
            items.get(itemNo).followStatus = status;
            LitePalHelper.updateSimpleCoinInfoFollowStatus(items.get(itemNo));
            if (adapter != null) {
                adapter.notifyItemChanged(itemNo);
            }
        }
    }

    class CoinViewHolder extends BaseViewHolder {

        ImageView coinIcon;
        ImageView followSwitch;
        TextView coinNameText;
        TextView coinAmountText;

        public CoinViewHolder(View itemView) {
            super(itemView);
            coinIcon = (ImageView) itemView.findViewById(R.id.coinIconIv);
            followSwitch = (ImageView) itemView.findViewById(R.id.switchIv);
            coinNameText = (TextView) itemView.findViewById(R.id.coinNameTv);
            coinAmountText = (TextView) itemView.findViewById(R.id.coinAmountTv);
        }


        @Override
        public void onBindViewHolder(final int position) {
            if (items == null || items.size() == 0 || items.size() <= position) {
                return;
            }
            SimpleCoinInfo coinInfo = items.get(position);
            // Rows without an icon URL load the app logo, which is also the placeholder while a
            // URL loads.
            if (StringUtils.isNotBlank(coinInfo.icon)) {
                com.bumptech.glide.Glide.with(getActivity()).load(coinInfo.icon).
                        placeholder(R.mipmap.logo_little).crossFade().into(coinIcon);
            } else {
                com.bumptech.glide.Glide.with(getActivity()).load(R.mipmap.logo_little).
                        placeholder(R.mipmap.logo_little).crossFade().into(coinIcon);
            }
            if (StringUtils.isNotBlank(coinInfo.coin)) {
                coinNameText.setText(coinInfo.coin);
            } else {
                coinNameText.setText("");
            }
            // A blank amount uses GONE, so the row gives up that space.
            if (StringUtils.isNotBlank(coinInfo.amount)) {
                coinAmountText.setVisibility(View.VISIBLE);
                coinAmountText.setText(StringUtils.formatWithPrecision(coinInfo.amount, 8));
            } else {
                coinAmountText.setVisibility(View.GONE);
            }
            if (coinInfo.followStatus) {
                followSwitch.setImageResource(R.mipmap.icon_switch_open);
            } else {
                followSwitch.setImageResource(R.mipmap.icon_switch_close);
            }
            followSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed at bind time but the status is read at click time, so each
                    // tap requests the opposite of the row's current state.
                    updateFollow(!items.get(position).followStatus, items.get(position).coinId, position);
                }
            });
        }

        @Override
        public void onItemClick(View itemView, int position) {

        }
    }


    /**
     * Each text change, including deleting back to empty, runs doSearch at once.
     */
    private void initSearchView() {
        View topView = LayoutInflater.from(this).inflate(R.layout.layout_search_view, null);
        if (topView != null) {
            addTopView(topView);
        }
        searchEdit = (CombineSearchEditText) topView.findViewById(R.id.searchGse);
        searchEdit.setSearchViewBackgroundResource(R.drawable.shape_edit_search_white);
        searchEdit.setCombineSearchEditTextListener(new SearchEditTextListener() {

            @Override
            public void onTextChanged(CharSequence chars, int startLoc, int beforeLoc, int afterLoc) {
                super.onTextChanged(chars, startLoc, beforeLoc, afterLoc);
                if (chars != null) {
                    doSearch(chars.toString());
                }
            }
        });
    }

    private void doSearch(String content) {
        LogUtils.debug(TAG, "doSearchOp——>" + content);
        // A blank query restores the full list from cachedCoins and shows the empty view only when
        // that list is empty or missing.
        if (StringUtils.isBlank(content)) {
            //取消搜索并需要初始化数据
            if (cachedCoins == null) {
                cachedCoins = LitePalHelper.getSimpleCoinInfos();
            }
            if (cachedCoins == null) {
                showEmptyView(true);
                return;
            }
            if (items == null || adapter == null) {
                return;
            }
            if (cachedCoins.size() > 0) {
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
            items.clear();
            items.addAll(cachedCoins);
            adapter.notifyDataSetChanged();
            return;
        }
        if (adapter == null) {
            return;
        }

        // An empty cache is also reloaded here, while the blank-query branch reloads only when
        // cachedCoins is null.
        if (cachedCoins == null || cachedCoins.size() == 0) {
            cachedCoins = LitePalHelper.getSimpleCoinInfos();
        }
        if (cachedCoins == null) {
            showEmptyView(true);
            return;
        }
        int mapSize = cachedCoins.size();
        List<SimpleCoinInfo> result = new ArrayList<>();

        // Case-insensitive substring match on the coin symbol, skipping entries with a null coin
        // or coinId. Example: "bt" matches "BTC" and "WBTC" but not "ETH".
        for (int index = 0; index < mapSize; index++) {
            if (cachedCoins.get(index) == null || cachedCoins.get(index).coinId == null ||
                    cachedCoins.get(index).coin == null)
                continue;

            if (cachedCoins.get(index).coin.toLowerCase().contains(
                    content.toLowerCase())) {
                result.add(cachedCoins.get(index));
            }
        }

        // With no match only the empty view is shown; items is not cleared on this path and keeps
        // its earlier rows.
        if (result.size() == 0 || adapter == null) {
            showEmptyView(true);
            return;
        }
        LogUtils.debug(TAG, "doSearchOp 匹配的结果列表——>" + new Gson().toJson(result));
        showEmptyView(false);

        items.clear();
        items.addAll(result);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cachedCoins != null) {
            cachedCoins.clear();
            cachedCoins = null;
        }
    }
}
