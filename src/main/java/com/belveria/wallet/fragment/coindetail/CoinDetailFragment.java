/*
 * Shows a paged list of transfer records for one coin and lets the user switch coins from a
 * bottom-sheet picker. The starting coin comes from a serialized CoinBalance argument, and
 * initData starts the pull-to-refresh. onRefresh and onLoadMore move pageIndex, then call
 * loadTradeHistory, which requests that page for coinId and transferType. Each response replaces
 * or extends dataList, updates introduce, address and the selected coin's balance, hands them to a
 * CoinInfoHomeActivity host and turns load-more on or off. The coin list is read from local
 * storage first and fetched from the server only when that copy is null or empty.
 */
package com.belveria.wallet.fragment.coindetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.coin.CoinInfoHomeActivity;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.TradeHistoryDao;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are TradeHistoryInfo items in the inherited dataList; pageIndex and pageSize are also
 * inherited and drive paging through every request built here.
 */
public class CoinDetailFragment extends BaseListFragment<TradeHistoryDao.TradeHistoryInfo> {

    /**
     * Tag passed to every LogUtils call in this fragment.
     */
    private static final String TAG = "CoinDetailActivity";

    private int position = 0;
    private String coinName = "";
    /**
     * Sent unchanged in every trade-list request; nothing in this fragment changes it.
     */
    private String transferType = "UsualTransfer";
    /**
     * A blank value makes loadTradeHistory skip the request and show a retry toast instead.
     */
    private String coinId = "";
    /**
     * Becomes true when page 1 comes back with no rows; getItemViewType then returns TYPE_EMPTY.
     */
    private boolean noMoreData = false;
    /**
     * Keeps the last non-blank introduce from a response; a blank one leaves the old text in
     * place.
     */
    private String introduce = "";
    /**
     * Unlike introduce, this is reset to "" when a response has no address, so a previous coin's
     * address is not passed on to the host.
     */
    private String address = "";
    /**
     * Read from the "is_assets_visible" preference, default true, only when arguments exist.
     */
    private boolean isBalanceVisible = true;

    private LinearLayout contentLayout;
    private String coinSymbol;

    /**
     * Replaced on each picker selection; updateBalance overwrites its amount and coinAmountMap
     * from server responses.
     */
    private SimpleCoinInfo selectedCoin;//当前所选币种

    /**
     * Null until showCoinSelector first runs; afterwards it is filled from the local cache or the
     * server and indexed by selectCoin.
     */
    private List<SimpleCoinInfo> coinList;//币种信息集合

    /**
     * createViewHolder maps TYPE_HEADER and TYPE_EMPTY to their own holders and every other value
     * to a transfer-record holder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * initData touches pullRecycler and dataList, so it runs only after the base class has
     * finished its own onActivityCreated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG, "onActivityCreated");
        initData();
    }

    /**
     * Without a coinBalance argument, selectedCoin stays null and coinName and coinId keep "", so
     * the first load stops at the blank-coinId check.
     */
    protected void initData() {
        LogUtils.d(TAG, "initMData");
        if (getArguments() != null) {
            LogUtils.d(TAG, "arguments 不为空");
            CoinBalance coinBalance = (CoinBalance)getArguments().getSerializable("coinBalance");
            if(coinBalance != null){
                selectedCoin = CoinDataHelper.transferCoinBalanceToSimpleCoinInfo(coinBalance);
            }
            position = getArguments().getInt("position", 0);

            // Both the coin object and its coin name must be present; coinId is copied as-is, even
            // if null.
            if (selectedCoin != null && selectedCoin.coin != null) {
                coinName = selectedCoin.coin;
                coinId = selectedCoin.coinId;
                LogUtils.d(TAG, "初始化选择的币种为——>" + coinName);
            }
            isBalanceVisible = SpUtil.getBoolean(getHostContext(), "is_assets_visible", true);
        }
        // dataList is created before refreshing starts because the load path clears and appends to
        // it.
        dataList = new ArrayList<>();
        pullRecycler.setRefreshing();
    }

