/*
 * Shows one Ethereum wallet coin as a balance header above a paged list of its transactions,
 * fetched through EtherscanProto. initData copies the intent extras into fields that the header,
 * the record rows and both bottom-button actions read. initViewModel requests the first refresh.
 * onRefresh and onLoadMore set pageNumber and call loadRecords, which uses the plain ETH query
 * when contractAddress is empty and the token query otherwise. After a successful first page,
 * items holds a placeholder at position 0 for the header and, when that page is empty, a second
 * placeholder at position 1 that getItemViewType draws as the empty view through isEmpty. A
 * RESULT_OK from the transfer screen reloads from page 1.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.app.Activity;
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
import com.belveria.wallet.hdmodule.activity.btc.HDTradeHistoryDetailActivity;
import com.belveria.wallet.hdmodule.http.api.EtherscanProto;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.EthTransactionEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxList;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Describe:币种详情
 */

public class HDEthCoinDetailActivity extends BaseListActivity<EthTransactionEntity> {
    private static final String TAG = "HDEthCoinDetailActivity";
    /**
     * View type codes from getItemViewType: the header is only ever at position 0, and the empty
     * view only at position 1 while isEmpty is true.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    private String walletAddress; // 钱包地址
    private String coinName; // 币种名称
    private String coinRate; // 法币汇率
    private String coinSymbol; // 法币符号
    private String coinAmount; // 币种金额
    private String contractAddress; // 合约地址
    /**
     * Token precision as text; when empty, record amounts are divided by 10^18 as for ether.
     */
    private String decimal; // 合约精度
    /**
     * Sent with the transfer screen request; onActivityResult compares against it before
     * reloading.
     */
    private int requestCode = 1000;
    /**
     * Set true only when page 1 returns no transactions, so that position 1 renders as the empty
     * view; any later page resets it.
     */
    private boolean isEmpty = false;
    /**
     * Loaded from the preference key is_assets_visible, defaulting to true.
     */
    private boolean assetsVisible;

    /**
     * Non-null defaults until initData reads the extras; getStringExtra returns null for a missing
     * extra, so those values can still become null.
     */
    public HDEthCoinDetailActivity() {
        walletAddress = "";
        assetsVisible = true;
        this.coinName = "";
        this.coinAmount = ""; // 余额
        contractAddress = "";
    }

