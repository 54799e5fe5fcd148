/*
 * Shows one coin's balance, its value in the user's chosen fiat currency, its wallet address and a
 * paged list of its transfer records, with bottom buttons that open the receive and transfer
 * screens for that coin. The coin arrives as a serialized CoinBalance in the launching Intent;
 * initViewModel reads it and asks the recycler to refresh, and onRefresh and onLoadMore drive
 * fetchTradeHistory page by page. Each answer updates the shared fields address, introduction and
 * selectedCoin's amounts and rebuilds items, whose first entry is a placeholder standing for the
 * header row. Tapping the coin title opens a picker filled from memory, local storage or the
 * network; a pick resets paging and reloads the history for the new coin.
 */
package com.belveria.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.TradeHistoryDao;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from items by index: position 0 is the header built from activity fields, position 1
 * is the empty-state row while isListEmpty is set, and every other position is a transfer record.
 */
public class CoinDetailActivity extends BaseListActivity<TradeHistoryDao.TradeHistoryInfo> {
    private static final String TAG = "CoinDetailActivity";
    /**
     * onCreateViewHolder compares view types against the literals 0 and 2 rather than these names,
     * so these values must stay in step with it.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    private int position = 0;
    private LinearLayout container;
    /**
     * Passed as the "coin_name" extra to the receive and transfer screens, so after a pick those
     * buttons follow the new coin.
     */
    private String coinName = "";
    /**
     * Sent unchanged as the transfer-type filter in every record request.
     */
    private String transferType = "UsualTransfer";
    /**
     * Gates fetchTradeHistory: while blank, it shows the retry toast and sends no request.
     */
    private String coinId = "";

    /**
     * Re-read from preferences on each header bind, so a currency change shows after the next
     * rebind.
     */
    private String currency;
    /**
     * Source of everything the header shows; while null, the header bind returns early and the
     * views keep their inflated content.
     */
    private SimpleCoinInfo selectedCoin;
    /**
     * Filled lazily, first from local storage and then from the network, and reused for every
     * later picker.
     */
    private List<SimpleCoinInfo> coinList;
    /**
     * Set when page one has no records; getItemViewType then maps position 1 to the empty row.
     */
    private boolean isListEmpty = false;

    /**
     * Replaced only by a non-blank introduce in an answer, so a blank one keeps the previous text.
     */
    private String introduction = "";
    /**
     * Replaced on every answer; a blank answer clears it and the header hides the address view.
     */
    private String address = "";
    /**
     * Read from preferences with a default of true when the key is absent.
     */
    private boolean assetsVisible = true;

    @Override
    protected void initData() {
        super.initData();
        // The title bar is hidden on the next line because the header row carries its own back
        // icon and title.
        com.github.zackratos.ultimatebar.UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        setListTitleBarVisible(false);
    }