    //重新获取币种数据，同步保存在本地
    private void fetchCoinList() {
        LogUtils.d(TAG, "fetchCoinListData");
        showLoading();
        WalletProto proto = new WalletProto();
        WalletProto.CoinBalanceInfoRequest coinBalanceInfoRequest =
                new WalletProto.CoinBalanceInfoRequest("");
        proto.queryCoinBalanceInfo(coinBalanceInfoRequest, new ProtoBase.ResultCallback<CoinBalanceSimpleInfoListDao>() {
            @Override
            public void onSuccess(CoinBalanceSimpleInfoListDao result) {
                hideLoading();
                if (result != null && result.result != null && result.result.list != null) {
                    if (result.result.list.size() > 0) {
                        if (result.result.list != null) {
                            // The existing list object is reused when present, and is created only
                            // on the first fetch.
                            if (coinList != null) {
                                coinList.clear();
                            } else {
                                coinList = new ArrayList<>();
                            }
                            coinList.addAll(result.result.list);
                            // coinList is now non-empty, so this call opens the dialog instead of
                            // fetching again, which keeps the two methods from looping.
                            showCoinSelector();
                            CoinDataHelper.saveSimpleCoinInfoListToLocal(result.result.list);
                        }
                    } else {
                        ToastUtils.showShortToast(getHostContext(), getString(R.string.obtain_again));
                    }
                }
            }

            @Override
            public void onFailure(String msg, CoinBalanceSimpleInfoListDao result) {
                hideLoading();
                ToastUtils.showLongToast(getHostContext(), msg);
                // Error-code handling runs only when the failed response carries a result with url
                // and desctxt.
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    /**
     * Example: nothing cached on the first call, so coinList stays empty and fetchCoinList runs; a
     * success with 3 coins calls back here and a dialog with those 3 opens. The callback returns
     * the picked index.
     */
    public void showCoinSelector() {
        if (coinList == null) {
            coinList = CoinDataHelper.returnSimpleCoinInfoListFromLocal();
        }
        if (coinList == null || coinList.size() == 0) {//本地币种为空,重新获取币种数据
            fetchCoinList();
        } else {
            CoinListBottomSheetDialog bottomSheetDialog = new CoinListBottomSheetDialog(getActivity(), coinList, false, new ValidationCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    super.onSuccess(integer);
                    LogUtils.d(TAG, "选定的position——>" + integer);
                    selectCoin(integer);
                }
            });
            bottomSheetDialog.show();
        }

    }

    private void selectCoin(Integer index) {
        // The index must be below the list size: with 3 coins, index 2 passes and 3 is ignored.
        if (coinList != null && coinList.size() > index) {
            selectedCoin = coinList.get(index);
            // setCoin resets paging before loadTradeHistory runs, so the new coin's first page
            // replaces the old rows.
            setCoin(coinList.get(index).coin, coinList.get(index).coinId);
            loadTradeHistory();
        }
    }

    /**
     * Restarts at page 1 with 20 rows per page and clears noMoreData for the newly chosen coin.
     */
    private void setCoin(String coin, String coinId) {
        pageIndex = 1;
        pageSize = 20;
        coinName = coin;
        this.coinId = coinId;
        noMoreData = false;
    }

    private void loadTradeHistory() {
        if (StringUtils.isBlank(coinId)) {
            ToastUtils.showShortToast(getHostContext(), getString(R.string.obtain_again));
            return;
        }
        WalletProto walletProto = new WalletProto();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;

        // Page number and size are sent as strings, with the session token from AppCache.
        WalletProto.TradeListRequest tradeListRequest = new WalletProto.TradeListRequest(
                pageIndex + "",
                pageSize + "",
                token,
                transferType,
                coinId
        );

        walletProto.queryTradeList(tradeListRequest, new ProtoBase.ResultCallback<TradeHistoryDao>() {
            @Override
            public void onSuccess(TradeHistoryDao result) {
                if (result != null && result.allInfo != null) {
                    if (StringUtils.isNotBlank(result.allInfo.introduce)) {
                        introduce = result.allInfo.introduce;
                    }
                    if (StringUtils.isNotBlank(result.allInfo.addr)) {
                        address = result.allInfo.addr;
                    } else {
                        address = "";
                    }
                    // The balance and host header update before the list is touched, even when the
                    // response has no pageData.
                    updateBalance(result.allInfo.amount, result.allInfo.coinAmountMap);
                    if (result.allInfo.pageData != null && result.allInfo.pageData.list != null) {
                        if (result.allInfo.pageData.list.size() >= 0) {
                            // Page 1 replaces the list. On later pages an empty result moves
                            // pageIndex back one: an empty page 3 leaves pageIndex at 2, so the
                            // next onLoadMore asks for page 3 again.
                            if (pageIndex == 1) {
                                dataList.clear();//第一次进来，清空列表
                                noMoreData = result.allInfo.pageData.list.size() == 0;
                            } else {
                                noMoreData = false;
                                if (result.allInfo.pageData.list == null || result.allInfo.pageData.list.size() == 0) {
                                    pageIndex--;
                                }
                            }
                            if (result.allInfo.pageData.list != null) {
                                dataList.addAll(result.allInfo.pageData.list);
                            }
                            adapter.notifyDataSetChanged();
                            pullRecycler.onRefreshCompleted();
                            // Example with pageSize 20: page 2 returning 15 rows gives 35 < 40, so
                            // load-more turns off; 20 rows give 40, so it stays on. An empty page
                            // always turns it off.
                            if (dataList.size() < pageSize * pageIndex || result.allInfo.pageData.list.size() == 0) {
                                pullRecycler.enableLoadMore(false);
                            } else {
                                pullRecycler.enableLoadMore(true);
                            }
                        } else {
                            ToastUtils.showShortToast(getHostContext(), getString(R.string.obtain_again));
                            pullRecycler.onRefreshCompleted();
                            pullRecycler.enableLoadMore(false);
                        }
                    }
                }

            }

            @Override
            public void onFailure(String msg, TradeHistoryDao result) {
                ToastUtils.showLongToast(getHostContext(), msg);
                // The toast is shown first; with no host activity the method returns before any UI
                // or error handling.
                if (getActivity() == null) return;
                // Stopping the refresh and disabling load-more are posted to the activity's UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                });
                if (result != null && result.allInfo != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.allInfo.url, result.allInfo.desctxt);
                }
            }
        });
    }

    /**
     * The stored amount and map change only when the amount is non-blank and the map is present.
     * Otherwise the previous values stay, and the host is still refreshed with the current
     * address.
     */
    private void updateBalance(String coinAmount, CoinBalanceDao.CoinAmountMap coinAmountMap) {
        //更新当前所选币种的余额信息
        if (StringUtils.isNotBlank(coinAmount) && coinAmountMap != null) {
            selectedCoin.amount = coinAmount;
            selectedCoin.coinAmountMap = coinAmountMap;
        }
        if (getActivity() != null) {
            // Only a CoinInfoHomeActivity host receives the header refresh; any other host gets
            // nothing.
            if (getActivity() instanceof CoinInfoHomeActivity) {
                ((CoinInfoHomeActivity) getActivity()).refreshTopView(selectedCoin, address);
            }
        }
    }

    /**
     * Only pageIndex is reset here; noMoreData and the old rows change when the response arrives.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadTradeHistory();

    }

    /**
     * pageIndex grows before the request; loadTradeHistory moves it back when that page comes back
     * empty.
     */
    @Override
    public void onLoadMore() {
        pageIndex++;
        loadTradeHistory();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        } else if (viewType == TYPE_EMPTY) {
            return createEmptyViewHolder(parent);
        } else {
            return createRecordViewHolder(parent);
        }
    }

