/*
 * Shows a financing screen for one hard-coded coin, with a hot-product list, a second product
 * list, and asset totals (airdrop, total profit, total assets). onCreateView reuses a cached root
 * view, looks up the views, sets the coin info and wires click handlers, and that order matters
 * because the later steps use the views found first. Data loads through fetchData when the page
 * becomes visible or on pull-to-refresh. A successful product response fills both lists, binds
 * link buttons and may show an agreement dialog, whose submit calls submitAgreement. The static
 * coinId, coinName and isPageVisible are shared by every instance.
 */
package com.belveria.wallet.fragment.finance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceAssetListActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceProfitListActivity;
import com.belveria.wallet.adapter.HotFinanceListAdapter;
import com.belveria.wallet.adapter.GuardedContractFinanceAdapter;
import com.belveria.wallet.dao.AgreementEntity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractAssetInfoDao;
import com.belveria.wallet.dao.ContractFinanceProListDao;
import com.belveria.wallet.dao.H5InfoBean;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.HotFinanceProEntity;
import com.belveria.wallet.fragment2.LazyFragment;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.ScollViewListView;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.belveria.wallet.widget.vpswiperefreshlayout.ViewPagerSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * eusc专区
 */
public class ContractFinanceFragment2 extends LazyFragment implements ImbeddeListView.OnLoadMoreListener {

    private static final String TAG = "ContractFinanceFragment";

    private ImbeddeListView productListView;
    /**
     * Set by onVisibleChanged; being static, one value is shared by all instances of this
     * fragment.
     */
    public static boolean isPageVisible = true;

    private LinearLayout statusBarSpaceLayout;

    private View emptyView;
    //矿银列表
    private ScollViewListView dataListView;
    //页面下拉刷新
    private ViewPagerSwipeRefreshLayout refreshLayout;

    /**
     * Blocks stacking agreement dialogs: set when one is shown, cleared when it finishes or when
     * the page is hidden.
     */
    private boolean agreementDialogShowing = false;

    /**
     * Created on the first non-empty product list and then reused through updateItems.
     */
    private GuardedContractFinanceAdapter hotProAdapter;
    /**
     * Displays adapterData in dataListView; a new one is made each time resetLazyState runs.
     */
    private HotFinanceListAdapter proAdapter;

    private Button rankButton;
    private TextView totalProfitText, totalAssetsText, airDropText;
    private TextView checkRuleTextView;
    private TextView titleText;

    /**
     * Last non-empty product list received; copied into adapterData and passed to the asset list
     * screen.
     */
    private ArrayList<HotFinanceProEntity> fetchedProList;

    private ImageView backImage;
    /**
     * Static; set by initCoinInfo and read by fetchData, submitAgreement and openAssetList.
     */
    public static String coinId;
    private TextView airDropTitleText;
    private TextView totalProfitTitleText, totalAssetsTitleText;
    private LinearLayout lookUpLayout;
    private LinearLayout totalProfitLayout, totalAssetsLayout;

    /**
     * Owned by this fragment and handed to proAdapter; it is cleared and refilled in place so the
     * adapter keeps the same list reference.
     */
    private ArrayList<HotFinanceProEntity> adapterData = new ArrayList<>();
    public static String coinName;

    /**
     * Null until loadInviteInfo gets a successful response; openInviteRecord opens the invite page
     * only once this is filled.
     */
    private H5InfoBean inviteRecordInfo = null;

