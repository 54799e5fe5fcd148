/*
 * Shows a list of finance products for one fixed coin, with the user's airdrop, profit and asset
 * totals, inside a lazily created tab fragment. onCreateViewLazy inflates the layout, then
 * initViews, initData (which sets the static coinId and coinName) and initListeners run in that
 * order. Each lazy start, and each pull-to-refresh, calls fetchData, which sends two independent
 * requests: the product list and the asset summary. A non-empty product list binds the server's
 * URLs to click targets, fills or updates the adapter, stores the list for the asset screen, and
 * may show a one-time agreement dialog whose flag is reset on finish or stop.
 */
package com.belveria.wallet.fragment.finance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.Base.BaseLazyFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceAssetListActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceProfitListActivity;
import com.belveria.wallet.adapter.GuardedContractFinanceAdapter;
import com.belveria.wallet.dao.AgreementEntity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractAssetInfoDao;
import com.belveria.wallet.dao.ContractFinanceProListDao;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.belveria.wallet.widget.vpswiperefreshlayout.ViewPagerSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约理财
 */
@Deprecated
public class ContractFinanceFragment extends BaseLazyFragment implements ImbeddeListView.OnLoadMoreListener {
    /**
     * Static, so every instance shares it; it is true before the first lazy start and is then set
     * true on each lazy start and false on each lazy stop.
     */
    public static boolean fragmentVisible = true;

    private static final String TAG = "ContractFinanceFragment";

    private LinearLayout statusBarSpace;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private ImbeddeListView productListView;
    private GuardedContractFinanceAdapter productAdapter;
    private TextView checkRuleTv;
    private View emptyView;
    private ImageView backIv;
    private TextView airDropTv;
    private TextView totalProfitTv;
    private TextView totalAssetsTv;
    private LinearLayout lookUpLayout;
    private Button rankButton;
    private LinearLayout totalProfitLayout;
    private LinearLayout totalAssetsLayout;
    /**
     * Holds the last non-empty product list and is passed to the asset-list screen; it stays null
     * until the first non-empty response, and an empty response does not clear it.
     */
    private ArrayList<HotFinanceProEntity> hotProducts;
    private TextView airDropTitleTv;

    private TextView titleTv;
    private TextView totalProfitTitleTv;
    private TextView totalAssetsTitleTv;


