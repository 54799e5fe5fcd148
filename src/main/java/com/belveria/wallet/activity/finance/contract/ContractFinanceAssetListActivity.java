/*
 * Lists the holdings of one contract finance product, named by the "id" extra of the launching
 * intent. A refresh calls fetchAssetRecords for that id. It replaces items with the returned list
 * and decides from the item count whether load-more stays on. AssetViewHolder binds each entity
 * into a card whose button style and freeze, backfill and jackpot texts depend on asset type,
 * financial type and backfill state. The card button opens ContractFinanceWithdrawActivity for the
 * row's recdId, and a RESULT_OK return refetches the list. A tap on the card opens its prizeUrl in
 * BrowserActivity.
 */
package com.belveria.wallet.activity.finance.contract;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.ContractAssetEntity;
import com.belveria.wallet.dao.ContractAssetListDao;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public class ContractFinanceAssetListActivity extends BaseListActivity<ContractAssetEntity> {
    private static final String TAG="ContractFinanceAssetListActivity";

    /**
     * Request codes whose RESULT_OK return makes onActivityResult refetch; of the two, only the
     * withdraw code is used to start an activity here.
     */
    private static final int REQUEST_CODE_WITHDRAW = 1000;//提现
    private static final int REQUEST_CODE_RECHARGE = 1001;

    /**
     * Product id from the "id" extra and the only parameter fetchData sends; when it is blank,
     * initViewModel starts no refresh.
     */
    private String proId;
    /**
     * List read from the "financial_pro_list" extra; onDestroy empties it.
     */
    private ArrayList<HotFinanceProEntity> financialProList;
    /**
     * Last reTotal text from a successful response; a response without reTotal keeps the previous
     * value.
     */
    private String totalAmountText;


    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.asset_total));
    }

    @Override
    public void initViewModel() {
        super.initViewModel();

        // Starts the list empty; only fetchData fills it.
        items = new ArrayList<ContractAssetEntity>();
        if (null != getIntent()) {
            proId = getIntent().getStringExtra("id");

            LogUtils.log("总资产界面proId" + proId);
            setToolbarTitle(getIntent().getStringExtra("coin_name") + getString(R.string.asset_total));

            // The cast is unchecked; a failure while reading or casting the extra is only printed,
            // leaving financialProList null.
            try {
                financialProList = (ArrayList<HotFinanceProEntity>) getIntent().getSerializableExtra("financial_pro_list");

            } catch (Exception exp) {
                exp.printStackTrace();
            }


            // With a blank proId no refresh is started here, so the list stays empty.
            if (StringUtils.isNotBlank(proId)) {
                recycler.startRefresh();
            }
        }
    }

    /**
     * Only proId goes into the request; pageNumber is used locally to decide whether items are
     * cleared and whether load-more stays on, and isRefresh only resets it to 1 first.
     */
    private void fetchData(final boolean isRefresh) {

        if (isRefresh) {
            pageNumber = 1;
        }

        new EuscCloudProto().fetchAssetRecords(new EuscCloudProto.AssetRecdRequest(proId), new ProtoBase.ResultCallback<ContractAssetListDao>() {
            @Override
            public void onSuccess(ContractAssetListDao data) {

                // A response without result or result.list leaves the list unchanged, and only
                // ends the refresh and turns load-more off.
                if (data != null && data.result != null && data.result.list != null) {

                    if (data != null && data.result != null && data.result.reTotal != null) {

                        totalAmountText = data.result.reTotal;

                    }


                    if (data.result.list.size() >= 0) {
                        // Page 1 replaces the list; a later page with no rows steps pageNumber
                        // back, undoing the increment made in onLoadMore.
                        if (pageNumber == 1) {
                            items.clear();
                        } else {
                            //判断本页的条数是否为0，且用户上拉加载更多
                            if (data.result.list == null || data.result.list.size() == 0) {
                                //本页返回为空，则页码退回
                                pageNumber--;
                            }
                        }
                        if (data.result.list != null) {
                            items.addAll(data.result.list);
                        }
                        adapter.notifyDataSetChanged();
                        recycler.onRefreshCompleted();
                        // Load-more stays on only while the list holds at least a full pageSize
                        // per loaded page; with a pageSize of 20 on page 1, 15 rows gives 15 < 20
                        // and turns it off, while 20 rows keeps it on.
                        if (items.size() < pageSize * pageNumber) {
                            recycler.setLoadMoreEnabled(false);
                        } else {
                            recycler.setLoadMoreEnabled(true);
                        }
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.obtain_again));
                        recycler.onRefreshCompleted();
                        recycler.setLoadMoreEnabled(false);
                    }

                } else {
                    recycler.onRefreshCompleted();
                    recycler.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onFailure(final String msg, ContractAssetListDao datas) {
                // Shows msg and ends the refresh through runOnUiThread, so the recycler is touched
                // on the main thread whichever thread reports the failure; when the failure
                // carries a result, its code, url and desctxt go to DisplayUtil.handleErrorCode.
                ToastUtils.showShortToast(getApplicationContext(), msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh();
                    }
                });
                if (null != datas && null != datas.result) {
                    DisplayUtil.handleErrorCode(getActivity(), datas.code, datas.result.url, datas.result.desctxt);
                }
            }

            // Ends the refresh indicator and turns load-more off, the same end state the success
            // path reaches for an empty response.
            private void finishRefresh() {
                recycler.onRefreshCompleted();
                recycler.setLoadMoreEnabled(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        fetchData(true);
    }

    @Override
    public void onLoadMore() {
        // Advances pageNumber but sends no request; it only ends the loading state and turns
        // load-more off.
        pageNumber++;
        if (null != recycler) {
            recycler.onRefreshCompleted();
            recycler.setLoadMoreEnabled(false);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, so the row gets the RecyclerView's layout
        // params.
        View inflateView = LayoutInflater.from(this).inflate(R.layout.item_contract_finance_asset_list, parent, false);
        return new AssetViewHolder(inflateView);
    }

    /**
     * Looks up one card's views once in the constructor and rebinds them from items at each
     * bindData call.
     */
    class AssetViewHolder extends BaseViewHolder {

        ImageView iconIv;
        TextView projectNameTv;
        TextView amountTv;
        TextView profitTv;
        TextView jackpotTv;
        TextView noteTv;
        TextView freezeTv;
        Button submitBtn;
        // The row's card, as the custom holdings list that shares this row layout takes it.
        CardView parentLayout;

        public AssetViewHolder(View itemView) {
            super(itemView);

            iconIv = itemView.findViewById(R.id.iconIv);
            projectNameTv = itemView.findViewById(R.id.projectNameTv);
            amountTv = itemView.findViewById(R.id.amountTv);
            profitTv = itemView.findViewById(R.id.profitTv);
            jackpotTv = itemView.findViewById(R.id.jackpotTv);
            noteTv = itemView.findViewById(R.id.noteTv);
            freezeTv = itemView.findViewById(R.id.tv_dongjie);
            submitBtn = itemView.findViewById(R.id.submitBtn);
            parentLayout = itemView.findViewById(R.id.parentCv);

        }

        @Override
        public void onItemBound(View itemView, int adapterPosition) {

        }

        @Override
        public void bindData(int adapterPosition) {
            final ContractAssetEntity entity = items.get(adapterPosition);

            // A null entry returns early, so the views keep whatever an earlier binding put in
            // them.
            if (entity == null) {
                return;
            }

            // Glide shows the default coin icon as a placeholder until the image loads, then
            // cross-fades to it.
            com.bumptech.glide.Glide.with(context).load(entity.icon + "").placeholder(R.mipmap.hd_icon_coin_default).crossFade().into(iconIv);

            projectNameTv.setText("" + entity.assetName);
            // Reset on every bind because holders are reused: only some branches below show
            // freezeTv, and the backfill branch disables submitBtn.
            freezeTv.setVisibility(View.GONE);

            submitBtn.setEnabled(true);

            //理财项（冻结+实际本金 或者 冻结+合约项）
            if ("financial".equals(entity.assetType)) {
                amountTv.setText("" + entity.principal + " USD");
                // Current financial items show no note and a filled button.
                if ("current".equals(entity.financialType)) {
                    noteTv.setText("");
                    submitBtn.setBackgroundResource(R.drawable.shape_btn_check);
                    submitBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    // Fixed-term items show settleTime followed by the deadline text.
                    noteTv.setText("" + entity.settleTime + getString(R.string.deadline));

                    //如果设置为补仓
                    if (entity.isBackfill == 1 || entity.isBackfill == 2) {
                        if ((entity.isBackfill == 2)) {//如果正在补仓中

                            // Expired items get the filled button, others the hollow one in the
                            // main colour.
                            if (entity.isExpire) {
                                submitBtn.setBackgroundResource(R.drawable.shape_btn_check);
                                submitBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                            } else {
                                submitBtn.setBackgroundResource(R.drawable.shape_btn_hollow);
                                submitBtn.setTextColor(ContextCompat.getColor(context, R.color.bg_eusc_main));
                            }

                            // A frozenAmount of exactly "0" clears the text and leaves freezeTv
                            // hidden from the reset; any other value, such as "12.5", makes it
                            // visible with the freeze label.
                            if ("0".equals(entity.frozenAmount)) {
                                freezeTv.setText("");
                            } else {
                                freezeTv.setVisibility(View.VISIBLE);
                                freezeTv.setText(getString(R.string.freeze) + "：" + entity.frozenAmount);
                            }


                        } else// 已设置补仓，按钮不可用，显示补仓金额

                        {
                            submitBtn.setBackgroundResource(R.drawable.shape_btn_check_grey);
                            submitBtn.setEnabled(false);
                            submitBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                        freezeTv.setVisibility(View.VISIBLE);
                        freezeTv.setText(getString(R.string.backfill) + "：" + entity.backfillAmount);
                        }
                    }

                    //未申请补仓
                    else {
                        if (entity.isExpire) {
                            submitBtn.setBackgroundResource(R.drawable.shape_btn_check);
                            submitBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                        } else {
                            submitBtn.setBackgroundResource(R.drawable.shape_btn_hollow);
                            submitBtn.setTextColor(ContextCompat.getColor(context, R.color.bg_eusc_main));
                        }
                        if ("0".equals(entity.frozenAmount)) {
                            freezeTv.setText("");
                        } else {
                            freezeTv.setVisibility(View.VISIBLE);
                            freezeTv.setText(getString(R.string.freeze) + "：" + entity.frozenAmount);
                        }

                    }
                }

                // Financial items never show jackpot text.
                jackpotTv.setText("");

            }
            //合约（冻结）
            else {
                // Non-financial items get a filled button, no amount, the frozen amount in noteTv
                // unless it is "0", and a jackpot line only when asType is "6".
                submitBtn.setBackgroundResource(R.drawable.shape_btn_check);
                submitBtn.setTextColor(ContextCompat.getColor(context, R.color.white));


                amountTv.setText("");
                if ("0".equals(entity.frozenAmount)) {
                    noteTv.setText("");
                } else {
                    noteTv.setText(getString(R.string.freeze) + "：" + entity.frozenAmount);
                }

                if ("6".equals(entity.asType)) {
                    jackpotTv.setText(getString(R.string.jackpot) + "：" + entity.totalAmount);
                } else {

                    jackpotTv.setText("");
                }
            }
            // Earnings are shown for both asset types.
            profitTv.setText("" + entity.earnings);


            // A recdId of "-1" hides the button; any other value, blank or null included, shows
            // it, though onSubmitClick then does nothing for a blank one.
            if ("-1".equals(entity.recdId)) {
                submitBtn.setVisibility(View.GONE);
            } else {
                submitBtn.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on each bind so a click acts on the entity and position of
            // this binding.
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提现
                    onSubmitClick(entity, adapterPosition, v);
                }
            });

            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(entity, v);
                }
            });


        }


        /**
         * Starts the withdraw screen only when both the bound entity and the entry now at position
         * carry a non-blank recdId; the extra is read from items at position, and the result
         * returns to onActivityResult under REQUEST_CODE_WITHDRAW.
         */
        private void onSubmitClick(ContractAssetEntity entity, int position, View view) {

            if (StringUtils.isNotBlank(entity.recdId) && items.get(position) != null && StringUtils.isNotBlank(items.get(position).recdId)) {
                startActivityForResult(
                        new Intent(getActivity(), ContractFinanceWithdrawActivity.class).
                                putExtra("recdId", items.get(position).recdId),
                        REQUEST_CODE_WITHDRAW
                );

            }
        }

        /**
         * Opens prizeUrl in BrowserActivity with finish_current_page set to true; a blank prizeUrl
         * makes the tap do nothing.
         */
        private void onItemClick(ContractAssetEntity entity, View view) {
            if (StringUtils.isNotBlank(entity.prizeUrl)) {
                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", entity.prizeUrl).putExtra("finish_current_page", true));
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches from page 1 after a withdraw or recharge screen returns RESULT_OK; any other
        // result leaves the list as it is.
        if ((requestCode == REQUEST_CODE_WITHDRAW || requestCode == REQUEST_CODE_RECHARGE) && resultCode == RESULT_OK) {
            fetchData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (financialProList != null) {
            financialProList.clear();
        }
    }
}