    public ContractFinanceFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so inflation happens once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_finance_eusc2, container, false);
        }
        // A reused root view may still be attached to its old container; detaching it lets the
        // framework add it to the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Must run before initCoinInfo and bindClickListeners, which use the views looked up here.
        resetLazyState();
        initCoinInfo();
        bindClickListeners();
        return rootView;
    }

    private void resetLazyState() {
        dataListView = (ScollViewListView) rootView.findViewById(R.id.lv_01);
        // A new adapter wraps the same adapterData list, so items fetched earlier show again after
        // the view is recreated.
        dataListView.setAdapter(proAdapter = new HotFinanceListAdapter(getActivity(), adapterData));
        refreshLayout = (ViewPagerSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.bg_eusc_main);
        productListView = (ImbeddeListView) rootView.findViewById(R.id.productImLv);
        // Registers this fragment so onBottomReached is called when the list hits its bottom.
        productListView.setInterface(this);
        productListView.init();
        statusBarSpaceLayout = (LinearLayout) rootView.findViewById(R.id.statusBarSpaceLl);
        emptyView = rootView.findViewById(R.id.emptyView);
        checkRuleTextView = (TextView) rootView.findViewById(R.id.checkRuleTv);
        backImage = (ImageView) rootView.findViewById(R.id.backIv);
        airDropText = (TextView) rootView.findViewById(R.id.airDropTv);
        totalProfitText = (TextView) rootView.findViewById(R.id.totalProfitTv);
        totalAssetsText = (TextView) rootView.findViewById(R.id.totalAssetsTv);
        titleText = (TextView) rootView.findViewById(R.id.titleTv);
        airDropTitleText = (TextView) rootView.findViewById(R.id.airDropTitleTv);
        totalProfitTitleText = (TextView) rootView.findViewById(R.id.totalProfitTitleTv);
        // Both total titles get a fixed "(USD)" suffix after the localized label.
        totalProfitTitleText.setText(getString(R.string.total_profit)+"(USD)");
        totalAssetsTitleText = (TextView) rootView.findViewById(R.id.totalAssetsTitleTv);
        totalAssetsTitleText.setText(getString(R.string.total_assets)+"(USD)");
        lookUpLayout = (LinearLayout) rootView.findViewById(R.id.lookUpLl);
        totalProfitLayout = (LinearLayout) rootView.findViewById(R.id.totalProfitLl);
        totalAssetsLayout = (LinearLayout) rootView.findViewById(R.id.totalAssetsLl);
        rankButton = (Button) rootView.findViewById(R.id.rankBtn);
    }

    /**
     * 获取币种id和币种名称
     */
    private void initCoinInfo() {
        // Coin id and name are fixed here; fetchData returns early while coinId is blank, so this
        // must run before any fetch.
        coinId = "97";
        coinName = "PET";
        //矿银
        airDropTitleText.setText(getString(R.string.kong_tou_num)+" ("+coinName+")");
        String eusc_contract =  coinName+getString(R.string.eusc_contract);
        String financing = getString(R.string.Financing);
        titleText.setText(StringUtils.isNotBlank(financing) ? financing : getString(R.string.Financing));
    }

    /**
     * Sends two independent requests, the product list and the asset summary, whose callbacks may
     * arrive in either order; showRefreshing is true for pull-to-refresh and false when the page
     * becomes visible.
     */
    private void fetchData(boolean showRefreshing) {
        if (StringUtils.isBlank(coinId)) {
            return;
        }
        LogUtils.log(TAG, "fetchData");
        if (showRefreshing)
            showRefreshing();
        EuscCloudProto api = new EuscCloudProto();
        api.fetchProList(new EuscCloudProto.ProListRequest(coinId, "1", "200"), new ProtoBase.ResultCallback<ContractFinanceProListDao>() {

            @Override
            public void onSuccess(ContractFinanceProListDao respond) {
                hideRefreshing();
                // A missing level or empty list counts as empty: the product list is hidden and
                // emptyView shown, while adapterData and dataListView keep their previous content.
                if (null == respond || null == respond.result || null == respond.result.result || respond.result.result.size() <= 0) {
                    productListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    productListView.setVisibility(View.VISIBLE);
                    bindActivityLinks(respond.result);
                    showHotProducts(respond.result.result);
                    fetchedProList = respond.result.result;
                    // Checked on every non-empty load; agreementDialogShowing stops a second copy
                    // from opening.
                    showAgreementDialog(respond.result.agreement);
                    // Refilled in place rather than reassigned so proAdapter, which holds this
                    // list, shows the new items after notifyDataSetChanged.
                    adapterData.clear();
                    adapterData.addAll(fetchedProList);
                    proAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg, ContractFinanceProListDao entity) {
                hideRefreshing();
                // Shows the server message, or a generic retry message when it is blank.
                ToastUtils.showLongToast(getAppContext(), StringUtils.isNotBlank(msg) ? msg : getString(R.string.try_later));
            }
        });
        api.fetchAssetInfo(new EuscCloudProto.AssetCollectRequest(), new ProtoBase.ResultCallback<ContractAssetInfoDao>() {

            @Override
            public void onSuccess(ContractAssetInfoDao respond) {
                if (null != respond && null != respond.result) {
                    // Each blank field is shown as "0"; on failure nothing changes, so the
                    // previous totals stay on screen.
                    airDropText.setText(StringUtils.isNotBlank(respond.result.giveRemain) ? respond.result.giveRemain : "0");
                    totalProfitText.setText(StringUtils.isNotBlank(respond.result.totalEarn) ? respond.result.totalEarn : "0");
                    totalAssetsText.setText(StringUtils.isNotBlank(respond.result.total) ? respond.result.total : "0");
                }
            }

            @Override
            public void onFailure(String msg, ContractAssetInfoDao entity) {
            }
        });
    }

    /**
     * Shows the agreement only if one is present, not yet agreed, has a non-blank URL, and the
     * host is a logged-in BaseFragmentActivity.
     */
    private void showAgreementDialog(AgreementEntity entity) {
        if (agreementDialogShowing) {
            return;
        }
        if (null != entity && !entity.agreeStatus && null != getActivity() && !StringUtils.isBlank(entity.agreementUrl)) {
            if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).isLogin()) {
                agreementDialogShowing = true;
                // Appending "" turns a null agreement name into the text "null" instead of passing
                // null.
                DialogUtil.showDialogDirectAlt(getActivity(), entity.agreeName +"", entity.agreementUrl, getString(R.string.submit), new ValidationCallback<Dialog>() {

                    @Override
                    public void onSuccess(Dialog params) {
                        super.onSuccess(params);
                        if (StringUtils.isNotBlank(coinId) && null != params) {
                            submitAgreement(coinId, params);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        agreementDialogShowing = false;
                        if (getActivity() instanceof TabMainActivity) {
                            ((TabMainActivity) getActivity()).backToHomeTab(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a loading state and posts the agreement; the dialog is dismissed only on success, so
     * on failure it stays open and a toast shows the server message or a generic retry text.
     */
    private void submitAgreement(String coinId, final Dialog dialog) {
        showLoading();
        new EuscCloudProto().agreeProtocol(new EuscCloudProto.AgreeRequest(coinId), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao entity) {
                hideLoading();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(String msg, BaseDao typedEntity) {
                hideLoading();
                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showLongToast(getAppContext(), msg);
                } else {
                    ToastUtils.showResourceToast(getAppContext(), R.string.try_later);
                }
            }
        });
    }


    /**
     * Wires the rule text, rank button and airdrop amount to URLs from the response; each listener
     * captures this result, so clicks use the URLs from the load that set them. A listener is set
     * only for a non-blank URL, and one set by an earlier load is not removed.
     */
    private void bindActivityLinks(final ContractFinanceProListDao.Result result) {
        if (null == result) {
            return;
        }
        // The rank button is hidden when there is no ranking URL to open.
        rankButton.setVisibility(StringUtils.isNotBlank(result.rankingUrl) ? View.VISIBLE : View.GONE);

        if (StringUtils.isNotBlank(result.rewardRulesUrl)) {
            checkRuleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(result.rewardRulesUrl);
                }
            });
        }
        if (StringUtils.isNotBlank(result.rankingUrl)) {
            rankButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ranking and prize links need checkLogin to pass; the rules link opens
                    // without a login check.
                    if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin()) {
                        openBrowser(result.rankingUrl);
                    }
                }
            });
        }
        if (StringUtils.isNotBlank(result.prizeUrl)) {
            airDropText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != getActivity() && getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin()) {
                        openBrowser(result.prizeUrl);
                    }
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Ignores blank URLs and a detached fragment; the browser gets the URL and a
     * finish_current_page flag set to true.
     */
    private void openBrowser(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", url).putExtra("finish_current_page", true));
        }
    }


    /**
     * Reads the saved "is_assets_visible" preference, default true, and hands it to the adapter;
     * the first call creates the adapter and removes dividers, later calls update items in place.
     */
    private void showHotProducts(List<HotFinanceProEntity> products) {
        if (null == products || products.size() == 0 || getActivity() == null) {
            return;
        }

        boolean isVisible = SpUtil.getBoolean2(getAppContext(), "is_assets_visible", true);
        if (null == hotProAdapter) {
            hotProAdapter = new GuardedContractFinanceAdapter(getActivity(), products, isVisible);
            productListView.setAdapter(hotProAdapter);
            productListView.setDivider(null);
        } else {
            hotProAdapter.updateItems(products, isVisible);
        }
    }

    /**
     * Invite records need login, back finishes the host activity, the two total rows open their
     * list screens, and pull-to-refresh calls refreshData.
     */
    private void bindClickListeners() {
        //邀请记录
        lookUpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin()) {
                    openInviteRecord();
                }
            }
        });
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        });
        totalProfitLayout.setOnClickListener(v -> openProfitList(v));

        totalAssetsLayout.setOnClickListener(v -> openAssetList(v));
        if (null != refreshLayout) {
            refreshLayout.setOnRefreshListener(() -> refreshData());
        }
    }

    private void openProfitList(View v) {
        if (null != getActivity() && getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin()) {
            startActivity(new Intent(getActivity(), ContractFinanceProfitListActivity.class));
        }
    }

    private void openAssetList(View v) {
        // Requires a non-blank coinId and a passing login check; the product list extra is added
        // only after a list has loaded.
        if (null != getActivity() && StringUtils.isNotBlank(coinId) && getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).checkLogin()) {
            Intent intent = new Intent(getActivity(), ContractFinanceAssetListActivity.class);
            intent.putExtra("coin_name", coinName);
            intent.putExtra("id", coinId);
            if (null != fetchedProList) {
                intent.putExtra("financial_pro_list", fetchedProList);
            }
            startActivity(intent);
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        fetchData(true);
    }

    /**
     * 隐藏刷新view
     */
    private void hideRefreshing() {
        // Acts only while the spinner is on, and posts the change through runOnUiThread; nothing
        // happens when the fragment has no activity.
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * 显示刷新view
     */
    private void showRefreshing() {
        // Mirror of hideRefreshing: acts only while the spinner is off and the fragment has an
        // activity.
        if (null != refreshLayout && !refreshLayout.isRefreshing()) {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }
        }
    }

    @Override
    public void onBottomReached() {
        if (null != productListView) {
            productListView.loadComplete();
        }
    }

    private void updateStatusBarHeight() {
        int height = DisplayUtil.getStatusBarHeight(getAppContext());
        if (height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarSpaceLayout.getLayoutParams();
            params.height = height;
            statusBarSpaceLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            isPageVisible = true;
            fetchData(false);
        } else {
            isPageVisible = false;
            agreementDialogShowing = false;
        }
    }

    /**
     * 打开邀请记录
     */
    private void openInviteRecord() {
        // The analytics event is logged on every tap, whether or not a page opens.
        MobclickAgent.onEvent(getContext(), "mine_intoInviteFriend");
        // With a cached URL it opens the browser with the invite title; otherwise it only starts
        // loadInviteInfo, so the first tap opens nothing and a tap after the response arrives
        // opens the page.
        if (inviteRecordInfo != null && !TextUtils.isEmpty(inviteRecordInfo.inviteRecordUrl)) {
            startActivity(new Intent(getAppContext(), BrowserActivity.class)
                    .putExtra("url", inviteRecordInfo.inviteRecordUrl)
                    .putExtra("title", getString(R.string.my_invite_friend)));
            return;
        } else {
            loadInviteInfo();
        }
    }

    private void loadInviteInfo() {
        // Data is stored only for code 200 with a non-null result and data; failures are ignored,
        // leaving inviteRecordInfo null so the next tap requests it again.
        if (isLoggedIn()) {
            WalletApi api = new WalletApi();
            api.getH5Info(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<H5InfoDao>() {
                @Override
                public void onSuccess(H5InfoDao respond) {
                    if (respond != null && respond.code == 200) {
                        if (respond.result != null && respond.result.data != null) {
                            inviteRecordInfo = respond.result.data;
                        }
                    }
                }

                @Override
                public void onFailure(String msg, H5InfoDao respond) {
                }
            });
        }
    }
}
