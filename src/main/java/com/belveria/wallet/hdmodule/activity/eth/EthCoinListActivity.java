/*
 * Lists ERC20 token contracts from EtherscanProto and lets the user switch each one on or off for
 * the wallet whose address comes in the "wallet_address" extra. initViewModel reads that address
 * and the wallet's stored contracts, then starts a refresh. onRefresh either fetches the default
 * list or reruns the text in the search box. Every list that arrives passes through
 * markWalletContracts, which copies walletAddress onto the contracts the wallet already holds, so
 * the switch icon drawn in CoinViewHolder.bind shows that state. Toggling writes through
 * WalletStorage, keeps walletContracts in step and sets RESULT_OK when storage reports an update.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.api.EtherscanProto;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.CoinInfo;
import com.belveria.wallet.hdmodule.http.data.entity.EthContractEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.combineedittext.CombineSearchEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询可用的ERC20币种
 */

public class EthCoinListActivity extends BaseListActivity<EthContractEntity> {
    private static final String TAG = "EthCoinListActivity";

    private String walletAddress;
    /**
     * Stays null when the extra is missing or empty, and markWalletContracts then returns at once;
     * toggleWallet adds to or removes from it so it matches what was written to storage.
     */
    private List<EthContractEntity> walletContracts; //钱包合约列表
    /**
     * Last default list from the server, kept so that clearing the search box restores it without
     * a new request; fetchData replaces the reference, and its entities are the same objects
     * placed in items.
     */
    private List<EthContractEntity> allContracts = new ArrayList<>();
    private View emptyView;
    private CombineSearchEditText searchView;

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
        // items must exist before startRefresh, because the refresh callbacks clear it and fill
        // it; the empty view stays up until a response brings at least one contract.
        items = new ArrayList<>();
        showEmptyView(true);
        readWalletAddress();
        pageSize = 20;
        recycler.startRefresh();
    }

    /**
     * walletContracts is loaded only when the address is non-empty, so both fields stay unset when
     * the activity is started without the extra.
     */
    private void readWalletAddress() {
        if (getIntent() != null) {
            walletAddress = getIntent().getStringExtra("wallet_address");
            if (!TextUtils.isEmpty(walletAddress)) {
                walletContracts = WalletStorage.getContractsByWalletAddress(walletAddress);
            }
        }
    }

    /**
     * The empty layout is inflated on the first call and the same view is reused on later calls.
     */
    private void showEmptyView(boolean isShow) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coin_list_emptyview, null);
        }
        setEmptyView(isShow, emptyView, false);
    }

    /**
     * Requests the default contract list; onSuccess fills items unless a search is showing, and
     * both callbacks end the refresh and turn off load-more, so the whole list arrives as one
     * page.
     */
    private void fetchData() {
        LogUtils.log(TAG, "fetchData");
        new EtherscanProto().getDefaultCoinInfo(new ProtoBase.ResultCallback<CoinInfo>() {
            @Override
            public void onSuccess(CoinInfo result) {
                if (result == null || result.data == null || result.data.contracts == null
                        || result.data.contracts.size() < 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                    return;
                }
                // With text in the search box and an items list that ClipboardUtils.isEmpty
                // reports as non-empty, the search results stay on screen and allContracts is not
                // replaced.
                if (searchView != null && !ClipboardUtils.isEmpty(items) && StringUtils.isNotBlank(searchView.getContent())) {
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                } else {
                    // Contracts are marked before they are stored and shown, so rows for contracts
                    // the wallet holds draw with the switch open from the first bind.
                    items.clear();
                    markWalletContracts(result.data.contracts);
                    allContracts = result.data.contracts;
                    items.addAll(result.data.contracts);
                }
                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
                recycler.enableLoadMore(false);
                // A non-empty response hides the empty view; this path never shows it again.
                if (items.size() > 0) {
                    showEmptyView(false);
                }
            }

            @Override
            public void onFailure(String msg, CoinInfo contractInfo) {
                LogUtils.log(TAG, "onFailure");
                ToastUtils.showToast(getActivity(), msg);
                // The list updates are posted to the UI thread here, while the toast is shown
                // directly.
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
     * 判断合约是不是属于该钱包，需要标识一下
     */
    private void markWalletContracts(List<EthContractEntity> contractsFromSerer) {
        // Matches on contractadres; the first local match wins and copies its walletAddress. For
        // example, with 20 server contracts and 3 local ones, up to 60 comparisons run. A server
        // contract with no match keeps whatever walletAddress it already had, which is why
        // doSearch clears stale values before calling this.
        if (contractsFromSerer == null || walletContracts == null || walletContracts.size() == 0) {
            return;
        }
        int serverLen = contractsFromSerer.size();
        int localLen = walletContracts.size();
        for (int i = 0; i < serverLen; i++) {
            if (contractsFromSerer.get(i) == null || contractsFromSerer.get(i).contractadres == null) {
                continue;
            }
            for (int j = 0; j < localLen; j++) {
                if (walletContracts.get(j) == null) {
                    continue;
                }
                if (walletContracts.get(j).contractadres.equals(contractsFromSerer.get(i).contractadres)) {
                    contractsFromSerer.get(i).walletAddress = walletContracts.get(j).walletAddress;
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The default list is fetched only while the box is empty, so a pull-to-refresh during a
        // search runs the search again instead of replacing its results.
        pageNumber = 1;
        if (searchView != null) {
            if (TextUtils.isEmpty(searchView.getContent().toString())) {
                fetchData();
            } else {
                doSearch(searchView.getContent().toString());
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Only advances the counter; every response turns load-more off, so no further page is
        // requested.
        pageNumber++;
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.hd_listview_eth_item_coin, parent, false);
        return new CoinViewHolder(view);
    }

    /**
     * Flips the contract between this wallet's address (switch on) and an empty string (switch
     * off), stores it, then mirrors the change in walletContracts. For example, a row with an
     * empty walletAddress gets the wallet address, is added to walletContracts and is redrawn with
     * the open icon.
     */
    private void toggleWallet(int position) {
        if (items == null || position >= items.size()) {
            return;
        }
        if (TextUtils.isEmpty(items.get(position).walletAddress)) {
            items.get(position).walletAddress = this.walletAddress;
        } else {
            items.get(position).walletAddress = "";
        }
        boolean update = WalletStorage.updateContract(items.get(position));
        if (TextUtils.isEmpty(items.get(position).walletAddress)) {
            HdDataHelper.removeContractByAddress(items.get(position).contractadres, walletContracts);
        } else {
            walletContracts.add(items.get(position));
        }
        // RESULT_OK is set only when storage reports the update, so the calling screen learns that
        // the wallet's contracts changed.
        if (update) {
            setResult(Activity.RESULT_OK);
        }
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    class CoinViewHolder extends BaseViewHolder {
        ImageView coinIconView;
        TextView coinNameView;
        TextView fullNameView;
        TextView contractAddressView;
        ImageView switchView;

        public CoinViewHolder(View itemView) {
            super(itemView);
            coinIconView = itemView.findViewById(R.id.coinIconIv);
            switchView = itemView.findViewById(R.id.switchIv);
            coinNameView = itemView.findViewById(R.id.coinNameTv);
            fullNameView = itemView.findViewById(R.id.fullNameTv);
            contractAddressView = itemView.findViewById(R.id.contractAddressTv);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void bind(final int position) {
            // Also covers a bind that arrives after items was cleared for a new response.
            if (items == null || items.size() == 0 || items.size() <= position) {
                return;
            }
            final EthContractEntity contract = items.get(position);
            if (StringUtils.isNotBlank(contract.iconUrl)) { //icon
                coinIconView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getActivity()).load(contract.iconUrl).crossFade().into(coinIconView);
            } else {
                // INVISIBLE keeps the icon's space so names stay aligned, while the full name and
                // address below use GONE and collapse.
                coinIconView.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isNotBlank(contract.coinName)) { //name
                coinNameView.setText(contract.coinName);
            } else {
                coinNameView.setText("");
            }
            if (StringUtils.isNotBlank(contract.fullName)) { //fullName
                fullNameView.setVisibility(View.VISIBLE);
                fullNameView.setText(contract.fullName);
            } else {
                fullNameView.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(contract.contractadres)) { //contractAddress
                contractAddressView.setVisibility(View.VISIBLE);
                contractAddressView.setText(contract.contractadres);
            } else {
                contractAddressView.setVisibility(View.GONE);
            }
            // The switch is hidden for an empty address and for this one fixed contract address,
            // so those rows cannot be toggled.
            if (!TextUtils.isEmpty(contract.contractadres)
                    && !"0xa0457edcf4cf27eca91b8a4d02ed9816689115fa".equals(contract.contractadres)) {
                switchView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(contract.walletAddress)) {
                    switchView.setImageResource(R.mipmap.icon_switch_open);
                } else {
                    switchView.setImageResource(R.mipmap.icon_switch_close);
                }
            } else {
                switchView.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind and captures that bind's position; it repeats
            // the checks above because the listener is attached even when the switch is hidden.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(contract.contractadres)) {
                        return;
                    }
                    if ("0xa0457edcf4cf27eca91b8a4d02ed9816689115fa".equals(contract.contractadres)) {
                        return;
                    }
                    toggleWallet(position);
                }
            });
        }
    }

    /**
     * Adds the search box above the list: clearing its text restores the default list locally, and
     * the search key sends the typed text to the server.
     */
    private void initSearchView() {
        View searchViewContent = LayoutInflater.from(this).inflate(R.layout.layout_search_view, null);
        if (null != searchViewContent) {
            addTopView(searchViewContent);
        }
        searchView = searchViewContent.findViewById(R.id.searchGse);
        searchView.setSearchViewBackgroundResource(R.drawable.shape_edit_search_white);
        searchView.setCombineSearchEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Only a fully empty box triggers this; typing does not search until the search
                // key is pressed.
                if (s != null && TextUtils.isEmpty(s.toString())) { //搜索框清空，相当于重新搜索
                    doSearch("");
                }
            }
        });

        searchView.setSearchKeyDownListener(new SearchEditTextListener() {
            @Override
            public void onSearchAction() {
                super.onSearchAction();
                doSearch(searchView.getContent().toString());
            }
        });
    }

    /**
     * 查询
     *
     * @param searchParam 查询的条件
     */
    private void doSearch(String searchParam) {
        // Empty text rebuilds the list from allContracts without a request; any other text asks
        // the server through getCoinInfo and replaces items with its answer.
        if (recycler == null || items == null) {
            return;
        }
        LogUtils.log(TAG, "doSearchOp——>" + searchParam);
        if (TextUtils.isEmpty(searchParam)) {
            //恢复默认列表
            if (allContracts != null) {
                if (walletContracts != null) {
                    // Search results are separate entity objects, so switches flipped there never
                    // reach allContracts; values for contracts that walletContracts does not
                    // contain are cleared here, and markWalletContracts then restores the ones it
                    // does.
                    for (EthContractEntity contract : allContracts) {
                        if (contract != null && !walletContracts.contains(contract)) {
                            contract.walletAddress = "";
                        }
                    }
                }
                markWalletContracts(allContracts);
                items.clear();
                items.addAll(allContracts);
                adapter.notifyDataSetChanged();
                recycler.onRefreshCompleted();
                recycler.enableLoadMore(false);

                if (items.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            } else {
                // Shows the empty view when there is no stored default list.
                showEmptyView(true);
            }
        } else {
            // Shows the refreshing state without asking onRefresh, which would search again.
            recycler.getmSwipeRefreshLayout().setRefreshing(true);
            new EtherscanProto().getCoinInfo(searchParam, new ProtoBase.ResultCallback<CoinInfo>() {
                @Override
                public void onSuccess(CoinInfo result) {
                    LogUtils.log(TAG, "queryEthCoinList onSuccess");
                    if (result != null && result.data != null && result.data.contracts != null
                            && result.data.contracts.size() >= 0) {
                        LogUtils.log(TAG, "数据不为空");
                        // Results are marked against walletContracts before display, like the
                        // default list.
                        items.clear();
                        markWalletContracts(result.data.contracts);
                        items.addAll(result.data.contracts);
                        adapter.notifyDataSetChanged();
                        if (items.size() > 0) {
                            showEmptyView(false);
                        }
                    }
                    // Both load-more and refresh are marked complete, whichever of them started
                    // the request.
                    recycler.onLoadMoreCompleted();
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }

                @Override
                public void onFailure(String msg, CoinInfo contractInfo) {
                    // On failure items keep their previous contents and only the refresh state
                    // ends, with no message shown.
                    LogUtils.log(TAG, "queryEthCoinList onFailure");
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            });
        }
    }
}