    /**
     * Static and shared across instances; initData assigns both fields, and fetchData,
     * submitAgreement and openAssetList read coinId.
     */
    public static String coinId;//币种id
    public static String coinName;//币种名字

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // setContentView must come first because initViews looks up views in this layout, and
        // initData writes airDropTitleTv, so it must follow initViews.
        setContentView(R.layout.fragment_finance_eusc);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.cc);
        productListView = (ImbeddeListView) findViewById(R.id.productImLv);
        // Registers this fragment as the list's load-more listener before load-more is
        // initialised.
        productListView.setInterface(this);
        productListView.initLoadMore();

        statusBarSpace = (LinearLayout) findViewById(R.id.statusBarSpaceLl);
        emptyView = findViewById(R.id.emptyView);
        checkRuleTv = (TextView) findViewById(R.id.checkRuleTv);
        backIv = (ImageView) findViewById(R.id.backIv);
        airDropTv = (TextView) findViewById(R.id.airDropTv);
        totalProfitTv = (TextView) findViewById(R.id.totalProfitTv);
        totalAssetsTv = (TextView) findViewById(R.id.totalAssetsTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        airDropTitleTv = (TextView) findViewById(R.id.airDropTitleTv);
        totalProfitTitleTv = (TextView) findViewById(R.id.totalProfitTitleTv);
        // The localized title gets a fixed "(USD)" suffix; the assets title below is built the
        // same way.
        totalProfitTitleTv.setText(getString(R.string.total_profit) + "(USD)");
        totalAssetsTitleTv = (TextView) findViewById(R.id.totalAssetsTitleTv);
        totalAssetsTitleTv.setText(getString(R.string.total_assets) + "(USD)");

        lookUpLayout = (LinearLayout) findViewById(R.id.lookUpLl);
        totalProfitLayout = (LinearLayout) findViewById(R.id.totalProfitLl);
        totalAssetsLayout = (LinearLayout) findViewById(R.id.totalAssetsLl);
        rankButton = (Button) findViewById(R.id.rankBtn);

        // Runs last because it needs statusBarSpace, found above.
        adjustStatusBarHeight();
    }

    private void initData() {
        // Fixed values; because fetchData returns early on a blank coinId, no request is sent
        // until these are set.
        coinId = "97";
        coinName = "PET";
        airDropTitleTv.setText(getString(R.string.kong_tou_num) + " (" + coinName + ")");
        // This local variable shadows the static coinName, so the static field keeps "PET" and
        // only the title text uses this string.
        String coinName = getString(R.string.Financing);
        titleTv.setText(!StringUtils.isNotBlank(coinName) ? getString(R.string.Financing) : coinName);
    }

    /**
     * 拉取产品列表数据
     */
    private void fetchData(boolean showRefresh) {
        // A blank coinId sends neither request and leaves the spinner untouched.
        if (StringUtils.isBlank(coinId)) {
            return;
        }
        LogUtils.debug(TAG, "fetchData");
        // Only pull-to-refresh passes true; the lazy-start fetch passes false, so reopening the
        // tab shows no spinner.
        if (showRefresh)
            showRefreshing();

        EuscCloudProto proto = new EuscCloudProto();
        // The product-list and asset-info requests are not chained, so their callbacks may arrive
        // in either order and one can fail while the other succeeds.
        proto.fetchProList(new EuscCloudProto.ProListRequest(coinId, "1", "200"), new ProtoBase.ResultCallback<ContractFinanceProListDao>() {
            @Override
            public void onSuccess(ContractFinanceProListDao object) {
                // Called before the host check, so the spinner stops even when the response is
                // then dropped.
                hideRefreshing();

                // The response is drawn only when the host is a TabMainActivity; any other host,
                // or a detached fragment, discards it.
                if (getActivity() == null || !(getActivity() instanceof TabMainActivity))
                    return;

                ((TabMainActivity) getActivity()).runOnUiThread(() -> showResult(object));
            }

            // A null dao, null result, null list or zero-size list hides the list and shows the
            // empty view; the adapter keeps its previous items while hidden.
            private void showResult(ContractFinanceProListDao dao) {
                if (dao != null && dao.result != null && dao.result.result != null && dao.result.result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    productListView.setVisibility(View.VISIBLE);
                    // URLs are bound and products shown before hotProducts is replaced, and the
                    // agreement check comes last.
                    bindResult(dao.result);
                    showProducts(dao.result.result);
                    hotProducts = dao.result.result;
                    showAgreement(dao.result.agreement);
                } else {
                    productListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message, ContractFinanceProListDao object) {
                hideRefreshing();
                // A blank server message falls back to the try_later string.
                ToastUtils.showToast(getApplicationContext(), !StringUtils.isNotBlank(message) ? getString(R.string.try_later) : message);
            }
        });


        proto.fetchAssetInfo(new EuscCloudProto.AssetCollectRequest(), new ProtoBase.ResultCallback<ContractAssetInfoDao>() {
            @Override
            public void onSuccess(ContractAssetInfoDao dao) {
                if (dao != null && dao.result != null) {
                    // Each blank field shows "0": a giveRemain of "" displays "0", and "12.5"
                    // displays unchanged; a failure or null result leaves the previous texts in
                    // place.
                    airDropTv.setText(StringUtils.isNotBlank(dao.result.giveRemain) ? dao.result.giveRemain : "0");
                    totalProfitTv.setText(StringUtils.isNotBlank(dao.result.totalEarn) ? dao.result.totalEarn : "0");
                    totalAssetsTv.setText(StringUtils.isNotBlank(dao.result.total) ? dao.result.total : "0");
                }
            }

            @Override
            public void onFailure(String message, ContractAssetInfoDao object) {

            }
        });
    }

    /**
     * Stops repeated fetches from stacking agreement dialogs; it is cleared when the dialog
     * callback finishes and on lazy stop.
     */
    private boolean agreementShown = false;

    private void showAgreement(AgreementEntity agreement) {
        if (agreementShown)
            return;
        // Skips when there is no agreement, it is already agreed, the fragment is detached, or
        // there is no agreement URL.
        if (agreement == null || agreement.agreeStatus == true
                || getActivity() == null || StringUtils.isBlank(agreement.agreementUrl))
            return;

        if (!(getActivity() instanceof BaseFragmentActivity))
            return;
        // Uses isLogin here, whereas the click handlers use checkLogin.
        if (!((BaseFragmentActivity) getActivity()).isLogin())
            return;

        // Set before the dialog opens, so a later fetch that completes while it is showing returns
        // at the first check.
        agreementShown = true;
        DialogUtil.showDialogDirectAlt(getActivity(), "" + agreement.agreeName, agreement.agreementUrl,
                getString(R.string.submit), new ValidationCallback<Dialog>() {
                    @Override
                    public void onSuccess(Dialog dialog) {
                        super.onSuccess(dialog);
                        // The submit button only starts the request; submitAgreement dismisses the
                        // dialog on success and leaves it open on failure.
                        if (StringUtils.isNotBlank(coinId) && dialog != null)
                            submitAgreement(coinId, dialog);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // When the callback finishes, the flag is cleared and a TabMainActivity
                        // host is sent back to tab 0.
                        agreementShown = false;
                        if (getActivity() instanceof TabMainActivity)
                            ((TabMainActivity) getActivity()).backToHomeTab(0);
                    }
                });

    }

    /**
     * 向服务端提交协议
     *
     * @param coinId
     * @param dialog
     */
    private void submitAgreement(String coinId, Dialog dialog) {
        // Both callbacks hide the loading indicator, so it never stays up after a reply.
        showLoading();
        new EuscCloudProto().agreeProtocol(new EuscCloudProto.AgreeRequest(coinId), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao object) {
                hideLoading();
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onFailure(String message, BaseDao object) {
                hideLoading();
                if (StringUtils.isNotBlank(message))
                    ToastUtils.showToast(getApplicationContext(), message);
                else
                    ToastUtils.showToastRes(getApplicationContext(), R.string.try_later);

            }
        });
    }

    /**
     * Each listener captures this result, so a click opens the URL from the response bound last; a
     * blank URL sets no listener and leaves any earlier one in place.
     */
    private void bindResult(ContractFinanceProListDao.Result result) {
        if (result == null)
            return;

        // Visibility follows rankingUrl both ways, while its click listener below is set only when
        // the URL is present.
        rankButton.setVisibility(StringUtils.isNotBlank(result.rankingUrl) ? View.VISIBLE : View.GONE);

        if (StringUtils.isNotBlank(result.rewardRulesUrl)) {

            checkRuleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(result.rewardRulesUrl);
                }
            });
        }

        if (StringUtils.isNotBlank(result.inviteUrl))
            lookUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Invite, ranking and prize links need a BaseFragmentActivity host and a true
                    // checkLogin; the rules link has no login check.
                    if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin())
                        openUrl(result.inviteUrl);
                }
            });

        if (StringUtils.isNotBlank(result.rankingUrl))
            rankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin())
                        openUrl(result.rankingUrl);
                }
            });

        if (StringUtils.isNotBlank(result.prizeUrl))
            airDropTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == getActivity() || !(getActivity() instanceof BaseFragmentActivity) || !((BaseFragmentActivity) getActivity()).checkLogin())
                        return;

                    openUrl(result.prizeUrl);
                }
            });
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Fetches on every lazy start, so returning to this tab reloads both the list and the
        // totals.
        fragmentVisible = true;
        // 刷新数据
        fetchData(false);
        LogUtils.print("eusc----------------》onFragmentStartLazy");
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        fragmentVisible = false;
        // Resetting here lets the agreement dialog appear again after the next start.
        agreementShown = false;
        LogUtils.print("eusc----------------》onFragmentStopLazy");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.print("eusc----------------》onPause");
    }

    private void openUrl(String url) {
        // A blank URL or a detached fragment opens nothing.
        if (StringUtils.isBlank(url))
            return;

        if (null != getActivity()) {
            startActivity(new Intent(getActivity(), BrowserActivity.class)
                    .putExtra("url", url)
                    .putExtra("finish_current_page", true)
            );
        }
    }

    /**
     * 显示热门产品列表
     *
     * @param items
     */
    private void showProducts(List<HotFinanceProEntity> items) {
        if (items == null || items.size() == 0 || getActivity() == null)
            return;

        // The visibility preference is read on each call, defaults to true, and is passed to the
        // adapter both on creation and on update.
        boolean assetsVisible = SpUtil.getBoolean2(getApplicationContext(), "is_assets_visible", true);

        // The adapter is created once and then updated in place; the divider is removed only when
        // the adapter is first attached.
        if (productAdapter == null) {
            productAdapter = new GuardedContractFinanceAdapter(getActivity(), items, assetsVisible);
            productListView.setAdapter(productAdapter);
            productListView.setDivider(null);
        } else {
            productAdapter.updateItems(items, assetsVisible);
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.debug(TAG, "onResumeLazy");
    }

    private void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });

        // Both tiles lead to detail screens that check login before opening.
        totalProfitLayout.setOnClickListener((v) -> openProfitList(v));
        totalAssetsLayout.setOnClickListener((v) -> openAssetList(v));

        if (refreshLayout != null)
            refreshLayout.setOnRefreshListener(() -> refreshData());
    }

    private void openProfitList(View v) {
        if (getActivity() == null || !(getActivity() instanceof BaseFragmentActivity)
                || !((BaseFragmentActivity) getActivity()).checkLogin())
            return;

        startActivity(new Intent(getActivity(), ContractFinanceProfitListActivity.class));
    }

    private void openAssetList(View v) {
        // Besides login, the asset screen also needs a non-blank coinId, which it receives with
        // coinName as extras.
        if (getActivity() == null || StringUtils.isBlank(coinId)
                || !(getActivity() instanceof BaseFragmentActivity)
                || !((BaseFragmentActivity) getActivity()).checkLogin())
            return;

        Intent intent = new Intent(getActivity(), ContractFinanceAssetListActivity.class);
        intent.putExtra("coin_name", coinName);
        intent.putExtra("id", coinId);
        // The product-list extra is added only after a non-empty fetch has stored hotProducts.
        if (hotProducts != null)
            intent.putExtra("financial_pro_list", hotProducts);
        startActivity(intent);
    }

    /**
     * 下拉刷新数据
     */
    private void refreshData() {
        fetchData(true);
    }

    private void hideRefreshing() {
        // The isRefreshing check skips redundant posts, and the change is posted to the UI thread
        // so it can be called from network callbacks.
        if (refreshLayout != null && refreshLayout.isRefreshing()
                && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void showRefreshing() {
        // Mirrors hideRefreshing: it posts only when not already refreshing and the fragment is
        // attached.
        if (refreshLayout != null && !refreshLayout.isRefreshing()
                && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * 停止加载
     */
    public void stopListLoading() {
        // Ends the list's load-more state; it does nothing before initViews has run.
        if (productListView != null)
            productListView.loadComplete();
    }

    /**
     * 自适应通知栏高度
     */
    private void adjustStatusBarHeight() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getApplicationContext());

        // A height of zero or less keeps the layout's own height; for example, 72 makes the spacer
        // exactly 72 high.
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarSpace.setLayoutParams(layoutParams);
        }
    }
}
