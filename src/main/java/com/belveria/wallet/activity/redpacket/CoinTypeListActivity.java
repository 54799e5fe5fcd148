/*
 * Shows a pull-to-refresh list of the user's coin balances so one coin can be picked, then returns
 * the chosen balance to the calling screen. initViewModel first uses a list passed in through the
 * intent. Only when none arrives does it start refreshing, and onRefresh then runs
 * loadCoinBalances to fetch balances and the red-packet rule from the server. The dataLoaded flag
 * limits that fetch to one per screen instance; later refresh or load-more calls only stop the
 * spinner. Tapping a row puts the balance into the result intent, plus the rule if one was
 * fetched, and finishes the screen.
 */
package com.belveria.wallet.activity.redpacket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.CoinBalanceSimpleDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已有资产页 - 币种选择页面
 */
public class CoinTypeListActivity extends BaseListActivity<CoinBalanceSimpleDao.CoinBalanceSimple> {

    private static final String TAG = "CoinTypeListActivity";
    /**
     * Filled only by a successful fetch, so it stays null when the list came from the intent and
     * the result then carries no rule.
     */
    private CoinBalanceSimpleDao.RedPacketRule redPacketRule;
    /**
     * Set when the intent supplies a list or as soon as a fetch starts, and never cleared, so it
     * blocks every later fetch, even after a failed one.
     */
    private boolean dataLoaded = false;     // 数据是否已经被加载


    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.select_coin));
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        items = new ArrayList<>();
        if(getIntent() != null) {
            // getSerializableExtra gives null when the caller sent no list, so items can be null
            // again here; the check below puts back an empty list.
            items = (ArrayList<CoinBalanceSimpleDao.CoinBalanceSimple>) getIntent().getSerializableExtra("coinBalance_simple_list");
            refreshList();
            // Any non-null list counts as loaded, an empty one included, so no fetch follows.
            dataLoaded = items != null;
        }

        if(items == null) {
            items = new ArrayList<>();
            // With nothing passed in, the list starts in its refreshing state instead of showing
            // the empty list as final.
            recycler.setRefreshing();
        } else {
            LogUtils.debug(TAG, "上一级页面已经传递值，不进行接口请求");
        }
    }

    private void loadCoinBalances() {
        // Already loaded: only end the spinner so the pull gesture does not hang.
        if(dataLoaded) {
            if(recycler != null) {
                recycler.stopRefresh();
            }
            return;
        }
        // Set before the reply arrives, so a second pull during the request cannot send another
        // one.
        dataLoaded = true;
        new RedPacketProto().getUserCoinInfo(new RedPacketProto.UserCoinInfoRequest(), new ProtoBase.ResultCallback<CoinBalanceSimpleDao>() {
            @Override
            public void onSuccess(CoinBalanceSimpleDao data) {
                if (data != null && data.result != null && data.result.coinBalances != null) {
                    // Page 1 means a refresh, so the old rows are replaced; on a later page an
                    // empty result undoes the increment made in onLoadMore.
                    if (pageNumber == 1) {
                        items.clear();
                    } else {
                        if(data.result.coinBalances == null || data.result.coinBalances.size() == 0) {
                            pageNumber --;
                        }
                    }

                    if (data.result.coinBalances != null) {
                        items.addAll(data.result.coinBalances);
                    }

                    if(data.result.appRedenvlpRule != null) {
                        redPacketRule = data.result.appRedenvlpRule;
                    }
                    refreshList();
                } else {
                    // A missing body or list is treated as a failure and leaves items unchanged.
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }

            }

            @Override
            public void onFailure(String msg, CoinBalanceSimpleDao object) {
                ToastUtils.showLongToast(getApplicationContext(), msg);
                // The recycler calls are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });

                if (object != null && object.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), object.code, object.result.url, object.result.desctxt);
                }
            }
        });
    }

    /**
     * Load-more is switched off after every update, so the list behaves as a single page.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        recycler.onRefreshCompleted();
        recycler.enableLoadMore(false);
    }


    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadCoinBalances();
    }

    @Override
    public void onLoadMore() {
        // The request built in loadCoinBalances carries no page number; only an empty reply rolls
        // this increment back.
        pageNumber += 1;
        loadCoinBalances();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_coin_type, parent, false);
        return new CoinViewHolder(v);
    }


    class CoinViewHolder extends BaseViewHolder {
        TextView coinTypeText;
        TextView amountText;

        public CoinViewHolder(View itemView) {
            super(itemView);
            coinTypeText = (TextView) itemView.findViewById(R.id.coinTypeTv);
            amountText = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void bind(int position) {
            // A null entry returns early and leaves the row's earlier texts in place.
            CoinBalanceSimpleDao.CoinBalanceSimple coinBalance = items.get(position);
            if(coinBalance == null) {
                return;
            }
            coinTypeText.setText(StringUtils.isNotBlank(coinBalance.coin) ? coinBalance.coin : "");
            amountText.setText(StringUtils.isNotBlank(coinBalance.amount) ? coinBalance.amount : "");
        }

        @Override
        public void onItemClick(View v, int position) {
            Intent intent = new Intent();
            // RedPacketCreateActivity reads these two extras under the same keys in
            // onActivityResult.
            intent.putExtra("coinBalance_simple", (Serializable) items.get(position));

            if(redPacketRule != null) {
                intent.putExtra("red_packet_rule", redPacketRule);
            }

            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