    private BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    private BaseViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_coin_detail, parent, false);
        return new HeaderViewHolder(view);
    }

    private BaseViewHolder createRecordViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_coin_transfer_record, parent, false);
        return new TransferRecordViewHolder(view);
    }

    /**
     * The position is ignored: every row gets the same type, chosen only by noMoreData.
     */
    @Override
    protected int getItemViewType(int position) {
        if (noMoreData) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Looks up the header widgets by id; onBind and onItemClick leave them as inflated.
     */
    class HeaderViewHolder extends BaseViewHolder {
        private ImageView backIv, iconIv;
        private TextView coinNameTitleTv, coinAmountTv, coinNameTv, coinUnitTv, coinAddressTv, copyTv;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            backIv = (ImageView) itemView.findViewById(R.id.backIv);
            iconIv = (ImageView) itemView.findViewById(R.id.iconIv);
            coinNameTitleTv = (TextView) itemView.findViewById(R.id.coinNameTitleTv);
            coinAmountTv = (TextView) itemView.findViewById(R.id.coinAmountTv);
            coinNameTv = (TextView) itemView.findViewById(R.id.coinNameTv);
            coinUnitTv = (TextView) itemView.findViewById(R.id.coinUnitTv);
            coinAddressTv = (TextView) itemView.findViewById(R.id.coinAddressTv);
            copyTv = (TextView) itemView.findViewById(R.id.copyTv);
        }


        /**
         * Copies only a non-blank address, then confirms with a short toast.
         */
        private void copyAddress() {
            if (StringUtils.isNotBlank(coinAddressTv.getText().toString())) {
                ClipboardUtils.copyToClipboard(getHostContext(), coinAddressTv.getText().toString());
                ToastUtils.showShortToast(getHostContext(), getString(R.string.copy_success));
            }
        }

        @Override
        public void onBind(int pos) {

        }

        @Override
        public void onItemClick(View view, int pos) {

        }
    }

    /**
     * Binds one TradeHistoryInfo to the icon, counterpart, time, amount and status views of a
     * record row.
     */
    class TransferRecordViewHolder extends BaseViewHolder {
        ImageView coinIv;
        TextView coinAddressNameTv, dateTimeTv, amountTv, statusTv;

        public TransferRecordViewHolder(View itemView) {
            super(itemView);
            coinAddressNameTv = (TextView) itemView.findViewById(R.id.coinAddressNameTv);
            dateTimeTv = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountTv = (TextView) itemView.findViewById(R.id.amountTv);
            coinIv = (ImageView) itemView.findViewById(R.id.coinIv);
            statusTv = (TextView) itemView.findViewById(R.id.statusTv);
        }

        @Override
        public void onBind(int pos) {
            TradeHistoryDao.TradeHistoryInfo data = dataList.get(pos);
            // "pay" gets the outgoing icon and a minus sign, "receive" the incoming icon and a
            // plus sign. Any other or blank type leaves the icon and amount as the recycled row
            // last had them.
            if (StringUtils.isNotBlank(data.transferType)) {
                if (data.transferType.equals("pay")) {
                    com.bumptech.glide.Glide.with(getHostContext()).load(Integer.valueOf(R.mipmap.icon_transfer_out_solid)).into(coinIv);
                    amountTv.setText("-" + data.amount + " ");
                    if (StringUtils.isNotBlank(data.toCoinAddr)) {
                        coinAddressNameTv.setText(StringUtils.maskName(data.toCoinAddr));
                    } else {
                        coinAddressNameTv.setText("......");
                    }
                    coinAddressNameTv.setText(getString(R.string.transfer));
                } else {
                    if (data.transferType.equals("receive")) {
                        com.bumptech.glide.Glide.with(getHostContext()).load(Integer.valueOf(R.mipmap.icon_transfer_in_solid)).into(coinIv);
                        amountTv.setText("+" + data.amount + " ");
                        if (StringUtils.isNotBlank(data.fromCoinAddr)) {
                            coinAddressNameTv.setText(StringUtils.maskName(data.fromCoinAddr));
                        } else {
                            coinAddressNameTv.setText("......");
                        }
                        coinAddressNameTv.setText(getString(R.string.receipt_money));
                    }
                }
            }
            // A blank time is written as "" so a recycled row does not keep an earlier record's
            // time.
            if (StringUtils.isNotBlank(data.createTime)) {
                dateTimeTv.setText(data.createTime);
            } else {
                dateTimeTv.setText("");
            }
            // recdStatus picks the text color: "1", "0", "2", "5" and "4" each have their own
            // color resource, and any other non-blank code uses FONT_GRAY.
            if (StringUtils.isNotBlank(data.recdStatus)) {
                if (data.recdStatus.equals("1")) {
                    statusTv.setText(R.string.status_success);
                    statusTv.setTextColor(getResources().getColor(R.color.bg_success));
                } else if (data.recdStatus.equals("0")) {
                    statusTv.setText(R.string.status_fail);
                    statusTv.setTextColor(getResources().getColor(R.color.red_light_dark));
                } else if (data.recdStatus.equals("2")) {
                    statusTv.setText(R.string.status_checking);
                    statusTv.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (data.recdStatus.equals("5")) {
                    statusTv.setText(R.string.status_operating);
                    statusTv.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (data.recdStatus.equals("4")) {
                    statusTv.setTextColor(getResources().getColor(R.color.blue_former));
                } else {
                    statusTv.setTextColor(getResources().getColor(R.color.FONT_GRAY));
                }
            }
            // The final status text comes from recdStatusStr, or "" when it is blank. For example,
            // recdStatus "2" with a blank recdStatusStr gives yellow_dark coloring and no text.
            if (StringUtils.isNotBlank(data.recdStatusStr)) {
                statusTv.setText(data.recdStatusStr);
            } else {
                statusTv.setText("");
            }
        }

        @Override
        public void onItemClick(View view, int pos) {
            // The detail screen opens only for a record with a non-blank recdId, passed under the
            // "recdId" extra.
            if (dataList.get(pos) != null && StringUtils.isNotBlank(dataList.get(pos).recdId)) {
                startActivity(new Intent(getActivity(), TradeHistoryDetailActivity.class)
                        .putExtra("recdId", dataList.get(pos).recdId));
            }
        }
    }

    /**
     * Holds the inflated item_empty_view with nothing to bind; used when getItemViewType returns
     * TYPE_EMPTY.
     */
    class EmptyViewHolder extends BaseViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(int pos) {

        }

        @Override
        public void onItemClick(View view, int pos) {

        }
    }
}
