/*
 * Shows a Bitcoin wallet's detail screen: a header row with the coin name, amount and converted
 * value, then a paged list of the address's transactions fetched through BlockchainProto. Intent
 * extras read in initData feed the header and are passed on to the receive, transfer and
 * trade-detail screens. onRefresh resets to page 1 and onLoadMore advances pageNumber, and both
 * call loadRecords. loadRecords rebuilds or extends items, keeping a placeholder entity at index 0
 * for the header and, when the first page is empty, a second one that getItemViewType maps to the
 * empty view. A successful return from the transfer screen refreshes the list.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDReceiptActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.AddressInfoEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxDetailEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public class HDBtcCoinDetailActivity extends BaseListActivity<TxDetailEntity> {

    /**
     * Tag for the debug logs written in RecordHolder.onBind and onActivityResult.
     */
    private static final String TAG = "CoinDetailActivity";

    /**
     * Request code that onActivityResult matches to know the transfer screen has returned.
     */
    private static final int REQUEST_TRANSFER_BTC = 1000;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than header or empty builds a record row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Set by loadRecords when page 1 comes back with no transactions, so getItemViewType shows
     * position 1 as the empty view.
     */
    private boolean hasNoRecords = false;
    /**
     * coinRate and coinSymbol stay null until initData reads them, and the header only shows a
     * converted value when coinRate is not null.
     */
    private String walletAddress = "", coinRate, coinSymbol;
    private boolean isAssetsVisible = true;
    private String coinName = "";
    private String coinAmount = "";

    @Override
    protected void initData() {
        super.initData();
        com.github.zackratos.ultimatebar.UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        //default title bar invisible
        setListTitleBarVisible(false);
        // getStringExtra returns null for a missing extra, so any of these fields can end up null.
        if (getIntent() != null) {
            walletAddress = getIntent().getStringExtra("wallet_address");
            coinName = getIntent().getStringExtra("coin_name");
            coinAmount = getIntent().getStringExtra("coin_amount");
            coinRate = getIntent().getStringExtra("coin_rate");
            coinSymbol = getIntent().getStringExtra("coin_symbol");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // onStart opens the receive screen with name and address; onSkip opens the transfer screen
        // with every coin extra.
        setBottomButtons(true, R.drawable.hd_shape_button_gold_radius, R.drawable.hd_shape_button_dark_radius, new ValidationCallback() {
            @Override
            public void onStart() {
                super.onStart();
                startActivity(new Intent(getActivity(), HDReceiptActivity.class)
                        .putExtra("coin_name", coinName)
                        .putExtra("wallet_address", walletAddress));
            }

            @Override
            public void onSkip() {
                super.onSkip();
                // Started for a result so onActivityResult can reload the records after a
                // transfer.
                startActivityForResult(new Intent(getActivity(), TransferBtcActivity.class)
                        .putExtra("coin_name", coinName)
                        .putExtra("wallet_address", walletAddress)
                        .putExtra("coin_rate", coinRate)
                        .putExtra("coin_symbol", coinSymbol)
                        .putExtra("coin_amount", coinAmount), REQUEST_TRANSFER_BTC);
            }
        });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            isAssetsVisible = SpUtil.getBoolean2(getApplicationContext(), "is_assets_visible", true);
        }
        // pageNumber, pageSize, items, adapter and recycler are fields of the base list class.
        items = new ArrayList<>();
        recycler.setRefreshing();
    }

    private void loadRecords() {
        // No request is sent without an address; TextUtils.isEmpty also treats a null extra as
        // empty.
        if (TextUtils.isEmpty(walletAddress)) {
            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
            return;
        }
        // The callbacks read pageNumber again, so they assume it has not changed between the
        // request and the reply.
        new BlockchainProto().getTransactions(walletAddress, pageNumber, pageSize, new ProtoBase.ResultCallback<AddressInfoEntity>() {
            @Override
            public void onSuccess(AddressInfoEntity result) {
                if (result != null && result.txs != null) {
                    // Page 1 replaces the list: the placeholder at index 0 backs the header row,
                    // and for an empty page a second placeholder at index 1 backs the empty view,
                    // giving items of size 2 with hasNoRecords true.
                    if (pageNumber == 1) {
                        items.clear();
                        items.add(new TxDetailEntity());
                        if (result.txs.size() == 0) {
                            items.add(new TxDetailEntity());
                            hasNoRecords = true;
                        } else {
                            hasNoRecords = false;
                        }
                    } else {
                        // On a later page an empty reply rolls pageNumber back, so the next
                        // onLoadMore asks for the same page again instead of skipping one.
                        hasNoRecords = false;
                        if ((result.txs == null || result.txs.size() == 0)) {
                            --pageNumber;
                        }
                    }
                    // Transactions are appended after the placeholders, so on page 1 the first
                    // transaction sits at index 1.
                    if (result.txs != null)
                        items.addAll(result.txs);
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // items counts the header row too, so it holds one more entry than the loaded
                    // transactions, and that row is left out of the count. For example, with
                    // pageSize 10, a first page of 10 transactions gives 11 items, or 10 without
                    // the header, which is not below 10, so load-more stays on. An empty page
                    // turns it off.
                    if (items.size() - 1 < pageSize * pageNumber || result.txs.size() == 0) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }
                } else {
                    // A null result or null txs leaves items untouched; only the refresh indicator
                    // is stopped and load-more turned off.
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String error, AddressInfoEntity result) {
                // The list updates are posted with runOnUiThread so they run on the main thread.
                ToastUtils.showToast(getActivity(), error);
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
        // Resetting to 1 makes loadRecords clear items and re-add the header placeholder.
        pageNumber = 1;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; loadRecords undoes this when the page comes back empty.
        ++pageNumber;
        loadRecords();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (i == TYPE_HEADER) {
            return createHeaderHolder(parent);
        } else if (i == TYPE_EMPTY) {
            return createEmptyHolder(parent);
        } else {
            return createRecordHolder(parent);
        }
    }

    private BaseViewHolder createEmptyHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false);
        return new EmptyHolder(view);
    }

    private BaseViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hd_header_coin_detail, parent, false);
        return new HeaderHolder(view);
    }

    private BaseViewHolder createRecordHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.hd_item_coin_transfer_record, parent, false);
        return new RecordHolder(view);
    }

    /**
     * Position 0 is always the header and position 1 is the empty view only while hasNoRecords is
     * set; with three transactions, positions 1 to 3 are records.
     */
    @Override
    protected int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1 && hasNoRecords) {
            return TYPE_EMPTY;
        } else {
            return TYPE_RECORD;
        }
    }

    class HeaderHolder extends BaseViewHolder {

        private ImageView backButton;
        private ImageView coinIcon;
        private TextView titleView, amountView, nameView, unitView, addressView, copyView;

        public HeaderHolder(View itemView) {
            super(itemView);
            backButton = (ImageView) itemView.findViewById(R.id.backIv);
            coinIcon = (ImageView) itemView.findViewById(R.id.iconIv);
            titleView = (TextView) itemView.findViewById(R.id.coinNameTitleTv);
            amountView = (TextView) itemView.findViewById(R.id.coinAmountTv);
            nameView = (TextView) itemView.findViewById(R.id.coinNameTv);
            unitView = (TextView) itemView.findViewById(R.id.coinUnitTv);
            addressView = (TextView) itemView.findViewById(R.id.coinAddressTv);
            copyView = (TextView) itemView.findViewById(R.id.copyTv);
        }

        @Override
        public void onBind(int position) {
            // The header binds from the activity's fields, so the placeholder entity at index 0 is
            // never read.
            titleView.setText(coinName);
            amountView.setText(coinAmount);
            if (coinRate != null) {
                // The converted value is coinAmount times coinRate, then formatted with scale 4;
                // for amount 0.5 and rate 60000 the product passed to formatScaleTrimmed is 30000.
                unitView.setText("≈ " + coinSymbol +
                        StringUtils.formatScaleTrimmed(StringUtils.multiply(coinAmount, coinRate), 4));
            }

            // The default title bar is hidden in initData, so this back button in the header is
            // the screen's own way out.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        @Override
        public void onItemClick(View child, int position) {

        }
    }

    class RecordHolder extends BaseViewHolder {

        TextView addressNameView, dateTimeView, amountView, statusView;
        ImageView coinIcon;

        public RecordHolder(View itemView) {
            super(itemView);
            addressNameView = (TextView) itemView.findViewById(R.id.coinAddressNameTv);
            dateTimeView = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountView = (TextView) itemView.findViewById(R.id.amountTv);
            coinIcon = (ImageView) itemView.findViewById(R.id.coinIv);
            statusView = (TextView) itemView.findViewById(R.id.statusTv);
        }

        @Override
        public void onBind(int position) {
            // position indexes items directly, which works because the header placeholder occupies
            // index 0.
            TxDetailEntity item = items.get(position);
            // The sign of this net amount for the wallet address picks the direction: -150000 is
            // shown as -0.0015 and treated as outgoing.
            long amount = HdDataHelper.getAmountByAddress(item, walletAddress);
            // amount is in satoshi
            amountView.setText(StringUtils.formatDecimal(amount / 100000000.0d));
            // Outgoing rows show the first address other than the wallet's; incoming rows show the
            // first input address, both masked by StringUtils.maskName.
            if (amount < 0) {
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.hd_icon_transfer_out)).into(coinIcon);
                addressNameView.setText(getString(R.string.transfer) + "  " + StringUtils.maskName(HdDataHelper.getFirstOtherAddress(item, walletAddress)));
            } else {
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.hd_icon_transfer_in)).into(coinIcon);
                String address = HdDataHelper.getFirstInputAddress(item);
                LogUtils.debug(TAG, "address——>" + address);
                addressNameView.setText(getString(R.string.receipt_money) + "  " + StringUtils.maskName(address));
            }
            // The empty-string concatenation turns the formatted timestamp into text even if it is
            // null.
            dateTimeView.setText("" + StringUtils.formatTimestamp(item.time));
        }

        @Override
        public void onItemClick(View child, int position) {
            final TxDetailEntity item = items.get(position);
            // Guards against a null entry before its hash is read.
            if (item == null) return;
            startActivity(new Intent(getActivity(), HDTradeHistoryDetailActivity.class)
                    .putExtra("trade_hash", item.hash)
                    .putExtra("wallet_address", walletAddress)
                    .putExtra("coin_rate", coinRate)
                    .putExtra("coin_symbol", coinSymbol)
                    .putExtra("coin_name", "BTC"));
        }
    }

    class EmptyHolder extends BaseViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(int position) {

        }

        @Override
        public void onItemClick(View child, int position) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // Only a RESULT_OK from the transfer screen triggers a reload from page 1; other results
        // leave the list as it is.
        if (requestCode == REQUEST_TRANSFER_BTC && resultCode == RESULT_OK) {
            LogUtils.debug(TAG, "REQUEST_TO_TRANSFER_BTC_ACT");
            onRefresh();
        }
    }
}