    /**
     * Used when no coin list is in memory or in local storage; a loading dialog covers the request
     * and is hidden on both success and failure.
     */
    private void fetchCoinListData() {
        LogUtils.log(TAG, "fetchCoinListData");
        showLoadingDialog();

        new WalletProto().queryCoinBalanceInfo(new WalletProto.CoinBalanceInfoRequest(""), new ProtoBase.ResultCallback<CoinBalanceSimpleInfoListDao>() {

            @Override
            public void onSuccess(CoinBalanceSimpleInfoListDao data) {
                hideLoadingDialog();
                // A null list counts as a failed fetch and shows the retry toast; an empty list
                // still opens the picker with no entries.
                if (data.result.list != null && data.result.list.size() >= 0) {
                    if (data.result.list != null) {
                        // Refills the existing list in place when one exists, so every holder of
                        // this list reference sees the new entries.
                        if (coinList != null) {
                            coinList.clear();
                        } else {
                            coinList = new ArrayList<>();
                        }
                        coinList.addAll(data.result.list);
                        showCoinPicker();
                        // Saved after the picker opens, so a later screen whose coinList is still
                        // null can load it from local storage without a request.
                        CoinDataHelper.saveSimpleCoinInfoListToLocal(data.result.list);
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), getString(R.string.obtain_again));
                }
            }

            @Override
            public void onFailure(String errorMsg, CoinBalanceSimpleInfoListDao data) {
                hideLoadingDialog();
                ToastUtils.showLongToast((Context) getActivity(), errorMsg);
                // The error code and the result's url and desctxt go to handleErrorCode only when
                // the failure carries a result.
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // onStart opens the receive screen and onSkip the transfer screen; both read coinName at
        // tap time, not when the listener is set.
        setBottomButtons(true, 0, 0, new ValidationCallback() {
            @Override
            public void onStart() {
                super.onStart();
                //收币
                startActivity(new Intent(getActivity(), ReceiptMoneyActivity.class).putExtra("coin_name", coinName));
            }

            @Override
            public void onSkip() {
                super.onSkip();
                //转账
                startActivity(new Intent(getActivity(), TransferAccountActivity.class).putExtra("coin_name", coinName));
            }
        });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        if (getIntent() != null) {
            // The extra is converted to a SimpleCoinInfo; without it selectedCoin stays null,
            // coinId stays blank and every history fetch ends in the retry toast.
            CoinBalance coinBalance = (CoinBalance) getIntent().getSerializableExtra("coinBalance");
            if (coinBalance != null) {
                selectedCoin = CoinDataHelper.transferCoinBalanceToSimpleCoinInfo(coinBalance);
            }
            position = getIntent().getIntExtra("position", 0);
            // coinName and coinId are only taken when the coin name is non-null, which keeps
            // coinId blank whenever selectedCoin is unusable.
            if (selectedCoin != null && selectedCoin.coin != null) {
                coinName = selectedCoin.coin;
                coinId = selectedCoin.coinId;
                LogUtils.log(TAG, "初始化选择的币种为——>" + coinName);
            }

            assetsVisible = SpUtil.getBoolean2(getApplicationContext(), "is_assets_visible", true);
        }

        // items must exist before any answer arrives, since onSuccess clears and refills it.
        items = new ArrayList<>();
        recycler.startRefresh();
    }

    /**
     * Example: after an empty page one, items holds two placeholders and positions 0 and 1 give
     * TYPE_HEADER and TYPE_EMPTY; with records, position 1 gives TYPE_ITEM.
     */
    @Override
    protected int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            if (position == 1 && isListEmpty) {
                return TYPE_EMPTY;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Going back to page one also makes fetchTradeHistory rebuild items from scratch instead
        // of appending.
        pageNumber = 1;
        fetchTradeHistory();
    }

    @Override
    public void onLoadMore() {
        // The counter moves before the request; an empty later page moves it back in onSuccess.
        pageNumber++;
        fetchTradeHistory();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 2 gets a record holder.
        if (viewType == 0) {
            return createHeaderHolder(parent);
        } else if (viewType == 2) {
            return createEmptyHolder(parent);
        } else {
            return createRecordHolder(parent);
        }
    }

    /**
     * The empty row's holder binds nothing, so the inflated layout alone shows the empty state.
     */
    private BaseViewHolder createEmptyHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    private BaseViewHolder createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_coin_detail, parent, false);
        return new HeaderViewHolder(v);
    }

