/*
 * Shows the home screen for the stored wallet. It shows either a prompt to create a wallet or the
 * wallet header, total balance, its converted value and a per-coin list. Wallet identity comes
 * from shared preferences when the fragment first becomes visible. refreshDataView then takes one
 * of two paths by wallet type: an unspent-output query whose values are summed, or a stored
 * contract list plus a price request that fills the token rows. The fields totalBalance,
 * exchangeRate, currency and assetsVisible are written by network callbacks and read by
 * refreshDisplay to redraw totals and masked values. Pull-to-refresh and a successful return from
 * the add-coin screen both rerun refreshDataView with the stored fields.
 */
package com.belveria.wallet.hdmodule.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseAuthenFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.hdmodule.adapter.CoinBalanceAdapter;
import com.belveria.wallet.hdmodule.activity.CreateWalletActivity;
import com.belveria.wallet.hdmodule.activity.eth.EthCoinListActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.api.EtherscanProto;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.Balance;
import com.belveria.wallet.hdmodule.http.data.entity.BalanceRateEntity;
import com.belveria.wallet.hdmodule.http.data.entity.CoinPriceEntity;
import com.belveria.wallet.hdmodule.http.data.entity.EthContractEntity;
import com.belveria.wallet.hdmodule.http.data.entity.HomeCoinEntity;
import com.belveria.wallet.hdmodule.http.data.entity.PriceListResponse;
import com.belveria.wallet.hdmodule.http.data.entity.RateResponse;
import com.belveria.wallet.hdmodule.http.data.entity.UnspentListEntity;
import com.belveria.wallet.hdmodule.http.data.entity.UnspentOutputEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.belveria.wallet.widget.vpswiperefreshlayout.ViewPagerSwipeRefreshLayout;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HdWalletFragment extends BaseAuthenFragment {


    private TextView convertTotalAmountView;
    private TextView walletNameView;
    private TextView addressView;
    private TextView totalNumView;
    private TextView assetCoinNameView;
    private ImageView iconView;
    private ImageView qrCodeView;

    private ImbeddeListView coinListView;
    private CoinBalanceAdapter coinAdapter;

    private ViewPagerSwipeRefreshLayout refreshLayout;

    private View emptyView;

    private LinearLayout initialLayout;

    private ImageView addFavoriteIcon;

    private TextView helpView;
    private LinearLayout btcLayout;
    private LinearLayout ethLayout;


    /**
     * Decimal string of the coin total; it must stay parseable because updateTotalAmount builds a
     * BigDecimal from it, which is why it starts at "0".
     */
    private String totalBalance = "0";
    private String walletName = "";
    private String walletType = "";
    private String walletAddress = "";
    /**
     * Stays null until a price callback fills it; while null, updateTotalAmount leaves the
     * converted total untouched.
     */
    private CoinPriceEntity exchangeRate;
    private String currency = "";
    /**
     * Remembered so pull-to-refresh and onActivityResult can replay refreshDataView with the same
     * icon.
     */
    private int walletIconId;


    private ImageView visibilityView;
    private boolean assetsVisible = true;


    /**
     * Request code for the coin-list screen; only a RESULT_OK under this code triggers a reload in
     * onActivityResult.
     */
    private static final int REQUEST_ADD_COIN = 1000;

    /**
     * Index-aligned with the token assets returned by the price request; refreshEthListView pairs
     * the two lists by position.
     */
    private List<EthContractEntity> contractEntities;
    private List<String> contractAddresses;

    private static final String TAG = "HDWalletFragment";

    /**
     * Static, so the flag is shared by every instance of this fragment rather than held per view.
     */
    public static boolean hasInitialized = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view shows no wallet yet, so the next visible hint loads it again.
        hasInitialized = false;
        View view = inflater.inflate(R.layout.hd_home_empty_view, container, false);
        initViews(view);
        return view;
    }

    /**
     * Most views are looked up inside refreshLayout, the container that holds the wallet content
     * as opposed to the create-wallet prompt.
     */
    private void initViews(View parentView) {
        initialLayout = parentView.findViewById(R.id.initialLl);

        btcLayout = parentView.findViewById(R.id.btcLl);
        ethLayout = parentView.findViewById(R.id.ethLl);

        helpView = parentView.findViewById(R.id.courseTv);

        refreshLayout = parentView.findViewById(R.id.listContentView);


        walletNameView = refreshLayout.findViewById(R.id.walletNameTv);
        addressView = refreshLayout.findViewById(R.id.addressTv);

        convertTotalAmountView = refreshLayout.findViewById(R.id.convertTotalAmountTv);
        assetCoinNameView = refreshLayout.findViewById(R.id.assetCoinNameTv);

        totalNumView = refreshLayout.findViewById(R.id.totalNumTv);

        iconView = refreshLayout.findViewById(R.id.iconIv);
        qrCodeView = refreshLayout.findViewById(R.id.qrCodeIv);


        emptyView = refreshLayout.findViewById(R.id.emptyView);


        coinListView = refreshLayout.findViewById(R.id.coinLv);

        coinListView.expand();

        addFavoriteIcon = refreshLayout.findViewById(R.id.addFavoriteIv);

        visibilityView = refreshLayout.findViewById(R.id.assetsVisibilityIv);

        refreshLayout.setColorSchemeResources(R.color.cc);


        currency = SpUtil.getString2(getSafeContext(), "currency_select", CurrencySelectActivity.rmbSelect);

        // Must run after every findViewById above, because the listeners are attached directly to
        // those views.
        bindClickListeners();

        assetsVisible = SpUtil.getBoolean2(getSafeContext(), "is_assets_visible", true);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG, "onHiddenChanged——>" + hidden);
        // Covers show/hide fragment transactions, where setUserVisibleHint is not the signal; only
        // the totals and masking are redrawn, not the network data.
        if (!hidden) {
            refreshDisplay();
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, "isVisibleToUser——>" + isVisibleToUser);
        // On the first visible hint, it starts the price request and then loads the wallet from
        // preferences. The price callback redraws the totals whenever it arrives. Later visible
        // hints only redraw from fields already held.
        if (!hasInitialized && isVisibleToUser) {

            hasInitialized = true;

            fetchRemoteWallet();

            loadLocalData();

        } else if (isVisibleToUser) {
            refreshDisplay();
        }
    }


    /**
     * Reads the wallet identity saved under the home_wallet_* keys. If any of name, type or
     * address is empty, it stops after setting the eye icon, so the create-wallet prompt stays on
     * screen.
     */
    private void loadLocalData() {
        LogUtils.d(TAG, "initLocalDataView");
        //add  get  Default Local Wallet
        walletName = SpUtil.getString2(getSafeContext(), "home_wallet_name", "");
        walletType = SpUtil.getString2(getSafeContext(), "home_wallet_type", "");
        walletAddress = SpUtil.getString2(getSafeContext(), "home_wallet_address", "");
        walletIconId = SpUtil.getInt2(getSafeContext(), "home_wallet_icon_id", R.mipmap.hd_icon_1);
        visibilityView.setImageResource(assetsVisible ? R.mipmap.icon_eye_open : R.mipmap.icon_eye_close);
        if (TextUtils.isEmpty(walletName) || TextUtils.isEmpty(walletType) || TextUtils.isEmpty(walletAddress)) {
            return;
        }
        initialLayout.setVisibility(View.GONE);

        refreshDataView(walletIconId, walletName, walletAddress, walletType);
    }




    /*
     *method: refreshDataView
     *description: 刷新首页视图
     */

    public void refreshDataView(int iconId, String walletName, String walletAddress, String walletType) {
        LogUtils.d(TAG, "refreshDataView——>" + iconId + " " + walletName + " " + walletAddress + " " + walletType);
        if (!isAdded()) {
            return;
        }

        if (getActivity() == null || null == refreshLayout) {
            return;
        }

        if (TextUtils.isEmpty(walletAddress)) {
            LogUtils.d(TAG, "地址为空，显示空状态页面");
            initialLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        initialLayout.setVisibility(View.GONE);
        // A non-positive id keeps the current icon; if setting the resource throws, the default
        // wallet icon is shown instead.
        if (iconId > 0) {
            try {
                if (null != iconView) {
                    this.walletIconId = iconId;
                    iconView.setImageResource(iconId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                iconView.setImageResource(R.mipmap.hd_icon_1);
            }
        }
        // Empty name or type arguments leave the previously stored values in place, so a partial
        // call does not blank them.
        if (!TextUtils.isEmpty(walletName)) {
            this.walletNameView.setText(walletName);
            this.walletName = walletName;
        }

        if (!TextUtils.isEmpty(walletType)) {
            this.walletType = walletType;
        }

        // The field, not the argument, is what the click handlers and later requests use, so it is
        // set before the type branch reads it.
        if (!TextUtils.isEmpty(walletAddress)) {
            if (walletType != null && (walletType.toUpperCase().equals("")) && walletAddress != null && !walletAddress.startsWith("")) {
                this.walletAddress = "" + walletAddress;
            } else {
                this.walletAddress = walletAddress;
            }

            this.addressView.setText(this.walletAddress);
        }

        if (getParentFragment() != null && getParentFragment() instanceof HomeTabFragment) {

            ((HomeTabFragment) getParentFragment()).setWalletType(walletType);
        }

        assetCoinNameView.setText(walletType);


        // The first branch shows the empty view and queries unspent outputs. The second branch
        // rebuilds the contract list and then requests prices. refreshLocalData has to run first
        // because fetchErc20Data sends contractAddresses and refreshEthListView needs
        // contractEntities.
        if (walletType != null) {
            LogUtils.d(TAG, "walletType——>" + walletType);
            if (walletType.toUpperCase().equals("")) {
                emptyView.setVisibility(View.VISIBLE);
                fetchTransactions(this.walletAddress, walletType);

            } else if (walletType.toUpperCase().equals("")) {

                refreshLocalData();

                fetchErc20Data();

            }
        }


    }


    /**
     * Fetches a price entity and, on success, stores it and redraws so the converted total uses
     * the new rate. A failure is ignored and keeps whatever rate was held before.
     */
    private void fetchRemoteWallet() {

        new CommonProto().getRateByCoinId(new ProtoBase.ResultCallback<PriceListResponse>() {
            @Override
            public void onSuccess(PriceListResponse priceListResponse) {
                if (priceListResponse != null && priceListResponse.result != null && priceListResponse.result.result != null) {
                    exchangeRate = priceListResponse.result.result;
                    refreshDisplay();
                }

            }

            @Override
            public void onFailure(String msg, PriceListResponse priceListResponse) {

            }
        });
    }


    /**
     * Loads the contracts saved for the current address; a null result becomes an empty list. One
     * entity from returnSACContractEntity is always inserted at index 0, so the list has at least
     * one entry. contractAddresses is derived from that full list.
     */
    private void refreshLocalData() {
        LogUtils.d(TAG, "refreshLocalData");
        contractEntities = WalletStorage.getContractsByWalletAddress(walletAddress);
        if (contractEntities == null) {
            contractEntities = new ArrayList<>();
        }
        EthContractEntity ethEntity = EthContractEntity.returnSACContractEntity(walletAddress);
        contractEntities.add(0, ethEntity);

        contractAddresses = WalletStorage.getContractAddresses(contractEntities);
    }

    /**
     * Shows the add-coin icon and the spinner, then asks for balances and prices of the wallet
     * address and every contract address. Both callbacks stop the spinner. Only a result with
     * non-null tokenAssets reaches refreshEthListView.
     */
    private void fetchErc20Data() {
        LogUtils.d(TAG, "doFetchErc20Data");

        addFavoriteIcon.setVisibility(View.VISIBLE);

        showRefreshing();


        CommonProto.CoinPriceRequest priceRequest = new CommonProto.CoinPriceRequest(walletAddress, contractAddresses);

        new CommonProto().getCoinPriceInfo(priceRequest, new ProtoBase.ResultCallback<RateResponse>() {
            @Override
            public void onSuccess(RateResponse rateResponse) {
                hideRefreshing();

                if (rateResponse != null && rateResponse.result != null
                        && rateResponse.result.tokenAssets != null) {

                    LogUtils.d(TAG, "" + new Gson().toJson(rateResponse));
                    //add sac price info
                    refreshEthListView(rateResponse.result.mainAsset, rateResponse.result.tokenAssets, walletAddress);
                }

            }

            @Override
            public void onFailure(String errorMsg, RateResponse rateResponse) {

                hideRefreshing();
            }
        });
    }


    /**
     * Empty address or type returns before any view changes. The two branches use different
     * sources: one sums unspent outputs, the other asks EtherscanProto for an account balance.
     */
    private void fetchTransactions(final String address, final String coinType) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(coinType)) {
            return;
        }
        LogUtils.d(TAG, "fetchTransactions——>" + address + " " + coinType);

        if (coinType.toUpperCase().equals("")) {

            // Clearing the total text first means a slow or failed query never leaves another
            // wallet's number showing.
            addFavoriteIcon.setVisibility(View.GONE);

            //BTC
            totalNumView.setText("");


            showRefreshing();

            new BlockchainProto().getUnspentOutputs(getSafeContext(), walletAddress, new ProtoBase.ResultCallback<UnspentListEntity>() {
                @Override
                public void onSuccess(UnspentListEntity unspentList) {

                    hideRefreshing();

                    if (unspentList != null && unspentList.unspentOutputs != null) {

                        long totalAmount = 0;
                        List<UnspentOutputEntity> unspentOutputs = unspentList.unspentOutputs;
                        UnspentOutputEntity unspentOutputEntity;

                        // Null entries are skipped. For example, outputs of 150000000 and 50000000
                        // sum to 200000000, which divided by 100000000 gives 2.0 before
                        // formatDecimal formats it.
                        for (int i = 0; i < unspentOutputs.size(); i++) {
                            unspentOutputEntity = unspentOutputs.get(i);

                            if (unspentOutputEntity != null) {
                                totalAmount += unspentOutputEntity.value;
                            }
                        }

                        totalBalance = StringUtils.formatDecimal((double) totalAmount / 100000000);
                    } else {
                        totalBalance = "0";
                    }


                    // Re-read because the currency may have been changed on another screen while
                    // the request was in flight.
                    currency = SpUtil.getString2(getSafeContext(), "currency_select", CurrencySelectActivity.rmbSelect);

                    refreshDisplay();

                    // The coin row takes whatever exchangeRate is held when this callback runs.
                    // The fetchRemoteWallet call issued just after this request may land later,
                    // and then it updates only the header total.
                    refreshCoinList(address, totalBalance, coinType);

                }

                @Override
                public void onFailure(String errorMsg, UnspentListEntity unspentList) {
                    LogUtils.d(TAG, "getUnSpentListByAddress onFailure");
                    hideRefreshing();

                    // A failed query is shown as a zero balance with a coin row, not as an error
                    // message.
                    totalBalance = "0";
                    refreshDisplay();
                    refreshCoinList(address, totalBalance, coinType);
                }
            });

            fetchRemoteWallet();


        } else if (coinType.toUpperCase().equals("")) {

            addFavoriteIcon.setVisibility(View.VISIBLE);

            //ETH

            EtherscanProto etherscanProto = new EtherscanProto();

            showRefreshing();

            etherscanProto.getBalance(address, new ProtoBase.ResultCallback<Balance>() {
                @Override
                public void onSuccess(Balance response) {
                    hideRefreshing();

                    // Only a status of "1" with a non-null result is used; any other response
                    // leaves the spinner off and the old total shown.
                    if (response != null && "1".equals(response.status)
                            && response.result != null) {
                        try {
                            // Any exception while building or dividing the amount is printed and
                            // caught, so totalBalance and the display keep their previous values.
                            BigDecimal totalAmount = new BigDecimal(response.result);
                            totalAmount = totalAmount.divide(new BigDecimal(""));

                            totalBalance = totalAmount.toPlainString();
                            LogUtils.d(TAG, "balance——>" + totalBalance);
                            refreshDisplay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

                @Override
                public void onFailure(String msg, Balance response) {
                    hideRefreshing();
                    // Uses the server message when there is one, and otherwise a generic try-later
                    // toast.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showResourceToast(getSafeContext(), R.string.try_later);

                    } else {
                        ToastUtils.showShortToast(getSafeContext(), msg);

                    }
                }
            });

        }
    }

    /**
     * Builds a one-row list pairing the amount with the current exchangeRate. Empty address, type
     * or amount, or a detached activity, shows the empty view and leaves the list unchanged. The
     * adapter is created once and then only refilled.
     */
    private void refreshCoinList(String address, String amount, String coinType) {

        currency = SpUtil.getString2(getSafeContext(), "currency_select", CurrencySelectActivity.rmbSelect);
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(coinType) || TextUtils.isEmpty(amount)
                || getActivity() == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);

        List<HomeCoinEntity> coinList = new ArrayList<>();

        BalanceRateEntity balanceRateEntity = new BalanceRateEntity();
        balanceRateEntity.balance = amount;
        balanceRateEntity.coinPrice = exchangeRate;

        HomeCoinEntity coinEntity = new HomeCoinEntity(coinType, amount,
                coinType, address, balanceRateEntity);
        coinList.add(coinEntity);

        if (coinAdapter == null) {
            coinAdapter = new CoinBalanceAdapter(getActivity(), coinList,
                    currency, assetsVisible);
            coinListView.setAdapter(coinAdapter);
            coinListView.expand();
        } else {
            coinAdapter.setCoinBalances(coinList, assetsVisible);
        }
    }


    /**
     * Shows nothing new unless both lists are non-null and of equal size and the main asset has a
     * price and balance. A mismatch in size returns silently, because rows are paired by index
     * with contractEntities.
     */
    private void refreshEthListView(BalanceRateEntity sacAssetInfo, List<BalanceRateEntity> assetInfoList,
                                    String walletAddress) {

        LogUtils.d(TAG, "refreshEthListViewDataView——> " + walletAddress);
        if (assetInfoList == null || walletAddress == null
                || contractEntities == null || assetInfoList.size() != contractEntities.size()
                || sacAssetInfo == null || sacAssetInfo.coinPrice == null
                || sacAssetInfo.balance == null) {

            return;
        }

        emptyView.setVisibility(View.GONE);

        List<HomeCoinEntity> coinList = new ArrayList<>();

        //add sac
        HomeCoinEntity sacCoin = new HomeCoinEntity("",
                sacAssetInfo.balance, "", walletAddress, "", "", sacAssetInfo);
        coinList.add(sacCoin);

        BalanceRateEntity balanceRateEntity;
        HomeCoinEntity coinEntity;
        for (int in = 0, arraySize = assetInfoList.size(); in < arraySize; ++in) {
            EthContractEntity contractEntity = contractEntities.get(in);
            balanceRateEntity = assetInfoList.get(in);
            // Null entries on either side skip that index, so the list can end up shorter than the
            // response.
            if (contractEntity == null || balanceRateEntity == null) {
                continue;
            }
            coinEntity = new HomeCoinEntity(contractEntity.coinName,
                    balanceRateEntity.balance, "", walletAddress,
                    contractEntity.iconUrl, contractEntity.contractadres, balanceRateEntity);

            coinList.add(coinEntity);
        }
        currency = SpUtil.getString2(getSafeContext(), "currency_select", CurrencySelectActivity.rmbSelect);

        // The total is the helper's sum over all token assets plus the main balance. The main
        // asset's price then becomes the rate used for the converted header total.
        totalBalance = HdDataHelper.calculateTotalAssetValue(assetInfoList);
        totalBalance = StringUtils.add(totalBalance, sacAssetInfo.balance);
        exchangeRate = sacAssetInfo.coinPrice;
        refreshDisplay();
        if (coinAdapter == null) {
            coinAdapter = new CoinBalanceAdapter(getActivity(), coinList,
                    currency, assetsVisible);
            // The currency is set on both paths because an existing adapter was built with
            // whatever currency was current then.
            coinAdapter.setCurrency(currency);
            coinListView.setAdapter(coinAdapter);
        } else {
            coinAdapter.setCurrency(currency);
            coinAdapter.setCoinBalances(coinList, assetsVisible);
        }
    }


    /*
     * 设置法币值
     */


    private void updateTotalAmount(CoinPriceEntity priceEntity) {
        // A missing rate leaves the current text as it is. Otherwise totalBalance is multiplied by
        // the rate StringUtils gives for the selected currency. For example, a balance of "2" and
        // a rate of 3.5 give "7.0", which is prefixed with the currency unit and formatted with a
        // scale argument of 4.
        if (priceEntity == null) {
            return;
        }
        if (assetsVisible) {
            BigDecimal rmbAssetDecimal = new BigDecimal(totalBalance);
            BigDecimal currencyDecimal = StringUtils.getCurrencyRate(priceEntity, currency);
            String totalAmount = rmbAssetDecimal.multiply(currencyDecimal).toPlainString();


            String unit = StringUtils.getCurrencyUnit(getSafeContext(), currency);

            String assetValue = StringUtils.formatAmount(totalAmount);

            convertTotalAmountView.setText(unit + StringUtils.formatScaleTrimmed(assetValue, 4));
        } else {
            convertTotalAmountView.setText("****");
        }

    }

    /*
       绑定视图事件
     */
    private void bindClickListeners() {

        // Records an analytics event, then opens the help page in BrowserActivity. A language
        // query parameter is added when the app locale is English.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                MobclickAgent.onEvent(getSafeContext(),  "hd_intoHelpCenter");
                String url = "https://pages.wallet.example/help_center.html";

                if (SupportedLocales.isEnglish(getSafeContext())) {
                    url += "?lang=en";
                }

                startActivity(new Intent(getActivity(), BrowserActivity.class)
                        .putExtra("url", url)
                        .putExtra("finish_current_page", true));
            }
        });

        // An empty listener still makes the view clickable, so taps on it are consumed rather than
        // reaching views beneath.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Pull-to-refresh replays the full reload with the stored fields, which rebuilds the
        // contract list and refetches balances.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDataView(walletIconId, walletName, walletAddress, walletType);

            }
        });


        btcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The isAdded check keeps startActivity from running on a fragment detached from
                // its activity.
                if (isAdded())
                    startActivity(new Intent(getActivity(), CreateWalletActivity.class));

            }
        });

        ethLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same screen as the other layout, but with the wallet_type extra set to
                // eth_wallet.
                if (isAdded())
                    startActivity(new Intent(getActivity(), CreateWalletActivity.class).putExtra("wallet_type", "eth_wallet"));

            }
        });


        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the text currently shown in the name and address views, not the fields, so
                // it matches what the user sees.
                DialogUtil.showTextDialog((Context) getActivity(), walletNameView.getText().toString(), addressView.getText().toString());

            }
        });


        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the stored address field together with the copy-success message string.
                AppUtils.copyAndOpenUrl(getSafeContext(), walletAddress, getString(R.string.copy_success));
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        visibilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAssetsVisibility();
            }
        });

        // Opens the coin list for this address; the result comes back through onActivityResult
        // under REQUEST_ADD_COIN.
        addFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), EthCoinListActivity.class).
                        putExtra("wallet_address", walletAddress), REQUEST_ADD_COIN);

            }
        });

    }

    /**
     * Called from network callbacks. runOnUiThread runs at once on the main thread and otherwise
     * posts, and the isRefreshing check skips a redundant change.
     */
    private void hideRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

        }
    }


    /**
     * Mirrors hideRefreshing: the spinner is started only when it is not already running and an
     * activity is attached.
     */
    private void showRefreshing() {
        if (refreshLayout != null && !refreshLayout.isRefreshing() && getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });

        }
    }

    /**
     * The new value is saved before refreshDisplay because refreshDisplay reads visibility back
     * from preferences; reversing the order would undo the toggle on screen.
     */
    private void toggleAssetsVisibility() {
        assetsVisible = !assetsVisible;
        visibilityView.setImageResource(assetsVisible ? R.mipmap.icon_eye_open : R.mipmap.icon_eye_close);
        SpUtil.saveBoolean(getSafeContext(), "is_assets_visible", assetsVisible);
        refreshDisplay();

    }

    /**
     * Re-reads visibility and currency from preferences so changes made on other screens apply. It
     * then redraws the coin total, the converted total and the adapter's masking.
     */
    private void refreshDisplay() {

        assetsVisible = SpUtil.getBoolean2(getSafeContext(), "is_assets_visible", true);
        currency = SpUtil.getString2(getSafeContext(), "currency_select", CurrencySelectActivity.rmbSelect);

        if (totalNumView != null) {
            if (assetsVisible) {
                totalNumView.setText(totalBalance);
            } else {
                totalNumView.setText("****");
            }
        }

        updateTotalAmount(exchangeRate);


        if (coinAdapter != null) {
            coinAdapter.setAssetsVisible(assetsVisible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_COIN:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        LogUtils.d(TAG, "onActivityResult");
                        refreshDataView(walletIconId, walletName, walletAddress, walletType);
                        break;

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause using the same page name argument, so analytics counts
        // time on this page.
        MobclickAgent.onPageStart("");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
    }
}
