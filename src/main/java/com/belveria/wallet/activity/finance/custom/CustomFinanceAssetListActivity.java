/*
 * Lists the user's holdings for one asset id passed in the intent, and lets each row open a
 * withdrawal screen or a prize page. initViewModel reads the id and coin name, and starts the
 * refresh when the id is non-blank. onRefresh and onActivityResult both call loadData(true), which
 * fetches the list for that id, replaces the items and decides from the count whether load-more
 * stays on. AssetViewHolder.bind styles each row from the asset's type fields. A return from the
 * withdrawal screen with RESULT_OK reloads the list.
 */
package com.belveria.wallet.activity.finance.custom;

import android.app.Activity;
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

import com.bumptech.glide.Glide;
import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.ContractAssetEntity;
import com.belveria.wallet.dao.ContractAssetListDao;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

/**
 * 定制理财-资产列表
 *
 */
public class CustomFinanceAssetListActivity extends BaseListActivity<ContractAssetEntity> {

    private static final String TAG = "ContractFinanceAssetListActivity";
    /**
     * Both request codes lead to the same reload in onActivityResult.
     */
    private static final int REQUEST_CODE_WITHDRAW = 1000;
    private static final int REQUEST_CODE_REFRESH = 1001;
    private String assetId;
    private String total;
    /**
     * Coin name from the intent, used in the toolbar title and as the unit after a financial
     * asset's principal.
     */
    private String coinName;