    private BaseViewHolder createRecordHolder(ViewGroup parent) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_coin_transfer_record, parent, false);
        return new RecordViewHolder(v);
    }

    /**
     * Requests one page of records for coinId with the cached user token; the answer also carries
     * the coin's address, introduction and fresh balance, so every page refreshes the header as
     * well as the list.
     */
    private void fetchTradeHistory() {
        if (StringUtils.isBlank(coinId)) {
            ToastUtils.showLongToast(getActivity(), getString(R.string.obtain_again));
            return;
        }

        WalletProto walletProto = new WalletProto();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;

        // Page number and page size are sent as decimal strings.
        walletProto.queryTradeList(new WalletProto.TradeListRequest(pageNumber + "", pageSize + "", token, transferType, coinId)
                , new ProtoBase.ResultCallback<TradeHistoryDao>() {
                    @Override
                    public void onSuccess(TradeHistoryDao data) {
                        if (StringUtils.isNotBlank(data.allInfo.introduce)) {
                            introduction = data.allInfo.introduce;
                        }
                        if (StringUtils.isNotBlank(data.allInfo.addr)) {
                            address = data.allInfo.addr;
                        } else {
                            address = "";
                        }

                        // Runs before notifyDataSetChanged so the header rebind shows the new
                        // balance and fiat values.
                        updateCoinAmount(data.allInfo.amount, data.allInfo.coinAmountMap);

                        if (data.allInfo.pageData.list == null || data.allInfo.pageData.list.size() >= 0) {
                            // Page one starts over: a placeholder at index 0 stands for the
                            // header, and with no records a second placeholder at index 1 stands
                            // for the empty row, which isListEmpty routes to TYPE_EMPTY.
                            if (pageNumber == 1) {
                                items.clear();
                                items.add(new TradeHistoryDao.TradeHistoryInfo());
                                if (data.allInfo.pageData.list == null || data.allInfo.pageData.list.size() == 0) {
                                    items.add(new TradeHistoryDao.TradeHistoryInfo());
                                    isListEmpty = true;
                                } else {
                                    isListEmpty = false;
                                }
                            } else {
                                // Later pages never show the empty row; their records are appended
                                // after the existing entries.
                                isListEmpty = false;
                                if (data.allInfo.pageData.list == null || data.allInfo.pageData.list.size() == 0) {
                                    // An empty later page rolls the counter back to the last
                                    // page loaded, and load-more is turned off below.
                                    pageNumber--;
                                }
                            }

                            if (data.allInfo.pageData.list != null) {
                                // Records are appended after any placeholders, so on page one the
                                // first record sits at index 1.
                                items.addAll(data.allInfo.pageData.list);
                            }

                            adapter.notifyDataSetChanged();

                            recycler.refreshComplete();
                            // Example with pageSize 20: page one with 20 records gives 21 items,
                            // not below 20, so load-more stays on; page two with 5 gives 26, below
                            // 40, so it turns off. An empty page one gives 2 items, below 20, so
                            // it turns off.
                            if (items.size() < pageSize * pageNumber || data.allInfo.pageData.list == null || data.allInfo.pageData.list.size() == 0) {
                                recycler.setLoadMoreEnabled(false);
                            } else
                                recycler.setLoadMoreEnabled(true);

                        } else {
                            // This branch also stops the refresh spinner and disables load-more.
                            ToastUtils.showLongToast(getActivity(), getString(R.string.obtain_again));
                            recycler.refreshComplete();
                            recycler.setLoadMoreEnabled(false);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, TradeHistoryDao data) {
                        ToastUtils.showLongToast(getActivity(), errorMsg);
                        // The recycler calls are posted to the UI thread here, so the spinner
                        // stops and further paging is disabled even after a failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.refreshComplete();
                                recycler.setLoadMoreEnabled(false);
                            }
                        });

                        // The error code and allInfo's url and desctxt go to handleErrorCode only
                        // when the failure carries allInfo.
                        if (data != null && data.allInfo != null) {
                            DisplayUtil.handleErrorCode(getActivity(), data.code, data.allInfo.url, data.allInfo.desctxt);
                        }
                    }
                });
    }

    /**
     * The balance and its values the record list answers replace selectedCoin's; a blank amount or
     * a missing map keeps the old ones. fetchTradeHistory only runs with a non-blank coinId, and
     * coinId is only set together with selectedCoin, so selectedCoin is set here.
     */
    private void updateCoinAmount(String amount, CoinBalanceDao.CoinAmountMap coinAmountMap) {
        if (StringUtils.isNotBlank(amount) && coinAmountMap != null) {
            selectedCoin.amount = amount;
            selectedCoin.coinAmountMap = coinAmountMap;
        }
    }

    /**
     * Resets paging to page one with size 20 so the next fetch rebuilds the list for the new coin,
     * and clears isListEmpty until that answer arrives; selectedCoin is set by the caller.
     */
    private void selectCoin(String coinName, String coinId) {
        pageNumber = 1;
        pageSize = 20;
        this.coinName = coinName;
        this.coinId = coinId;
        isListEmpty = false;
    }

    /**
     * Binds from activity fields, not from items; its placeholder entry only reserves position 0.
     */
    class HeaderViewHolder extends BaseViewHolder {
        private ImageView backIcon, coinIcon;
        private TextView copyButton, coinNameText, coinAmount, coinUnit;
        private TextView coinNameTitle, coinAddress;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            backIcon = (ImageView) itemView.findViewById(R.id.backIv);
            coinIcon = (ImageView) itemView.findViewById(R.id.iconIv);
            coinNameTitle = (TextView) itemView.findViewById(R.id.coinNameTitleTv);
            coinAmount = (TextView) itemView.findViewById(R.id.coinAmountTv);
            coinNameText = (TextView) itemView.findViewById(R.id.coinNameTv);
            coinUnit = (TextView) itemView.findViewById(R.id.coinUnitTv);
            coinAddress = (TextView) itemView.findViewById(R.id.coinAddressTv);
            copyButton = (TextView) itemView.findViewById(R.id.copyTv);
        }

        @Override
        public void bind(int position) {
            if (selectedCoin == null) {
                return;
            }

            // Defaults to the USD choice when no currency is stored.
            currency = SpUtil.getString2(getApplicationContext(), "currency_select", CurrencySelectActivity.usdSelect);
            //货币名称
            if (StringUtils.isNotBlank(selectedCoin.coin)) {
                coinNameText.setText(selectedCoin.coin);
                coinNameTitle.setText(selectedCoin.coin);
            } else {
                coinNameText.setText("");
            }

            if (StringUtils.isNotBlank(selectedCoin.icon)) {
                com.bumptech.glide.Glide.with(getApplicationContext()).load(selectedCoin.icon)
                        .into(coinIcon);
            }

            //币种总额
            double doubleAmount = 0;
            // A null or unparsable amount throws, the exception is caught, and the header shows
            // the formatted value of 0.
            try {
                doubleAmount = Double.parseDouble(selectedCoin.amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            coinAmount.setText(StringUtils.formatDecimal(doubleAmount));

            //设置合计
            if (CurrencySelectActivity.rmbSelect.equals(currency) || currency.contains("RMB")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.rmb)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.rmb, 4);
                    coinUnit.setText("≈ " + getString(R.string.COIN_UNIT) + text);
                } else {
                    coinUnit.setText(getString(R.string.COIN_UNIT) + "0 ");
                }
            } else if (CurrencySelectActivity.usdSelect.equals(currency) || currency.contains("USD")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.usd)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.usd, 4);
                    // Unlike the others, USD puts its unit after the number as " U" instead of
                    // before it from a string resource.
                    coinUnit.setText("≈ " + text + " U");
                } else {
                    coinUnit.setText("0 U");
                }
            } else if (CurrencySelectActivity.eurSelect.equals(currency) || currency.contains("EUR")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.eur)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.eur, 4);
                    coinUnit.setText("≈ " + getString(R.string.COIN_EUR) + text);
                } else {
                    coinUnit.setText(getString(R.string.COIN_EUR) + "0 ");
                }
            } else if (CurrencySelectActivity.gbpSelect.equals(currency) || currency.contains("GBP")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.gbp)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.gbp, 4);
                    coinUnit.setText("≈ " + getString(R.string.COIN_GBP) + text);
                } else {
                    coinUnit.setText(getString(R.string.COIN_GBP) + "0 ");
                }
            } else if (CurrencySelectActivity.jpySelect.equals(currency) || currency.contains("JPY")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.jpy)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.jpy, 4);
                    coinUnit.setText("≈ " + getString(R.string.COIN_JPY) + text);
                } else {
                    coinUnit.setText(getString(R.string.COIN_JPY) + "0 ");
                }
            } else if (CurrencySelectActivity.hkdSelect.equals(currency) || currency.contains("HKD")) {
                if (selectedCoin.coinAmountMap != null && StringUtils.isNotBlank(selectedCoin.coinAmountMap.hkd)) {
                    String text = StringUtils.formatScaleTrimmed(selectedCoin.coinAmountMap.hkd, 4);
                    coinUnit.setText("≈ " + getString(R.string.COIN_HKD) + text);
                } else {
                    coinUnit.setText(getString(R.string.COIN_HKD) + "0 ");
                }
            } else {
                coinUnit.setText("");
            }
            //回显钱包地址
            if (StringUtils.isNotBlank(address)) {
                coinAddress.setVisibility(View.VISIBLE);
                coinAddress.setText(address);
            } else {
                // INVISIBLE rather than GONE, so the header keeps its height when there is no
                // address.
                coinAddress.setVisibility(View.INVISIBLE);
            }

            //点击返回
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //复制钱包地址到剪贴板
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyAddress();
                }
            });
            coinAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyAddress();
                }
            });

            //选择币种
            coinNameTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coinList == null) {
                        coinList = CoinDataHelper.returnSimpleCoinInfoListFromLocal();
                    }

                    if (coinList != null && coinList.size() != 0) {
                        showCoinPicker();
                    } else
                        fetchCoinListData();
                }
            });
        }

        /**
         * Copies whatever text the address view holds, and only shows the success toast when that
         * text is non-blank.
         */
        private void copyAddress() {
            if (StringUtils.isNotBlank(coinAddress.getText().toString())) {
                ClipboardUtils.copyToClipboard(getApplicationContext(), coinAddress.getText().toString());
                ToastUtils.showLongToast(getActivity(), CoinDetailActivity.this.getString(com.belveria.wallet.R.string.copy_success));
            }
        }

        @Override
        public void onItemClick(View v, int position) {

        }

    }

    /**
     * Binds one transfer record taken from items at the adapter position.
     */
    class RecordViewHolder extends BaseViewHolder {
        ImageView coinIcon;
        TextView addressName, dateTime, amount, status;

        public RecordViewHolder(View itemView) {
            super(itemView);
            addressName = (TextView) itemView.findViewById(R.id.coinAddressNameTv);
            dateTime = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amount = (TextView) itemView.findViewById(R.id.amountTv);
            coinIcon = (ImageView) itemView.findViewById(R.id.coinIv);
            status = (TextView) itemView.findViewById(R.id.statusTv);
        }

        @Override
        public void bind(int position) {
            // The cast works because record rows use the same index into items as the adapter
            // position.
            TradeHistoryDao.TradeHistoryInfo item = (TradeHistoryDao.TradeHistoryInfo) items.get(position);
            if (StringUtils.isNotBlank(item.transferType)) {
                // "pay" rows get the outgoing icon and a minus sign, and "receive" rows the
                // incoming icon and a plus sign.
                if (item.transferType.equals("pay")) {
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.icon_transfer_out_solid))
                            .into(coinIcon);
                    amount.setText("-" + item.amount + " " + item.coinName);
                    if (StringUtils.isNotBlank(item.toCoinAddr)) {
                        addressName.setText(StringUtils.maskName(item.toCoinAddr));
                    } else addressName.setText("......");
                    addressName.setText(getString(R.string.transfer));
                } else if (item.transferType.equals("receive")) {
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.icon_transfer_in_solid))
                            .into(coinIcon);
                    amount.setText("+" + item.amount + " " + item.coinName);
                    if (StringUtils.isNotBlank(item.fromCoinAddr)) {
                        addressName.setText(StringUtils.maskName(item.fromCoinAddr));
                    } else addressName.setText("......");
                    addressName.setText(getString(R.string.receipt_money));
                }
            }


            if (StringUtils.isNotBlank(item.createTime)) {
                dateTime.setText(item.createTime);
            } else {
                dateTime.setText("");
            }

            // Clearing the text first stops a recycled row from keeping the previous record's
            // status.
            status.setText("");
            if (StringUtils.isNotBlank(item.recdStatus)) {//0：转账失败，1：转账完成，2：确认中，5：操作中
                if (item.recdStatus.equals("1")) {
                    status.setText(R.string.status_success);
                    status.setTextColor(getResources().getColor(R.color.green));
                } else if (item.recdStatus.equals("0")) {
                    status.setText(R.string.status_fail);
                    status.setTextColor(getResources().getColor(R.color.red_light_dark));
                } else if (item.recdStatus.equals("2")) {
                    status.setText(R.string.status_checking);
                    status.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (item.recdStatus.equals("5")) {
                    status.setText(R.string.status_operating);
                    status.setTextColor(getResources().getColor(R.color.yellow_dark));
                } else if (item.recdStatus.equals("4")) {
                    // Status "4" only sets a color, so its text stays empty unless recdStatusStr
                    // supplies one.
                    status.setTextColor(getResources().getColor(R.color.blue_former));
                } else {
                    status.setTextColor(getResources().getColor(R.color.FONT_GRAY));
                }
            }

            //如果后台返回的状况码的中文描述不为空，则优先展示描述
            if (StringUtils.isNotBlank(item.recdStatusStr)) {
                status.setText(item.recdStatusStr);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            // Rows without a recdId ignore taps; the others open the detail screen with that id.
            if (items.get(position) != null && StringUtils.isNotBlank(items.get(position).recdId)) {
                startActivity(new Intent(getActivity(), TradeHistoryDetailActivity.class)
                        .putExtra("recdId", items.get(position).recdId));
            }
        }
    }

    private void showCoinPicker() {
        // The picker reports the chosen index into coinList, which onCoinSelected checks and
        // applies.
        new CoinListBottomSheetDialog(getActivity(), coinList, false, new ValidationCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                super.onSuccess(integer);
                LogUtils.log(TAG, "选定的position——>" + integer);
                onCoinSelected(integer);
            }
        }).show();
    }

    private void onCoinSelected(Integer integer) {
        // An index at or past the list's size is ignored; for example, with 3 coins, index 3 does
        // nothing.
        if (coinList != null && coinList.size() > integer) {
            // selectedCoin is set before the fetch so that updateCoinAmount writes the fresh
            // balance onto the coin just picked.
            selectedCoin = coinList.get(integer);
            selectCoin(coinList.get(integer).coin, coinList.get(integer).coinId);
            fetchTradeHistory();
        }
    }

    /**
     * Fills the empty-state row; it binds nothing and ignores taps.
     */
    class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }

        @Override
        public void onItemClick(View v, int position) {

        }
    }

}
