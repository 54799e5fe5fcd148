/*
 * Shows one contract's financing page: a product list for the contract id taken from the host
 * activity's intent, plus the user's airdrop, profit and asset totals. Each lazy resume, and each
 * swipe refresh, calls fetchData, which sends two independent requests. A non-empty product list
 * hides the empty view, wires the header links to an in-app browser, fills the adapter and may
 * show a one-time agreement dialog. The asset request only fills the three totals.
 * onCreateViewLazy must find the views before loadIntentExtras writes the title texts, and
 * pageContractId must be set before any fetch can run.
 */
package com.belveria.wallet.activity.finance.contract;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseLazyFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.adapter.ContractFinanceListAdapter;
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
 * 类描述：合约融资
 */
public class ContractFinanceFragment extends BaseLazyFragment implements ImbeddeListView.OnLoadMoreListener {
    private static final String TAG = "ContractFinanceFragment";
    /**
     * Static, so every instance of this fragment shares it. Each instance copies it into its own
     * fields when it reads its intent, and uses that copy afterwards.
     */
    public static String contractId;
    public static String coinName;
    /**
     * Per-instance copy of the static contractId. While it is blank, fetchData does nothing and
     * the total-assets click opens nothing.
     */
    private String pageContractId;
    private String pageCoinName;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private ImbeddeListView productListView;
    private LinearLayout statusBarSpace;
    private View emptyView;
    private TextView checkRuleText;
    private ContractFinanceListAdapter adapter;
    private ImageView backIcon;
    private TextView airDropText, totalProfitText, totalAssetsText,
            airDropTitleText, totalProfitTitleText, totalAssetsTitleText;
    private LinearLayout lookUpLayout, totalProfitLayout, totalAssetsLayout;
    private Button rankButton;
    private TextView titleText;
    /**
     * The most recent non-empty product list. It stays null until the first such load and is only
     * used as an extra for the asset list page.
     */
    private ArrayList<HotFinanceProEntity> profitList;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_finance_contract);
        // Order matters: loadIntentExtras sets text on airDropTitleText and titleText, so the
        // views must already be looked up.
        initViews();
        loadIntentExtras();
        bindListeners();
    }

    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.cc);
        productListView = (ImbeddeListView) findViewById(R.id.productImLv);
        productListView.setInterface(this);
        // All products arrive in one request of up to 200 rows, so paging stays off and onLoadMore
        // only closes the load-more state.
        productListView.disableLoadMore();// 首先不让加载更多
        statusBarSpace = (LinearLayout) findViewById(R.id.statusBarSpaceLl);
        emptyView = findViewById(R.id.emptyView);
        checkRuleText = (TextView) findViewById(R.id.checkRuleTv);
        backIcon = (ImageView) findViewById(R.id.backIv);
        airDropText = (TextView) findViewById(R.id.airDropTv);
        totalProfitText = (TextView) findViewById(R.id.totalProfitTv);
        totalAssetsText = (TextView) findViewById(R.id.totalAssetsTv);
        titleText = (TextView) findViewById(R.id.titleTv);
        airDropTitleText = (TextView) findViewById(R.id.airDropTitleTv);
        totalProfitTitleText = (TextView) findViewById(R.id.totalProfitTitleTv);
        // Both total headers get a fixed "(USD)" suffix, while the airdrop header takes the coin
        // name in loadIntentExtras.
        totalProfitTitleText.setText(getString(R.string.total_profit) + "(USD)");
        totalAssetsTitleText = (TextView) findViewById(R.id.totalAssetsTitleTv);
        totalAssetsTitleText.setText(getString(R.string.total_assets) + "(USD)");
        lookUpLayout = (LinearLayout) findViewById(R.id.lookUpLl);
        totalProfitLayout = (LinearLayout) findViewById(R.id.totalProfitLl);
        totalAssetsLayout = (LinearLayout) findViewById(R.id.totalAssetsLl);
        rankButton = (Button) findViewById(R.id.rankBtn);
        adjustStatusBarHeight();
    }

    /**
     * Reads extras only when the host is ContractFinanceActivity. Under any other host, the
     * instance takes whatever contractId and coinName an earlier instance left in the static
     * fields.
     */
    private void loadIntentExtras() {
        if (getActivity() instanceof ContractFinanceActivity) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                contractId = intent.getStringExtra("id");
                coinName = intent.getStringExtra("coin_name");
                // For coin_name "ABC" the header reads the kong_tou_num string followed by "
                // (ABC)".
                airDropTitleText.setText(getString(R.string.kong_tou_num) + " (" + coinName + ")");
                String projectName = intent.getStringExtra("project_name");
                // A blank or missing project_name falls back to the generic Financing title.
                titleText.setText(StringUtils.isNotBlank(projectName) ? projectName : getString(R.string.Financing));
            }
        }
        pageContractId = contractId;
        pageCoinName = coinName;
    }

    private void fetchData(boolean isShowPullProgress) {
        // Returning before startRefreshing means a fragment with no contract id never shows a
        // spinner it could not stop.
        if (StringUtils.isBlank(pageContractId)) {
            return;
        }
        LogUtils.log(TAG, "fetchData");
        if (isShowPullProgress) {
            // Resume passes false, so only a swipe shows progress. During a swipe the layout is
            // already refreshing, so startRefreshing finds isRefreshing true and does nothing.
            startRefreshing();
        }
        EuscCloudProto proto = new EuscCloudProto();
        // Page "1" and size "200" are sent as strings. No later page is ever requested.
        proto.fetchProList(new EuscCloudProto.ProListRequest(pageContractId, "1", "200"), new ProtoBase.ResultCallback<ContractFinanceProListDao>() {
            @Override
            public void onSuccess(ContractFinanceProListDao result) {
                stopRefreshing();
                // Any null level in result.result.result, or an empty list, counts as "no
                // products" and shows emptyView instead of the list.
                if (result != null && result.result != null && result.result.result != null && result.result.result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    productListView.setVisibility(View.VISIBLE);
                    bindHeaderLinks(result.result);
                    showProfitList(result.result.result);
                    profitList = result.result.result;
                    // Called after every non-empty load, but agreementShown keeps it to one dialog
                    // per fragment instance.
                    showAgreementDialog(result.result.agreement);
                } else {
                    productListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg, ContractFinanceProListDao result) {
                stopRefreshing();
                // A blank server message falls back to the generic try_later text.
                ToastUtils.showToast(getContextSafely(), StringUtils.isNotBlank(msg) ? msg : getString(R.string.try_later));
            }
        });
        proto.fetchAssetInfo(new EuscCloudProto.AssetCollectRequest(), new ProtoBase.ResultCallback<ContractAssetInfoDao>() {
            @Override
            public void onSuccess(ContractAssetInfoDao result) {
                // The totals are filled regardless of how the product request turned out. Each
                // blank value is shown as "0".
                if (result != null && result.result != null) {
                    airDropText.setText(StringUtils.isNotBlank(result.result.giveRemain) ? result.result.giveRemain : "0");
                    totalProfitText.setText(StringUtils.isNotBlank(result.result.totalEarn) ? result.result.totalEarn : "0");
                    totalAssetsText.setText(StringUtils.isNotBlank(result.result.total) ? result.result.total : "0");
                }
            }

            @Override
            public void onFailure(String msg, ContractAssetInfoDao result) {
            }
        });
    }

    /**
     * Set before the dialog opens and never cleared here, so a second resume fetch cannot stack
     * another dialog.
     */
    private boolean agreementShown = false;

    private void showAgreementDialog(AgreementEntity entity) {
        if (agreementShown) {
            return;
        }
        // The dialog is needed only when the server sent agreement data that is not yet agreed to,
        // with a non-blank URL, and the fragment is still attached.
        boolean canShowAgreement = entity != null //有数据
                && !entity.agreeStatus //未同意过协议
                && getActivity() != null //页面未关闭
                && !StringUtils.isBlank(entity.agreementUrl); //协议地址 不为空
        if (!canShowAgreement) {
            return;
        }
        agreementShown = true;
        // The + "" turns a null agreeName into the text "null" rather than passing null as the
        // title.
        DialogUtil.showWebDialog(getActivity(), entity.agreeName + "", entity.agreementUrl,
                getString(R.string.submit), new ValidationCallback<Dialog>() {
                    @Override
                    public void onSuccess(Dialog dialog) {
                        super.onSuccess(dialog);
                        // Submitting uses this instance's contract id. The dialog stays open until
                        // the server accepts the agreement.
                        if (StringUtils.isNotBlank(pageContractId) && dialog != null) {
                            submitAgreement(pageContractId, dialog);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // In the onFinish path the whole host activity is closed, not just the
                        // dialog.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Shows loading while the agreement is sent. Success dismisses the dialog; failure leaves it
     * open so the user can submit again, and shows the server message or try_later.
     */
    private void submitAgreement(String id, final Dialog dialog) {
        showLoading();
        EuscCloudProto proto = new EuscCloudProto();
        proto.agreeProtocol(new EuscCloudProto.AgreeRequest(id), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoading();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(String msg, BaseDao result) {
                hideLoading();
                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showToast(getContextSafely(), msg);
                } else {
                    ToastUtils.showResourceToast(getContextSafely(), R.string.try_later);
                }
            }
        });
    }

    /**
     * Each header link gets a click listener only when its URL is non-blank. A listener set by an
     * earlier load stays in place. The rank button's visibility is recomputed on every load.
     */
    private void bindHeaderLinks(final ContractFinanceProListDao.Result header) {
        if (header == null) {
            return;
        }
        //合约排行按钮
        rankButton.setVisibility(StringUtils.isNotBlank(header.rankingUrl) ? View.VISIBLE : View.GONE);
        //规则
        if (StringUtils.isNotBlank(header.rewardRulesUrl)) {
            checkRuleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(header.rewardRulesUrl);
                }
            });
        }
        //邀请好友
        if (StringUtils.isNotBlank(header.inviteUrl)) {
            lookUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(header.inviteUrl);
                }
            });
        }
        //合约排行按钮
        if (StringUtils.isNotBlank(header.rankingUrl)) {
            rankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(header.rankingUrl);
                }
            });
        }
        //分配
        if (StringUtils.isNotBlank(header.prizeUrl)) {
            airDropText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(header.prizeUrl);
                }
            });
        }
    }

    /**
     * Opens the URL in BrowserActivity with finish_current_page set to true. A blank URL or a
     * detached fragment opens nothing.
     */
    private void openUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), BrowserActivity.class)
                    .putExtra("url", url)
                    .putExtra("finish_current_page", true));
        }
    }


    private void showProfitList(List<HotFinanceProEntity> result) {
        if (result == null || result.size() == 0 || getActivity() == null) {
            return;
        }
        // The is_assets_visible preference defaults to true and is re-read on every list update,
        // so a change made elsewhere shows on the next fetch.
        final boolean isAssetsVisible = SpUtil.getBoolean(getContextSafely(), "is_assets_visible", true);
        // The adapter is created once, with dividers removed. Later loads go through updateItems
        // instead of replacing the adapter.
        if (adapter == null) {
            adapter = new ContractFinanceListAdapter(getActivity(), result, isAssetsVisible);
            productListView.setAdapter(adapter);
            productListView.setDivider(null);
        } else {
            adapter.updateItems(result, isAssetsVisible);
        }
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        totalProfitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), ContractFinanceProfitListActivity.class));
                }
            }
        });
        totalAssetsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The asset list needs a contract id. The coin name and id come from this
                // instance's copies, not the shared static fields.
                if (getActivity() != null && StringUtils.isNotBlank(pageContractId)) {
                    Intent intent = new Intent(getActivity(), ContractFinanceAssetListActivity.class);
                    intent.putExtra("coin_name", pageCoinName);
                    intent.putExtra("id", pageContractId);
                    if (profitList != null) {
                        // Attached only after a product list has loaded. Without it, the asset
                        // list page gets just the id and coin name.
                        intent.putExtra("financial_pro_list", profitList);
                    }
                    LogUtils.log("ContractFinanceAssetListActivity \u590d\u62952-----------2");
                    startActivity(intent);
                }
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe refetches both the product list and the totals.
                    fetchData(true);
                }
            });
        }
    }

    /**
     * Both spinner helpers post to the UI thread, so network callbacks can call them from any
     * thread. The isRefreshing check skips redundant posts.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void startRefreshing() {
        if (refreshLayout != null && !refreshLayout.isRefreshing() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        if (productListView != null) {
            productListView.loadMoreComplete();
        }
    }

    // 设置顶栏高度
    private void adjustStatusBarHeight() {
        // The spacer takes the status bar height so the custom header sits below it. When the
        // height is 0 or less, the layout's own height is kept.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getContextSafely());
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarSpace.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.log(TAG, "onResumeLazy");
        // Runs on every resume without a spinner, so returning from the browser or an asset page
        // reloads the list, the agreement state and the totals.
        fetchData(false);
    }
}