    @Override
    protected void initData() {
        super.initData();
        com.github.zackratos.ultimatebar.UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        setListTitleBarVisible(false);

        // Each key read here is also forwarded to the transfer and detail screens, so renaming a
        // key means changing every matching putExtra.
        if (getIntent() != null) {
            walletAddress = getIntent().getStringExtra("wallet_address");
            coinName = getIntent().getStringExtra("coin_name");
            coinAmount = getIntent().getStringExtra("coin_amount");
            contractAddress = getIntent().getStringExtra("contract_address");
            coinRate = getIntent().getStringExtra("coin_rate");
            coinSymbol = getIntent().getStringExtra("coin_symbol");
            decimal = getIntent().getStringExtra("decimal");
            LogUtils.log(TAG, "合约地址——>" + contractAddress);
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // onStart opens the receipt screen with only name and address; onSkip opens the transfer
        // screen for a result with every coin value, so a finished transfer triggers a reload in
        // onActivityResult.
        setBottomButtons(true, R.drawable.hd_shape_button_gold_radius, R.drawable.hd_shape_button_dark_radius,
                new ValidationCallback() {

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
                        startActivityForResult(new Intent(getActivity(), TransferEthActivity.class)
                                .putExtra("coin_name", coinName)
                                .putExtra("wallet_address", walletAddress)
                                .putExtra("contract_address", contractAddress)
                                .putExtra("coin_rate", coinRate)
                                .putExtra("coin_symbol", coinSymbol)
                                .putExtra("decimal", decimal)
                                .putExtra("coin_amount", coinAmount), requestCode);
                    }
                });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // Preference read happens only when an intent is present; otherwise the constructor
            // default of true stays.
            assetsVisible = SpUtil.getBoolean(getApplicationContext(), "is_assets_visible", true);
        }
        // The list must exist before the refresh is requested, since the load callbacks clear it,
        // fill it and notify the adapter.
        items = new ArrayList<>();
        recycler.setRefreshing();
    }

    private void loadRecords() {
        // With no address no request is made; the refresh indicator is stopped so it does not spin
        // forever.
        if (TextUtils.isEmpty(walletAddress)) {
            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
            recycler.onRefreshCompleted();
            return;
        }
        // An empty contract address means the native coin; anything else is treated as a token
        // contract.
        if (TextUtils.isEmpty(contractAddress)) {
            loadEthRecords();
        } else {
            loadTokenRecords();
        }
    }

    /**
     * Fetches page pageNumber of size pageSize of token transfers for walletAddress, restricted to
     * contractAddress.
     */
    private void loadTokenRecords() {
        EtherscanProto etherscanProto = new EtherscanProto();
        etherscanProto.getTokenTransactions(walletAddress, contractAddress, pageNumber, pageSize, new ProtoBase.ResultCallback<TxList>() {
            @Override
            public void onSuccess(TxList txList) {
                if (txList != null && txList.transactions != null) {
                    // Page 1 rebuilds the list from scratch: the header placeholder first, then
                    // either the empty placeholder or the fetched entries.
                    if (pageNumber == 1) {
                        items.clear();
                        // 添加一个holder
                        items.add(new EthTransactionEntity());
                        if (txList.transactions.size() == 0) {
                            items.add(new EthTransactionEntity());
                            isEmpty = true;
                        } else {
                            isEmpty = false;
                        }
                    } else {
                        // On later pages an empty result rolls pageNumber back, so the next
                        // load-more asks for the same page again instead of skipping ahead.
                        isEmpty = false;
                        if (txList.transactions == null || txList.transactions.size() == 0) {
                            pageNumber--;
                        }
                    }

                    if (txList.transactions != null) {
                        items.addAll(txList.transactions);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();


                    // items.size() counts the header placeholder too. Load-more turns off when a
                    // page comes back empty, or when the list holds fewer entries than
                    // pageSize * pageNumber; for example, pageSize 20 on page 2 needs at least 40.
                    if (items.size() < pageSize * pageNumber || txList.transactions.size() == 0) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }
                } else {
                    // A null body or null transaction list leaves items untouched, shows a retry
                    // message and stops paging.
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String msg, TxList txList) {
                ToastUtils.showToast(getActivity(), msg);
                // The recycler updates are posted to the UI thread; the toast is shown directly
                // from the callback.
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

    /**
     * Same flow as loadTokenRecords, but queries the address's ETH transactions without a contract
     * filter.
     */
    private void loadEthRecords() {
        EtherscanProto etherscanProto = new EtherscanProto();
        etherscanProto.getTransactions(walletAddress, pageNumber, pageSize, new ProtoBase.ResultCallback<TxList>() {
            @Override
            public void onSuccess(TxList txList) {
                if (txList != null && txList.transactions != null) {
                    if (pageNumber == 1) {
                        items.clear();
                        // 添加一个holder
                        items.add(new EthTransactionEntity());
                        if (txList.transactions.size() == 0) {
                            items.add(new EthTransactionEntity());
                            isEmpty = true;
                        } else {
                            isEmpty = false;
                        }
                    } else {
                        isEmpty = false;
                        if (txList.transactions == null || txList.transactions.size() == 0) {
                            pageNumber--;
                        }
                    }
                    if (txList.transactions != null) {
                        items.addAll(txList.transactions);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // The header placeholder makes page 1 pass with one fewer result: 20
                    // transactions give 21 items, 19 give 20, and 20 is not below 20 * 1, so
                    // load-more stays on in both cases.
                    if (items.size() < pageSize * pageNumber || txList.transactions.size() == 0) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }
                } else {
                    // Null response data keeps the current list but ends the refresh and stops
                    // paging.
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String msg, TxList txList) {
                ToastUtils.showToast(getActivity(), msg);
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
        // Resetting to 1 makes the success path clear items and rebuild the header.
        pageNumber = 1;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; an empty page decrements it again in the callback.
        pageNumber++;
        loadRecords();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and empty view are chosen by position; every other position is a transaction row.
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        }
        if (viewType == TYPE_EMPTY) {
            return createEmptyViewHolder(parent);
        }
        return createRecordViewHolder(parent);
    }

    private BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    /**
     * Binds nothing; the inflated empty layout is static.
     */
    class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }

    /**
     * Reads the activity's coin fields rather than its item, which is only a placeholder entity.
     */
    class HeaderViewHolder extends BaseViewHolder {
        private ImageView backImage;
        private ImageView iconImage;
        private TextView coinNameTitle;
        private TextView amountText;
        private TextView coinNameText;
        private TextView unitText;
        private TextView addressText;
        private TextView copyText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            backImage = (ImageView) itemView.findViewById(R.id.backIv);
            iconImage = (ImageView) itemView.findViewById(R.id.iconIv);
            coinNameTitle = (TextView) itemView.findViewById(R.id.coinNameTitleTv);
            amountText = (TextView) itemView.findViewById(R.id.coinAmountTv);
            coinNameText = (TextView) itemView.findViewById(R.id.coinNameTv);
            unitText = (TextView) itemView.findViewById(R.id.coinUnitTv);
            addressText = (TextView) itemView.findViewById(R.id.coinAddressTv);
            copyText = (TextView) itemView.findViewById(R.id.copyTv);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Refilled on every bind from the values passed in the intent, not from freshly
            // fetched data.
            coinNameTitle.setText(coinName);
            // 币种金额
            amountText.setText(StringUtils.formatAmount(coinAmount));
            // Fiat line is shown only when a rate was passed: amount times rate, prefixed with
            // coinSymbol and passed with scale 4.
            if (coinRate != null) {
                // 法币价值
                String value = StringUtils.multiply(coinAmount, coinRate);
                unitText.setText("≈ " + coinSymbol + StringUtils.formatScaleTrimmed(value, 4));
            }

            // 返回
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {
        }
    }

    private BaseViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hd_header_coin_detail, parent, false);
        return new HeaderViewHolder(view);
    }

    private BaseViewHolder createRecordViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.hd_item_coin_transfer_record, parent, false);
        return new RecordViewHolder(view);
    }

    /**
     * One transaction row showing direction icon, counterparty, amount and time.
     */
    class RecordViewHolder extends BaseViewHolder {
        TextView addressNameText;
        TextView dateText;
        TextView amountText;
        ImageView coinImage;
        TextView statusText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            addressNameText = (TextView) itemView.findViewById(R.id.coinAddressNameTv);
            dateText = (TextView) itemView.findViewById(R.id.dateTimeTv);
            amountText = (TextView) itemView.findViewById(R.id.amountTv);
            coinImage = (ImageView) itemView.findViewById(R.id.coinIv);
            statusText = (TextView) itemView.findViewById(R.id.statusTv);
        }

        @Override
        public void onBindViewHolder(int position) {
            EthTransactionEntity trs = items.get(position);
            // Raw signed amount from the wallet's point of view, in the smallest unit; its sign
            // decides the direction below.
            BigDecimal am = HdDataHelper.getTransactionAmount(trs, walletAddress);
            // 10^18 wei make one ether, and 10^decimal units one token. Dividing by a power of ten
            // always terminates, so divide() without a scale cannot throw. For example,
            // 1500000000000000000 becomes 1.5.
            BigDecimal weiDecimal = BigDecimal.TEN.pow(TextUtils.isEmpty(decimal) ? 18 : Integer.parseInt(decimal));
            String amountStr = am.divide(weiDecimal).toPlainString();
            amountText.setText(StringUtils.formatAmount(amountStr));
            // A minus sign in the text means outgoing and names the masked recipient; zero or
            // positive counts as incoming and names the masked sender.
            if (amountStr.contains("-")) {
                // 转出
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.hd_icon_transfer_out)).into(coinImage);
                addressNameText.setText(getString(R.string.transfer)
                        + "  " + StringUtils.maskName(trs.to));
            } else {
                // 收入
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.hd_icon_transfer_in)).into(coinImage);
                addressNameText.setText(getString(R.string.receipt_money)
                        + "  " + StringUtils.maskName(trs.from));
            }
            // A missing or non-numeric timeStamp is only logged, leaving dateText with whatever
            // text it already had.
            try {
                dateText.setText(StringUtils.formatTimestamp(Long.parseLong(trs.timeStamp)) + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Opens the detail screen with the tapped entity and the same coin context this screen
            // received.
            EthTransactionEntity entity = items.get(position);
            if (entity == null) {
                return;
            }
            startActivity(new Intent(getActivity(), HDTradeHistoryDetailActivity.class)
                    .putExtra("eth_transaction_entity", entity)
                    .putExtra("wallet_address", walletAddress)
                    .putExtra("coin_rate", coinRate)
                    .putExtra("coin_symbol", coinSymbol)
                    .putExtra("coin_name", coinName)
                    .putExtra("decimal", decimal)
            );
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Position 0 is always the header; position 1 is the empty view only while isEmpty is
        // true, otherwise a normal row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == 1 && isEmpty) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the transfer screen reloads from page 1; other results are
        // passed to super and ignored here.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            pageNumber = 1;
            loadRecords();
        }
    }
}