    @Override
    public void initListeners() {

        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.asset_total));

    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // A fresh empty list is set before any request, so the callbacks below can clear it and
        // append to it.
        items = new ArrayList<>();
        if (getIntent() != null) {
            assetId = getIntent().getStringExtra("id");
            coinName = getIntent().getStringExtra("coin_name");
            setToolbarTitle(coinName + " " + getString(R.string.asset_total));
            // A blank id leaves the list empty with no refresh started.
            if (StringUtils.isNotBlank(assetId)) {
                recycler.setRefreshing();
            }
        }
    }

    /**
     * 填充数据
     */
    private void loadData(final boolean fresh) {
        // A refresh resets paging, so the load-more check below measures against the first page
        // only.
        if (fresh) {
            pageNumber = 1;
        }
        // The request is built from the asset id alone; pageNumber is not sent with it.
        new IntervalProto().requestAssetList(new IntervalProto.AssetListRequest(assetId), new ProtoBase.ResultCallback<ContractAssetListDao>() {
            @Override
            public void onSuccess(ContractAssetListDao result) {


                // A missing response, result or list ends here after stopping the refresh
                // indicator.
                if (result == null || result.result == null || result.result.list == null) {
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                    return;
                }
                // reTotal is kept only when the server supplies it; a missing value leaves the
                // previous total in place.
                if (result != null && result.result != null && result.result.reTotal != null)
                    total = result.result.reTotal;
                if (result.result.list.size() >= 0) {
                    // 如果是刷新操作清除集合数据
                    if (pageNumber == 1) {
                        items.clear();
                    } else {
                        if (result.result.list == null || result.result.list.size() == 0) {
                            pageNumber--;
                        }
                    }
                    // 更新数据
                    if (result.result.list != null) {
                        items.addAll(result.result.list);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // Load-more stays on only when the rows fill every page so far. With a page
                    // size of 10 on page 1, 10 rows enable it and 7 rows switch it off.
                    if (items.size() < pageSize * pageNumber) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String msg, ContractAssetListDao res) {
                ToastUtils.showShortToast(getApplicationContext(), msg);
                // The indicator updates are posted through runOnUiThread, while the toast and the
                // error-code handling run directly in the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                // Error details go to DisplayUtil only when the failed response includes a result
                // object; its code, url and description are passed on.
                if (res != null && res.result != null)
                    DisplayUtil.handleErrorCode(getActivity(), res.code, res.result.url, res.result.desctxt);
            }
        });

    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // No request is made for the next page. The counter advances, the indicator is closed and
        // load-more is switched off; only a later loadData can turn it back on.
        pageNumber += 1;
        if (recycler != null) {
            recycler.onRefreshCompleted();
            recycler.enableLoadMore(false);
        }
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_contract_finance_asset_list, parent, false);
        return new AssetViewHolder(view);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果吗
     * @param data        回传数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the list as it is.
        if ((requestCode == REQUEST_CODE_WITHDRAW || requestCode == REQUEST_CODE_REFRESH) && resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    class AssetViewHolder extends BaseViewHolder {

        ImageView icon;
        TextView projectName;
        TextView amount;
        TextView profit;
        TextView jackpot;
        TextView note;
        Button submit;
        CardView parent;

        public AssetViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iconIv);
            projectName = (TextView) itemView.findViewById(R.id.projectNameTv);
            amount = (TextView) itemView.findViewById(R.id.amountTv);
            profit = (TextView) itemView.findViewById(R.id.profitTv);
            jackpot = (TextView) itemView.findViewById(R.id.jackpotTv);
            note = (TextView) itemView.findViewById(R.id.noteTv);
            submit = (Button) itemView.findViewById(R.id.submitBtn);
            parent = (CardView) itemView.findViewById(R.id.parentCv);
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void bind(final int position) {
            // The asset is captured as final, so both click listeners below act on the row bound
            // here.
            final ContractAssetEntity asset = items.get(position);
            if (asset == null) {
                return;
            }

            Glide.with(context)
                    .load(asset.icon + "")
                    .placeholder(R.mipmap.hd_icon_coin_default)
                    .crossFade()
                    .into(icon);

            // Concatenating with an empty string turns a null name into the text null instead of
            // throwing.
            projectName.setText(asset.assetName + "");

            // Each branch below sets amount, note, jackpot and the submit button style, so a
            // reused holder carries nothing over from the row it showed before.
            if ("financial".equals(asset.assetType)) {
                amount.setText(asset.principal + " " + coinName);
                // A current (活期) product has no note and always gets the filled button. A fixed
                // product shows its settle time with the deadline label; its button is filled only
                // once isExpire is true, otherwise it is hollow with blue text.
                if ("current".equals(asset.financialType)) {// 活期
                    note.setText("");
                    submit.setBackgroundResource(R.drawable.shape_btn_check);
                    submit.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    // 定期
                    note.setText(asset.settleTime + getString(R.string.deadline));
                    if (asset.isExpire) {
                        submit.setBackgroundResource(R.drawable.shape_btn_check);
                        submit.setTextColor(ContextCompat.getColor(context, R.color.white));
                    } else {
                        submit.setBackgroundResource(R.drawable.shape_btn_hollow);
                        submit.setTextColor(ContextCompat.getColor(context, R.color.FONT_BLUE));
                    }
                }
                jackpot.setText("");
            } else {
                submit.setBackgroundResource(R.drawable.shape_btn_check);
                submit.setTextColor(ContextCompat.getColor(context, R.color.white));
                amount.setText("");
                // A frozen amount equal to the string 0 shows no note. Any other value, including
                // null, is shown after the freeze label.
                if ("0".equals(asset.frozenAmount)) {
                    note.setText("");
                } else {
                    note.setText(getString(R.string.freeze) + "：" + asset.frozenAmount);
                }
                // The jackpot line appears only for asType 6; every other type clears it.
                if ("6".equals(asset.asType)) {
                    jackpot.setText(getString(R.string.jackpot) + "：" + asset.totalAmount);
                } else {
                    jackpot.setText("");
                }
            }
            // 收益金额
            profit.setText(asset.earnings + "");
            // 可领取 按钮可见 不可领取 按钮 gone
            if ("-1".equals(asset.recdId)) {
                submit.setVisibility(View.GONE);
            } else {
                submit.setVisibility(View.VISIBLE);
            }

            // 领取点击事件
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is checked both on the captured asset and on the item now at this
                    // position, and the withdrawal screen receives the latter. A RESULT_OK return
                    // reloads the list through onActivityResult.
                    if (StringUtils.isNotBlank(asset.recdId) && items.get(position) != null && StringUtils.isNotBlank(items.get(position).recdId)) {
                        startActivityForResult(new Intent(getActivity(), CustomFinanceWithdrawActivity.class).putExtra("recdId", items.get(position).recdId), REQUEST_CODE_WITHDRAW);
                    }
                }
            });

            // 点击item
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank prizeUrl makes the card tap do nothing. Otherwise the browser opens
                    // with finish_current_page set to true.
                    if (StringUtils.isNotBlank(asset.prizeUrl)) {
                        startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", asset.prizeUrl).putExtra("finish_current_page", true));
                    }
                }
            });
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }
}
