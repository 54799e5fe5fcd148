/*
 * Runs the wallet home screen: total and per-coin balances, a banner carousel, a notice marquee,
 * and shortcut buttons for transfer, receive, scan, quick exchange and selling coins. On lazy
 * creation it first shows balances cached in LitePal, then asks the server for a newer app
 * version, the treasure list and the home banners. Balances are fetched again when the fragment
 * starts and on pull-to-refresh. Shared preferences hold state that outlives the fragment: the
 * hide-amounts toggle, the selected currency, the splash advert URLs and a force-refresh flag that
 * a successful balance load clears. An update prompt leads into a storage permission request, and
 * the updater starts only once that permission is held, using the URL and version saved by the
 * version check.
 */
package com.belveria.wallet.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseLazyFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.coin.CoinListActivity;
import com.belveria.wallet.activity.quickexchange.QuickExchangeActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.activity.validation.google.GoogleValidationHelper;
import com.belveria.wallet.activity.zupu.BuyCoinActivity;
import com.belveria.wallet.adapter.CoinBalanceAdapter;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BannerListDao;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.NewVersionDao;
import com.belveria.wallet.dao.NoticeListDao;
import com.belveria.wallet.dao.TreasureListDao;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.NetworkHelper;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.download.AppAutoUpdater;
import com.belveria.wallet.widget.MConvenientBanner;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.belveria.wallet.widget.marqueetextview.ItemClickListener;
import com.belveria.wallet.widget.marqueetextview.MarqueeTextView;
import com.belveria.wallet.widget.vpswiperefreshlayout.ViewPagerSwipeRefreshLayout;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both click handling for every shortcut and the load-more hook of the embedded coin
 * list, so the views register this instance directly instead of separate listeners.
 */
public class HomeFragment extends BaseLazyFragment implements View.OnClickListener, ImbeddeListView.OnLoadMoreListener{

    private static final String LOG_TAG2 = "HomeFragment";
    private TabMainActivity mainActivity;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private TextView balanceTv;
    private ImbeddeListView coinBalanceList;
    private MarqueeTextView noticeMarqueeTv;
    /**
     * Starts as an empty list, is replaced by the LitePal cache in initData, and is replaced again
     * by each successful balance response.
     */
    private List<CoinBalance> coinBalances = new ArrayList<>();
    private CoinBalanceAdapter coinBalanceAdapter;
    private MConvenientBanner bannerView;
    private LayoutInflater inflater;
    private Intent intent;
    /**
     * Only checked for null in refreshTotalBalance; the displayed total comes from totalBtc.
     */
    private CoinBalanceDao.CoinAmountMap totalCoinAmountMap;
    private String totalBtc;
    private String currencyUnit;
    /**
     * Overwritten only when a balance response carries a non-blank value, so a later blank value
     * keeps the previous URL.
     */
    private String tradeAppUrl = "";
    /**
     * Set by the version check before any update dialog opens, and read by the updater in both
     * permission paths.
     */
    private String newVersionUrl = "";
    private String newestVersion = "";
    private ImageView assetsVisibilityIv;
    private ImageView addFavoriteIv;
    private TextView addFavoriteTv;
    private TextView transferTv;
    private TextView receiveTv;
    private TextView scanTv;
    private TextView quickExchangeTv;
    private boolean flag = false;
    private Button coinTradeBtn;
    private Button receiptMoneyBtn;
    private Button transferAccountBtn;
    private Button exchangeBtn;
    private TextView sellCoinTv;
    private Button sellCoinBtn;

    /**
     * Becomes true on the first successful balance load; until then a load shows the spinner and
     * the result is written to the LitePal cache.
     */
    private boolean coinBalancesLoaded = false;
    /**
     * Set once an "Advert" banner response has been handled; until then every onResume requests
     * the adverts again.
     */
    private boolean advertLoaded = false;
    /**
     * Static, so it keeps the last mining introduction URL across fragment instances; it stays ""
     * until a treasure response has a list and a mapUrl.
     */
    public static String miningIntroduction = "";
    /**
     * Permission request code, matched in onRequestPermissionsResult; login uses 1000 instead.
     */
    private static final int requestCode = 1;

