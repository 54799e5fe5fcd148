/*
 * Shows one asset's contract finance page. The asset id and coin name come from the hosting
 * activity's intent and drive two requests: one for the product list, one for yesterday's profit,
 * total profit and total assets. onCreateViewLazy finds the views, then reads the intent, then
 * wires listeners; initData writes into views that initViews must have found first. Each lazy
 * resume and each pull-to-refresh calls fetchData. A non-empty list hides the empty view, binds
 * the header links from the same response, fills or updates the adapter and may show an unsigned
 * agreement once.
 */
package com.belveria.wallet.activity.finance.custom;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseLazyFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.adapter.CustomFinanceListAdapter;
import com.belveria.wallet.dao.AgreementEntity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractAssetInfoDao;
import com.belveria.wallet.dao.ContractFinanceProListDao;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.IntervalProto;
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
 * 定制理财 - 智能合约资产信息主页
 */

public class CustomFinanceFragment extends BaseLazyFragment implements ImbeddeListView.OnLoadMoreListener {

    private final static String TAG = "CustomFinanceFragment";
    private LinearLayout statusBarSpace;
    private View emptyView;
    private TextView checkRuleTextView;
    private ImbeddeListView productListView;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    /**
     * Static, so coinName and assetId are shared by every instance of this fragment. The last
     * instance to run initData sets them, and fetchData, the dialogs and the click handlers all
     * read them.
     */
    public static String coinName;     //币简称
    public static String assetId;   //项目id
    private CustomFinanceListAdapter proAdapter;
    private TextView titleTextView;
    private ImageView backImageView;
    private ArrayList<HotFinanceProEntity> hotProjects;
    /**
     * Set to true before the dialog opens. Later successful loads on this instance then skip the
     * agreement even though the response still carries it.
     */
    private boolean agreementShown = false;
    private TextView airDropTextView;
    private TextView totalAssetsTextView;
    private TextView totalProfitTextView;
    private LinearLayout totalAssetsLayout;
    private LinearLayout totalProfitLayout;
    private LinearLayout lookUpLayout;
    private TextView airDropTitleTextView;
    private TextView totalAssetsTitleTextView;
    private TextView totalProfitTitleTextView;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_finance_custom);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.cc);
        productListView = (ImbeddeListView) findViewById(R.id.productImLv);
        // Registers this fragment as the list's load-more listener before the list is initialised;
        // see onLoadMore.
        productListView.setInterface(this);
        productListView.init();
        statusBarSpace = (LinearLayout) findViewById(R.id.statusBarSpaceLl);
        emptyView = findViewById(R.id.emptyView);
        checkRuleTextView = (TextView) findViewById(R.id.checkRuleTv);
        backImageView = (ImageView) findViewById(R.id.backIv);
        airDropTextView = (TextView) findViewById(R.id.airDropTv);
        totalProfitTextView = (TextView) findViewById(R.id.totalProfitTv);
        totalAssetsTextView = (TextView) findViewById(R.id.totalAssetsTv);

        titleTextView = (TextView) findViewById(R.id.titleTv);
        airDropTitleTextView = (TextView) findViewById(R.id.airDropTitleTv);
        totalProfitTitleTextView = (TextView) findViewById(R.id.totalProfitTitleTv);
        totalAssetsTitleTextView = (TextView) findViewById(R.id.totalAssetsTitleTv);
        lookUpLayout = (LinearLayout) findViewById(R.id.lookUpLl);
        totalProfitLayout = (LinearLayout) findViewById(R.id.totalProfitLl);
        totalAssetsLayout = (LinearLayout) findViewById(R.id.totalAssetsLl);

        // Runs last, because it resizes statusBarSpace, which is looked up above.
        adjustStatusBarHeight();
    }

    private void initData() {
        // Only a CustomFinanceActivity host supplies the extras. Under any other host, assetId and
        // coinName keep whatever static values they already hold.
        if (getActivity() instanceof CustomFinanceActivity) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                assetId = intent.getStringExtra("id");
                coinName = intent.getStringExtra("coin_name");

                // Each header title gets the coin name in brackets. With coin name X the first
                // becomes "<profit_of_yestoday> (X)".
                airDropTitleTextView.setText(getString(R.string.profit_of_yestoday) + " (" + coinName + ")");
                totalProfitTitleTextView.setText(getString(R.string.total_profit) + " (" + coinName + ")");
                totalAssetsTitleTextView.setText(getString(R.string.total_assets) + " (" + coinName + ")");
                String projectName = intent.getStringExtra("project_name");
                // A blank or missing project name falls back to the generic Financing title.
                titleTextView.setText(StringUtils.isNotBlank(projectName) ? projectName : getString(R.string.Financing));
            }
        }
    }

    /**
     * @param showLoading : 是否显示加载动画
     */
    private void fetchData(boolean showLoading) {
        // Without an asset id neither request is sent, and a spinner started by the pull gesture is stopped.
        if (StringUtils.isBlank(assetId)) {
            stopRefreshing();
            return;
        }
        LogUtils.d(TAG, "fetchData");
        // Resume passes false, so the data reloads silently. The pull gesture passes true, but
        // startRefreshing skips the call because the spinner is already running.
        if (showLoading) {
            startRefreshing();
        }
        // Both requests go out on one IntervalProto, one after the other. The second is sent
        // without waiting for the first.
        IntervalProto proto = new IntervalProto();
        // Asks for page 1 with a page size of 200. This is the only page this fragment ever
        // requests.
        IntervalProto.ProListByColRequest proListRequest = new IntervalProto.ProListByColRequest(assetId, "1", "200");
        proto.requestProListByCol(proListRequest, new ProtoBase.ResultCallback<ContractFinanceProListDao>() {
            @Override
            public void onSuccess(ContractFinanceProListDao dao) {
                stopRefreshing();
                // An empty list is treated the same as a missing one and shows the empty view.
                // Each level is checked because any of them may be null.
                if (dao != null && dao.result != null && dao.result.result != null && dao.result.result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    productListView.setVisibility(View.VISIBLE);
                    // Links are bound and the list shown before the agreement check, so the page
                    // is filled behind the dialog.
                    bindLinkClicks(dao.result);
                    showProjects(dao.result.result);
                    hotProjects = dao.result.result;
                    showAgreement(dao.result.agreement);
                } else {
                    productListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message, ContractFinanceProListDao dao) {
                stopRefreshing();
                if (StringUtils.isNotBlank(message)) {
                    ToastUtils.showToast(getFragmentContext(), message);
                } else {
                    ToastUtils.showResourceToast(getFragmentContext(), R.string.try_later);
                }
            }
        });
        // String concatenation passes the id as text. assetId is known to be non-blank here.
        IntervalProto.AssetByColRequest request = new IntervalProto.AssetByColRequest("" + assetId);
        proto.requestAssetByCol(request, new ProtoBase.ResultCallback<ContractAssetInfoDao>() {
            @Override
            public void onSuccess(ContractAssetInfoDao dao) {
                if (dao != null && dao.result != null) {
                    // Each figure shows "0" when the server leaves it blank. Otherwise the
                    // server's string is shown as is, with no number formatting.
                    airDropTextView.setText(StringUtils.isNotBlank(dao.result.giveRemain) ? dao.result.giveRemain : "0");
                    totalProfitTextView.setText(StringUtils.isNotBlank(dao.result.totalEarn) ? dao.result.totalEarn : "0");
                    totalAssetsTextView.setText(StringUtils.isNotBlank(dao.result.total) ? dao.result.total : "0");
                }
            }

            @Override
            public void onFailure(String message, ContractAssetInfoDao dao) {

            }
        });
    }

    /**
     * 弹出未同意的合约协议（只弹一次），回调结束时关闭当前页面
     *
     * @param protocol : 合约数据
     */
    private void showAgreement(AgreementEntity protocol) {
        // Guards against repeats, since every successful non-empty load calls this method.
        if (agreementShown) {
            return;
        }
        // The dialog is shown only for an agreement not yet agreed to that has a URL, and only
        // while the fragment is attached.
        if (protocol != null && !protocol.agreeStatus && getActivity() != null && !StringUtils.isBlank(protocol.agreementUrl)) {
            agreementShown = true;
            // Concatenating with "" makes the dialog title text even when agreeName is not a
            // string.
            DialogUtil.showDialogDirect(getActivity(), "" + protocol.agreeName, protocol.agreementUrl,
                    getString(R.string.submit), new ValidationCallback<Dialog>() {
                        @Override
                        public void onSuccess(Dialog dialog) {
                            super.onSuccess(dialog);
                            if (StringUtils.isNotBlank(assetId) && dialog != null) {
                                // The static assetId is sent as the contract id. The dialog is
                                // passed along so submitAgreement can close it once the server
                                // accepts.
                                submitAgreement(assetId, dialog);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // getActivity() is null once the fragment is detached, so the finish
                            // call is guarded.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    /**
     * showLoading is paired with hideLoading in both callbacks. On success the dialog is
     * dismissed. On failure the dialog is left as it is and only a toast is shown.
     */
    private void submitAgreement(String contractId, final Dialog dialog) {
        showLoading();
        EuscCloudProto proto = new EuscCloudProto();
        proto.agreeProtocol(new EuscCloudProto.AgreeRequest(contractId), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao dao) {
                hideLoading();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(String message, BaseDao dao) {
                hideLoading();
                // The server's message is preferred; the generic try-later text is used only when
                // the message is blank.
                if (StringUtils.isNotBlank(message)) {
                    ToastUtils.showToast(getFragmentContext(), message);
                } else {
                    ToastUtils.showResourceToast(getFragmentContext(), R.string.try_later);
                }
            }
        });
    }

    /**
     * 绑定查看规则，邀请记录等地址
     */
    private void bindLinkClicks(final ContractFinanceProListDao.Result result) {
        // Each click listener is set only when its URL is non-blank. If a later response has a
        // blank URL, the listener from an earlier response stays in place.
        if (result == null) {
            return;
        }
        if (StringUtils.isNotBlank(result.rewardRulesUrl)) {
            checkRuleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final result parameter is captured, so a click opens the URL from the
                    // response that set the listener.
                    openUrl(result.rewardRulesUrl);
                }
            });
        }
        if (StringUtils.isNotBlank(result.inviteUrl)) {
            lookUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(result.inviteUrl);
                }
            });
        }
        if (StringUtils.isNotBlank(result.prizeUrl)) {
            airDropTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(result.prizeUrl);
                }
            });
        }
    }

    /**
     * Opens the URL in BrowserActivity and sets finish_current_page to true. Blank URLs and a
     * detached fragment are ignored.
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

    /**
     * 显示项目列表
     */
    private void showProjects(List<HotFinanceProEntity> projects) {
        if (projects == null || projects.size() == 0 || getActivity() == null) {
            return;
        }
        // The asset-visibility preference defaults to true. It is re-read on every load, so a
        // change takes effect on the next refresh.
        boolean assetsVisible = SpUtil.getBoolean2(getFragmentContext(), "is_assets_visible", true);
        // The adapter is created and attached once, with the divider removed. Later loads hand the
        // new list and visibility flag to the same adapter.
        if (proAdapter == null) {
            proAdapter = new CustomFinanceListAdapter(getActivity(), projects, assetsVisible);
            productListView.setAdapter(proAdapter);
            productListView.setDivider(null);
        } else {
            proAdapter.updateItems(projects, assetsVisible);
        }
    }

    private void initListeners() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        totalProfitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The coin name goes under the "coin_name_subject" key, which
                    // CustomFinanceProfitListActivity reads as the suffix of its total line.
                    startActivity(new Intent(getActivity(), CustomFinanceProfitListActivity.class)
                            .putExtra("coin_name_subject", coinName)
                            .putExtra("id", assetId));
                }
            }
        });
        totalAssetsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset list screen opens only when an asset id is known.
                if (getActivity() != null && StringUtils.isNotBlank(assetId)) {
                    startActivity(new Intent(getActivity(), CustomFinanceAssetListActivity.class)
                            .putExtra("coin_name", coinName)
                            .putExtra("id", assetId));
                }
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads both the product list and the asset figures.
                    fetchData(true);
                }
            });
        }
    }

    /**
     * Checks isRefreshing on the calling thread, then posts the change to the UI thread. That lets
     * the request callbacks call it on whatever thread they run.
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
        // The mirror of stopRefreshing: it posts setRefreshing(true) only when the spinner is not
        // already showing.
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
        // No further page is fetched. The load-more state ends at once, leaving the single page
        // from fetchData.
        if (productListView != null) {
            productListView.onLoadMoreComplete();
        }
    }

    private void adjustStatusBarHeight() {
        // If the height comes back as zero or less, the spacer keeps its layout height. The cast
        // assumes the spacer's parent is a LinearLayout.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getFragmentContext());
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarSpace.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.d(TAG, "onResumeLazy");
        // Reloads without a spinner each time the fragment resumes. The first load therefore also
        // happens here, not in onCreateViewLazy.
        fetchData(false);
    }
}