    /**
     * Read from preferences in initData and flipped by toggleAssetsVisibility; it controls both
     * the total label and the per-coin amounts in the adapter.
     */
    private boolean assetsVisible = true;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // The steps must run in this order: initData and initListeners use the views that
        // initViews finds, and the layout must be set before any findView call.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initViews();
        initData();
        initListeners();
    }


    private void initViews() {
        inflater = LayoutInflater.from(getHostContext());
        // The cast assumes the host is a TabMainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (TabMainActivity) getActivity();
        intent = mainActivity.getIntent();
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.bg_eusc_main);
        balanceTv = (TextView) findView(R.id.tv_current_sac);
        coinBalanceList = (ImbeddeListView) findView(R.id.lv_coin_balance);
        // Registers this fragment as the list's load-more listener; see onLoadMore.
        coinBalanceList.setInterface(this);
        assetsVisibilityIv = (ImageView) findView(R.id.assetsVisibilityIv);
        addFavoriteIv = (ImageView) findView(R.id.addFavoriteIv);
        addFavoriteTv = (TextView) findView(R.id.addFavoriteTv);
        transferTv = (TextView) findView(R.id.transferTv);
        receiveTv = (TextView) findView(R.id.receiveTv);
        scanTv = (TextView) findView(R.id.scanTv);
        quickExchangeTv = (TextView) findView(R.id.quickExhangeTv);
        noticeMarqueeTv = (MarqueeTextView) findView(R.id.marqueeTv);
        bannerView = (MConvenientBanner) findView(R.id.convenientBanner);
        coinTradeBtn = (Button) findView(R.id.btn_coin_trade);
        receiptMoneyBtn = (Button) findView(R.id.btn_receipt_money);
        transferAccountBtn = (Button) findView(R.id.btn_transfer_account);
        exchangeBtn = (Button) findView(R.id.exhangetBtn);
        sellCoinTv = (TextView) findView(R.id.sellCoinTv);
        sellCoinBtn = (Button) findView(R.id.btn_sell_coin);

    }

    private void goToLogin() {
        // Guards against callbacks that arrive after the fragment is detached, where starting an
        // activity from it would throw.
        if (isAdded()) {
            Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true);
            startActivityForResult(loginActivityIntent, 1000);
        }

    }

    private void showNoticeList(List<NoticeListDao.NoticeInfo> homeNoticeList) {
        // A null or empty list hides the marquee instead of leaving stale notices on screen.
        if (homeNoticeList == null || homeNoticeList.size() == 0) {
            if (noticeMarqueeTv != null) {
                noticeMarqueeTv.setVisibility(View.GONE);
            }
        } else {
            noticeMarqueeTv.setVisibility(View.VISIBLE);
            noticeMarqueeTv.setNotices(homeNoticeList, new ItemClickListener<NoticeListDao.NoticeInfo>() {
                @Override
                public void onItemClick(View view, NoticeListDao.NoticeInfo itemData) {
                    // Notices without a jump URL are shown but do nothing when tapped.
                    if (itemData != null && StringUtils.isNotBlank(itemData.jumpUrl)) {
                        startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("title", getString(R.string.public_notice)).putExtra("url", itemData.jumpUrl));
                    }
                }
            });
        }
    }


    private void initListeners() {
        LogUtils.logD(LOG_TAG2, "initEventListener");
        assetsVisibilityIv.setOnClickListener(this);
        addFavoriteIv.setOnClickListener(this);
        sellCoinTv.setOnClickListener(this);
        sellCoinBtn.setOnClickListener(this);

        addFavoriteTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a forced refresh in preferences; the flag is reset to false in the balance
                // success callback.
                SpUtil.saveBoolean(getHostContext(), "force_home_refresh", true);
                loadCoinBalances();
                // A pull refreshes only balances and home banners; the splash advert is left to
                // checkAdvert.
                requestBanners("HomeTips");
            }
        });
        transferTv.setOnClickListener(this);
        receiveTv.setOnClickListener(this);
        scanTv.setOnClickListener(this);
        quickExchangeTv.setOnClickListener(this);
        coinTradeBtn.setOnClickListener(this);
        receiptMoneyBtn.setOnClickListener(this);
        transferAccountBtn.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
    }


    private void initData() {
        // Defaults to visible when the user has never toggled the eye icon.
        assetsVisible = SpUtil.getBoolean(getHostContext(), "is_assets_visible", true);
        assetsVisibilityIv.setImageResource(assetsVisible ? R.mipmap.icon_eye_open : R.mipmap.icon_eye_close);
        currencyUnit = SpUtil.getString2(getHostContext(), "currency_select", CurrencySelectActivity.usdSelect);
        // Cached balances fill the list at once, before any network reply, so the screen is not
        // empty while the first query runs.
        coinBalances = LitePalHelper.getCoinBalances();
        coinBalanceAdapter = new CoinBalanceAdapter(getActivity(), coinBalances, currencyUnit, true, assetsVisible);
        coinBalanceList.setAdapter(coinBalanceAdapter);
        coinBalanceAdapter.notifyDataSetChanged();
        initPlaceholder();
        // These requests are independent and their replies may arrive in any order; balances are
        // not requested here but in onFragmentStartLazy.
        checkNewVersion();
        requestTreasureList();
        requestBanners("HomeTips");
    }


    private void requestTreasureList() {
        new WalletApi().getTreasureList(new WalletApi.TreasureListRequest(), new ProtoBase.ResultCallback<TreasureListDao>() {

            @Override
            public void onSuccess(TreasureListDao model) {
                // The introduction is taken only when the list and mapUrl are both present;
                // otherwise, and on failure, the earlier value is kept.
                if (model != null && model.result != null && model.result.list != null && model.result.mapUrl != null) {
                    miningIntroduction = model.result.mapUrl.miningIntroduction;
                }
            }

            @Override
            public void onFailure(String errorMessage, TreasureListDao model) {
            }
        });
    }


    /**
     * 检查App是否有版本更新
     */
    private void checkNewVersion() {
        LogUtils.logD(LOG_TAG2, "getNewestVersion");
        new CommonProto().getLastVersion(new CommonProto.LastVersionRequest(), new ProtoBase.ResultCallback<NewVersionDao>() {
            @Override
            public void onSuccess(final NewVersionDao model) {
                // A prompt is possible only when the server flags update "1" and gives a non-blank
                // download URL; any other reply silently ends the check, without the Google
                // validation dialog either.
                if (model != null && model.result != null && StringUtils.isNotBlank(model.result.newVersion.update) && "1".equals(model.result.newVersion.update) && StringUtils.isNotBlank(model.result.newVersion.url)) {
                    // The local version comes from preferences, defaulting to "0" when none has
                    // been stored.
                    String versionLocal = SpUtil.getString2(getHostContext(), "app_version_name", "0");
                    String versionServer = StringUtils.isNotBlank(model.result.newVersion.newestVersion) ? model.result.newVersion.newestVersion : "-1";
                    String desctxt = StringUtils.isNotBlank(model.result.newVersion.desctxt) ? model.result.newVersion.desctxt : getString(R.string.new_version_for_upgrade);
                    newVersionUrl = model.result.newVersion.url;
                    newestVersion = model.result.newVersion.newestVersion;
                    // Versions are compared part by part as numbers, so "1.10" beats "1.9". When
                    // the server sends no version, the fallback "-1" sorts below the local default
                    // "0" and below any version starting with a digit, so no upgrade prompt
                    // appears.
                    if (compareVersions(versionServer, versionLocal) > 0) {
                        // 如果线上的版本比本地大，则提示更新。
                        DialogUtil.showRedirectDialog(getActivity(), versionServer, model.result.newVersion.url, desctxt, getString(R.string.upgrade_right_now), getString(R.string.remind_me_later), new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                ensureStoragePermission();
                            }
                        });

                    } else {
                        // The stored timestamp is parsed as epoch milliseconds and defaults to "0"
                        // when nothing is stored.
                        String timestamp = SpUtil.getString2(getHostContext(), "datetime", "0");
                        long tempTimestamp = Long.parseLong(timestamp);
                        int tempDays = AppUtils.getDaysBetween(System.currentTimeMillis(), tempTimestamp);
                        // 线上版本与本地相同且相隔超过3天时再次提示更新。
                        if (versionServer.equals(versionLocal) && tempDays > 3) {
                            // Same dialog as above; the onCancel callback again leads into the
                            // storage permission check before the update download.
                            DialogUtil.showRedirectDialog(getActivity(), versionServer, model.result.newVersion.url, desctxt, getString(R.string.upgrade_right_now), getString(R.string.remind_me_later), new ValidationCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    ensureStoragePermission();
                                }
                            });
                        } else {
                            // Reached only when no update dialog was shown on this path, so the
                            // two dialogs never open from the same reply.
                            GoogleValidationHelper.showGoogleValidationDialogIfNeeded(getActivity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, NewVersionDao model) {
            }
        });
    }

    /**
     * Splits both strings on dots and compares part by part, padding the shorter with "0": "2.0"
     * against "2" compares 2 with 2, then 0 with the padded 0, and returns 0. Returns negative,
     * zero or positive like Comparator.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Numeric parts compare by value, so leading zeros do not matter: "1.05" equals
                // "1.5".
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                // A part that is not a plain number falls back to case-insensitive text order:
                // "1.0b" against "1.0a" compares "b" with "a" and gives a positive result.
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Null guard because the lazy base class may call this before the views exist; the banner
        // turns only while the fragment is resumed.
        if (bannerView != null) {
            LogUtils.logD(LOG_TAG2, "onResumeLazy——>" + bannerView.getCurrentIndex() + "  " + bannerView.getPageCount());
            bannerView.startAutoTurn();
        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        if (bannerView != null) {
            bannerView.stopAutoTurn();
        }
    }

    /**
     * 加载货币数据
     */
    public void loadCoinBalances() {
        LogUtils.logD(LOG_TAG2, "initDataView");
        // The spinner appears only for the first load of a logged-in user; later loads run quietly
        // unless the user pulled to refresh.
        if (!coinBalancesLoaded && isLoggedIn()) {
            showRefreshing();
        }
        WalletProto walletProto = new WalletProto();
        // The token is read from the app-wide cache on each call, so logging in or out takes
        // effect on the next load.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;

        View emptyView = findView(R.id.emptyView);
        emptyView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_eusc_bcak));

        // Without a token the list is swapped for the empty view, and both its text and its image
        // open the login screen; no request is sent.
        if (TextUtils.isEmpty(token)) {
            hideRefreshing();
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                coinBalanceList.setVisibility(View.GONE);
                TextView contentTv = (TextView) emptyView.findViewById(R.id.contentTv);
                ImageView nothingIv = (ImageView) emptyView.findViewById(R.id.nothingIv);
                if (contentTv != null) {
                    contentTv.setText(getString(R.string.no_assets_and_need_login));
                    contentTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_font_grey_white));
                    contentTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToLogin();
                        }
                    });
                }
                if (nothingIv != null) {
                    nothingIv.setImageResource(R.mipmap.icon_empty_address);
                    nothingIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToLogin();
                        }
                    });
                }
            }
            return;
        } else {
            // With a token, the list is shown again in case an earlier logged-out load had hidden
            // it.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                coinBalanceList.setVisibility(View.VISIBLE);
            }
        }

        // The currency is read again on each load so that a choice made in CurrencySelectActivity
        // reaches the adapter before the new data arrives.
        currencyUnit = SpUtil.getString2(getHostContext(), "currency_select", CurrencySelectActivity.usdSelect);
        if (coinBalanceAdapter != null) {
            coinBalanceAdapter.setCurrency(currencyUnit);
        }

        walletProto.queryBalance(new WalletProto.BalanceRequest(token), new ProtoBase.ResultCallback<CoinBalanceDao>() {
            @Override
            public void onSuccess(final CoinBalanceDao resultDao) {

                hideRefreshing();
                // The spinner is stopped before this early return, so a reply without a result
                // still ends the refresh animation.
                if (resultDao == null || resultDao.result == null) {
                    return;
                }
                LogUtils.logD(LOG_TAG2, "回调的接口数据——>" + new Gson().toJson(resultDao));
                //首页数据加载成功，开启注册送币活动。
                if (resultDao.result != null && getActivity() != null && isAdded() && getActivity() instanceof TabMainActivity) {
                    ((TabMainActivity) getActivity()).fetchRegisterRewardRule(resultDao.result.registCoinEnable);
                }
                hideRefreshing();
                // Clears the flag set by a pull-to-refresh, now that fresh data has arrived.
                SpUtil.saveBoolean(getHostContext(), "force_home_refresh", false);
                // Empties the old list in place before the field points to the server list; a null
                // server list becomes a new empty list.
                coinBalances.clear();
                coinBalances = resultDao.result.coinBalances != null ? resultDao.result.coinBalances : new ArrayList<CoinBalance>();
                BaseApplication.appVersion = resultDao.result.limitInMaxAmount;
                LogUtils.logD(LOG_TAG2, resultDao.result.limitInMaxAmount + "  " + resultDao.result.limitOutMinAmount + "  " + resultDao.result.tradeAppUrl);

                if (StringUtils.isNotBlank(resultDao.result.tradeAppUrl)) {
                    tradeAppUrl = resultDao.result.tradeAppUrl;
                }
                // Publishes the balances app-wide so that other screens can read them without
                // querying again.
                BaseApplication.setCoinBalances(coinBalances);
                // Only the first successful load of this fragment instance is written to the
                // LitePal cache that initData reads.
                if (!coinBalancesLoaded) {
                    coinBalancesLoaded = true;
                    LitePalHelper.saveCoinBalances(coinBalances);
                }
                totalBtc = resultDao.result.totalBtc;
                // Both values must be non-null for refreshTotalBalance to update the label.
                totalCoinAmountMap = resultDao.result.totalCoinAmountMap;
                refreshTotalBalance();
                LogUtils.logD(LOG_TAG2, "触发notifyDataSetChanged");
                // The adapter is given the current visibility so that masked amounts stay masked
                // after a reload.
                coinBalanceAdapter.updateData(coinBalances, false, assetsVisible);
            }

            @Override
            public void onFailure(String errorMessage, CoinBalanceDao resultDao) {

                hideRefreshing();
                // Any failure stops the spinner and shows the server's message as a toast.
                ToastUtils.showToast(mainActivity, errorMessage);

                // When the reply carries a result, its code, URL and description go to DisplayUtil
                // for code-specific handling.
                if (resultDao != null && resultDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), resultDao.code, resultDao.result.url,resultDao.result.desctxt);
                }
            }
        });
    }

    private void refreshTotalBalance() {
        // Returns without a change until a balance load has set both totals, or when the fragment
        // is detached.
        if (totalBtc == null || totalCoinAmountMap == null || !isAdded()) {
            return;
        }

        LogUtils.logD(LOG_TAG2, "totalBtcStr——>" + totalBtc + "   " + totalBtc);
        if (assetsVisible) {
            balanceTv.setText(totalBtc);
        } else {
            // With amounts hidden, a mask replaces the total so that toggling back needs no new
            // request.
            balanceTv.setText(StringUtils.maskPlaceholder());
        }
    }

    private void initPlaceholder() {
    }


    private void hideRefreshing() {
        if (refreshLayout == null) {
            return;
        }
        if (refreshLayout.isRefreshing() && getActivity() != null) {
            // Posting through runOnUiThread lets callbacks on any thread stop the spinner; it runs
            // at once when already on the UI thread.
            getActivity().runOnUiThread(() -> stopRefreshing());
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showRefreshing() {
        if (refreshLayout == null) {
            return;
        }
        // Only starts the animation when it is not already running, for example during a user
        // pull.
        if (!refreshLayout.isRefreshing() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        LogUtils.logD(LOG_TAG2, "onFragmentStartLazy");
        // Balances load each time the lazy base reports a start, which keeps them current after
        // returning from transfer or exchange screens.
        loadCoinBalances();

    }


    @Override
    public void onClick(View v) {

        // Every shortcut, including the eye toggle, needs a login; a logged-out tap goes to login
        // instead.
        if (!isLoggedIn()) {
            if (isAdded()) {
                goToLogin();
            }
            return;
        }

        Intent intent;
        switch (v.getId()) {
            // Each shortcut exists as both a text view and a button, and each pair shares one case
            // so both lead to the same screen.
            case R.id.assetsVisibilityIv:
                toggleAssetsVisibility();
                break;
            case R.id.addFavoriteIv:
            case R.id.addFavoriteTv:
                startActivity(new Intent(getActivity(), CoinListActivity.class));
                break;
            case R.id.transferTv:
            case R.id.btn_transfer_account://转账
                // Opens the transfer screen with "SAC" passed as the coin_name extra, and logs an
                // analytics event as the other shortcuts do.
                intent = new Intent(getActivity(), TransferAccountActivity.class).putExtra("coin_name", "SAC");
                startActivity(intent);
                MobclickAgent.onEvent(getHostContext(), "home_intoTransfer");
                break;
            case R.id.receiveTv:
            case R.id.btn_receipt_money://收款
                intent = new Intent(getActivity(), ReceiptMoneyActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getHostContext(), "home_intoReceive");
                break;
            case R.id.scanTv:
            case R.id.btn_coin_trade://扫描
                // The scanner is owned by the host activity, so it opens only when the host is a
                // TabMainActivity.
                if (getActivity() != null && getActivity() instanceof TabMainActivity) {
                    ((TabMainActivity) getActivity()).openQrScanner();
                }
                MobclickAgent.onEvent(getHostContext(), "home_intoScan");
                break;
            case R.id.quickExhangeTv:
            case R.id.exhangetBtn:
                intent = new Intent(getActivity(), QuickExchangeActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getHostContext(), "home_quick_exhange");
                break;
            case R.id.sellCoinTv:
            case R.id.btn_sell_coin:
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), BuyCoinActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Flips the flag, updates the icon, saves the choice, and then masks or unmasks both the total
     * and each coin row.
     */
    private void toggleAssetsVisibility() {
        assetsVisible = !assetsVisible;
        assetsVisibilityIv.setImageResource(assetsVisible ? R.mipmap.icon_eye_open : R.mipmap.icon_eye_close);
        SpUtil.saveBoolean(getHostContext(), "is_assets_visible", assetsVisible);
        refreshTotalBalance();
        if (coinBalanceAdapter != null) {
            coinBalanceAdapter.setAmountVisible(assetsVisible);
        }
    }


    /**
     * 申请App安装所需的访问存储的权限
     */
    public void ensureStoragePermission() {
        LogUtils.logD(LOG_TAG2, "askPermission");
        // Three paths: permission already granted starts the updater at once; an earlier denial
        // first shows an explaining dialog; a first request asks the system directly.
        if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.logD(LOG_TAG2, "askPermission——>未有该权限");
            // True when the user has denied the permission before; the explaining dialog's
            // onCancel callback then makes the system request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.logD(LOG_TAG2, "askPermission——>未有该权限是因为之前用户拒绝了该权限");
                DialogUtil.showConfirmDialog(getActivity(), "权限申请提示", "批准存储权限后才能对现有App进行升级", "批准并升级", "取消", new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });

            } else {
                LogUtils.logD(LOG_TAG2, "askPermission——>之前未申请过该权限");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            LogUtils.logD(LOG_TAG2, "askPermission——>已有该权限");
            // Uses newVersionUrl and newestVersion, so this path is meaningful only after
            // checkNewVersion has set them.
            AppAutoUpdater updater = new AppAutoUpdater(getActivity());
            updater.startUpdate(newVersionUrl, newestVersion);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logD(LOG_TAG2, "onRequestPermissionsResult");
        switch (requestCode) {
            // The parameter named requestCode hides the static field, so the constant must be
            // qualified to match.
            case HomeFragment.requestCode:
                // Each granted entry starts the updater; only one permission is requested, so an
                // update starts at most once, and a cancelled request with empty arrays starts
                // none.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LogUtils.logD(LOG_TAG2, "onRequestPermissionsResult——>获取权限成功");
                        AppAutoUpdater updater = new AppAutoUpdater(getActivity());
                        updater.startUpdate(newVersionUrl, newestVersion);
                    } else {
                        LogUtils.logD(LOG_TAG2, "onRequestPermissionsResult——>获取权限失败");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //广告还未加载则加载广告接口。
        checkAdvert();
    }

    private void checkAdvert() {
        if (advertLoaded) {
            return;
        }
        // Without a network the request is skipped, and the next resume tries again.
        if (NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
            requestBanners("Advert");
        }
    }

    private void requestBanners(final String type) {
        new CommonProto().getBanners(new CommonProto.BannerRequest(type), new ProtoBase.ResultCallback<BannerListDao>() {
            @Override
            public void onSuccess(final BannerListDao model) {
                // A null reply is ignored; failures are ignored as well, so the banner and marquee
                // keep their current state.
                if (model == null) {
                    return;
                }
                handleBannerList(model, type);
                // Notices ride on every banner reply, "Advert" as well as "HomeTips", so either
                // refreshes the marquee.
                showNoticeList(model.result.homeNoticeList);
            }

            @Override
            public void onFailure(String errorMessage, BannerListDao model) {
            }
        });
    }

    private void handleBannerList(BannerListDao resultDao, String type) {
        // "Advert" replies update the splash advert cached in preferences, and "HomeTips" replies
        // update the carousel; other types are ignored.
        if (type.equals("Advert")) {
            advertLoaded = true;
            /**
             * 开屏广告
             */
            //检查启屏广告是否有更新
            if (resultDao.result.bannerInfoList != null && resultDao.result.enable && resultDao.result.bannerInfoList.size() > 0 && resultDao.result.bannerInfoList.get(0) != null) {
                //拿到本地缓存的url
                String spPicUrl = SpUtil.getString2(getHostContext(), "sp_splash_pic_url", "");
                String picUrl;
                // A blank banner URL is stored as "", which also differs from any cached URL.
                if (StringUtils.isNotBlank(resultDao.result.bannerInfoList.get(0).bannerUrl)) {
                    picUrl = resultDao.result.bannerInfoList.get(0).bannerUrl;
                } else {
                    picUrl = "";
                }
                // The image is preloaded through Glide only when the URL differs from the cached
                // one, so an unchanged advert is not downloaded again.
                if (!spPicUrl.equals(picUrl)) {
                    //之前未加载过该资源或者服务端配置的url已经修改。
                    com.bumptech.glide.Glide.with(getHostContext()).load(picUrl).preload();
                }
                //保存当前服务器配置的url地址

                SpUtil.saveString(getHostContext(), "sp_splash_pic_url", picUrl);
                // The jump URL is cached beside the image URL and follows the same blank-to-""
                // rule.
                String jumpUrl;
                if (StringUtils.isNotBlank(resultDao.result.bannerInfoList.get(0).jumpUrl)) {
                    jumpUrl = resultDao.result.bannerInfoList.get(0).jumpUrl;
                } else {
                    jumpUrl = "";
                }
                SpUtil.saveString(getHostContext(), "sp_splash_jump_url", jumpUrl);
            } else {
                //启屏广告都置空。
                SpUtil.saveString(getHostContext(), "sp_splash_pic_url", "");
                // A disabled or empty advert list clears both splash keys, so no stale splash
                // advert remains.
                SpUtil.saveString(getHostContext(), "sp_splash_jump_url", "");
            }
        } else if (type.equals("HomeTips")) {
            // The carousel is shown only when banners are enabled and at least one exists;
            // otherwise it is hidden.
            if (resultDao.result.bannerInfoList != null && resultDao.result.enable && resultDao.result.bannerInfoList.size() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setBanners(resultDao.result.bannerInfoList, 0);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy() {
        // The marquee and banner are released before super.onDestroy, so their own cleanup runs
        // while the fragment still holds them.
        if (noticeMarqueeTv != null) {
            noticeMarqueeTv.release();
        }

        if (bannerView != null) {
            bannerView.clearBanners();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        //不要删除
        if (coinBalanceList != null) {
            // Ends the load-more state at once, because the balance list arrives in one piece and
            // has no further pages.
            coinBalanceList.finishLoadMore();
        }
    }
}
