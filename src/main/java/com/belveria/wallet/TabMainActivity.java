/*
 * Hosts the wallet's bottom-tab screen: a non-swipeable SViewPager whose pages come from
 * MainTabAdapter, with a FixedIndicatorView tab bar joined to it by an IndicatorViewPager.
 * onCreate builds the views and fires several async requests (app config, gesture settings,
 * notices, invite URLs, H5 URLs); their callbacks fill static fields or SharedPreferences and then
 * update the adapter's fragments. onNewIntent and onActivityResult reuse the same helpers (unread
 * badge, gesture fetch, wallet refresh, prize dialog), and onNewIntent can also switch tabs or
 * force a logout. The game tab never becomes the selected page: its click is intercepted and opens
 * BrowserActivity, loading the H5 URL first if it is missing. Status-bar styling follows the
 * scrolled page through the listener set up in setupPageChangeListener.
 */
package com.belveria.wallet;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BasePhonePermissionActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.adapter.MainTabAdapter;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AppConfigDao;
import com.belveria.wallet.dao.AssetsUrlInfoDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.GesturePwdDao;
import com.belveria.wallet.dao.H5InfoV2Dao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.dao.RegisterRewardRuleInfoResultDao;
import com.belveria.wallet.dao.SignInInfoDao;
import com.belveria.wallet.fragment.HomeFragment;
import com.belveria.wallet.fragment.HomeTabFragment;
import com.belveria.wallet.fragment.MineFragment;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.NoticeProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.receiver.ApkInstallReceiver;
import com.belveria.wallet.utils.DeviceUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.NetworkHelper;
import com.belveria.wallet.utils.SimCardInfoTool;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StatusBarUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.UmengHelper;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.utils.throttle.ApiRateLimiter;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.belveria.wallet.widget.dialog.DonateDialog;
import com.githang.statusbar.StatusBarCompat;
import com.library.ui.builder.ProgressDialogBuilder;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class TabMainActivity extends BasePhonePermissionActivity {
    public static final int TIMEOUT_MS = 1000;
    /**
     * Static, so every instance shares it; it starts true and is then rewritten on each tab click
     * that is not the game tab.
     */
    public static boolean tabSelected = true;
    /**
     * Static flag for the double-back exit; a Timer thread clears it, while onKeyDown reads and
     * sets it.
     */
    private static Boolean exitPending = false;
    public static final int TAB_INDEX_0 = 0;
    public static final int TAB_INDEX_1 = 1;
    public static final int TAB_INDEX_2 = 2;
    public static final int TAB_INDEX_3 = 3;
    public static final String TAG = "TabMainActivity";
    private IndicatorViewPager indicatorPresenter;
    private SViewPager viewPager;
    private MainTabAdapter pagerAdapter;
    private FixedIndicatorView indicatorView;
    /**
     * Request code for CaptureActivity; onActivityResult matches on it before reading the scan
     * extras.
     */
    private int scanRequestCode = 10001;
    private LinearLayout tabMainLayout;
    private LinearLayout statusBarSpace;
    private ApkInstallReceiver apkInstallReceiver;
    /**
     * Guards fetchRegisterRewardRule so the reward rule is requested at most once per activity
     * instance.
     */
    private boolean rewardRequested = false;
    /**
     * Only read and written through isPopShowing and setPopShowing; nothing in this class acts on
     * it.
     */
    private boolean popShowing = false;
    /**
     * Set only when the sign-in request succeeds, so onStart keeps retrying fetchSignInInfo until
     * one call succeeds.
     */
    private boolean signInChecked = false;

    public static String gameH5Url;
    /**
     * 游戏的H5地址
     */
    public static String gameH5Url2;
    /**
     * 支付的host地址
     */
    public static String payH5Url;
    /**
     * assets固定文案数据
     */
    public static AssetsUrlInfoDao.Result assetsUrlResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        setContentView(R.layout.activity_tabmain);
        bindTabMainLayout();
        // Runs before the ViewPager and adapter exist; its callbacks look up the adapter with null
        // checks, so a response that arrives early simply skips the fragment updates.
        initData2();
        viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
        //禁止ViewPager左右滑动
        viewPager.setCanScroll(false);
        indicatorView = (FixedIndicatorView) findViewById(R.id.tabmain_indicator);
        indicatorPresenter = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new MainTabAdapter(getSupportFragmentManager(), this);
        indicatorPresenter.setAdapter(pagerAdapter);
        // A limit of 4 pages on either side covers every TAB_INDEX constant (0 to 3), so switching
        // among those tabs keeps their fragments alive for getFragment and getCurrentFragment
        // lookups.
        viewPager.setOffscreenPageLimit(4);//ViewPager的缓存为4帧
        registerApkInstallReceiver();
        // Must run before any status-bar styling, because setStatusBarColorRes and the page
        // listener use statusBarSpace; below KitKat it stays null, which is why those callers
        // check for null.
        setupStatusBarSpace();
        ProgressDialogBuilder.getInstance().setEnabled(false).with(this).apply();
        StatusBarUtil.initStatusBar(this);
        handleSplashJump();
        // The SIM check is run from the callback's onCancel hook; checkSimChanged itself tests
        // phonePermissionGranted, so it does nothing unless the permission was granted.
        initPhonePermission(new ValidationCallback() {//提前开启权限的请求
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.d(TAG, "权限获取成功");
                checkSimChanged();
            }
        });
        //设置页面tab的点击监听器
        indicatorPresenter.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick(View tabItemView, int position) {
                // Returning true tells the indicator the click was handled, so the pager never
                // moves to the game page; with no network, nothing happens at all.
                if (position == TAB_INDEX_1) {//点击了游戏tab
                    if (NetworkHelper.getInstance(getApplicationContext()).isNetworkAvailable()) {//先判断是否有网络
                        // A null or empty URL means loadH5Urls has not yet succeeded; passing true
                        // makes its success callback open the browser once the URL arrives.
                        if (TextUtils.isEmpty(gameH5Url2)) {
                            loadH5Urls(true);//对数据的获取是异步的，这里要注意一下
                        } else {
                            openGameBrowser();
                        }
                    }
                    //这里拦截ViewPager的点击事件，不进行HomeTab页面跳转，跳转操作在h5url加载完成后进行
                    return true;
                }
                // Set while the finance tab is chosen: its agreement dialog shows only then.
                tabSelected = (position == TAB_INDEX_3);
                return false;
            }
        });
        //加载h5Url地址
        loadH5Urls(false);
        //设置页面切换的滑动修改状态栏颜色的问题
        setupPageChangeListener();
    }

    /**
     * 打开游戏主页面
     */
    private void openGameBrowser() {
        // The language parameter is "cn" only when the saved language is exactly "zh"; any other
        // saved value sends "en".
        String languageFlag = SupportedLocales.getSavedLanguage(BaseApplication.getAppContext()).equals("zh") ? "cn" : "en";
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("token", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
        paramMap.put("language", languageFlag);
        //加这个参数主要是为了加载完成后刷新游戏主页
        paramMap.put("sss", System.currentTimeMillis() + "");
        // buildUrl joins the token, language and timestamp parameters onto the H5 base URL that
        // loadH5Urls stored in gameH5Url2.
        String finalUrl = HttpUtil.buildUrl(gameH5Url2, paramMap);
        startActivity(new Intent(this, BrowserActivity.class)
                .putExtra("url", finalUrl).putExtra("third_app", false).putExtra("show_share_btn", false));
    }

    /**
     * 请求相机权限并打开二维码扫描
     */
    public void openQrScanner() {
        // Camera permission is requested first; the scanner is launched from the callback's
        // onCancel hook, with scanRequestCode so the result comes back to onActivityResult.
        initCameraPermission(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.d(TAG, "askCameraPermissionAndScanQrCode 成功");
                Intent intent = new Intent(TabMainActivity.this, CaptureActivity.class)
                        .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                        .putExtra("photo_album", getString(R.string.photo_albumn));
                startActivityForResult(intent, scanRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult");
        // The scan branch and the RESULT_OK branch below are independent, so a successful scan
        // returning RESULT_OK runs both.
        if (requestCode == scanRequestCode && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 carries decoded text and 2 marks a decode failure; any other value is
            // ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                LogUtils.d(TAG, "返回的result扫描结果——>" + result);
                //拿到result扫描结果进行页面跳转
                startActivity(new Intent(this, TransferAccountActivity.class)
                        .putExtra("COIN_ADDRESS", result).putExtra("coin_name", ""));
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToastWithDuration(this, getString(R.string.analyse_qrcode_fail), 1);
            }
        }
        // Applies to any request code, not only the scanner: a result carrying wallet or gesture
        // extras updates the HD wallet view and gesture settings, and the device token is uploaded
        // with the flag set to true.
        if (resultCode == RESULT_OK) {
            LogUtils.d(TAG, "RESULT_OK");
            refreshHdPageView(data);
            fetchGesturePwdIfNeeded(data);
            UmengHelper.uploadDeviceTokenIfNeeded(getApplicationContext(), true);
        }
    }

    /**
     * Starts the independent startup requests; each finishes asynchronously, so their order here
     * does not set the order in which results are applied.
     */
    private void initData2() {
        LogUtils.d(TAG, "initData");
        fetchAppConfig();
        //处理是否需要重新获取手势密码的逻辑
        fetchGesturePwdIfNeeded(getIntent());
        fetchNoticeRecordData();
        /**
         * 上传device_token 信息到服务器
         */
        UmengHelper.uploadDeviceTokenIfNeeded(getApplicationContext(), false);
        /**
         * 处理奖品内容显示的逻辑
         */
        judgeShowPrizeDialogByIntent(getIntent());
        /***
         * 获取邀请信息需要用到的Url
         */
        fetchAssetsUrlInfo();
    }

    /**
     * Static so other screens can refresh the shared assetsUrlResult; a failure, a non-200 code or
     * a null nested result leaves the previous value in place.
     */
    public static void fetchAssetsUrlInfo() {
        EuscCloudProto proto = new EuscCloudProto();
        proto.fetchInviteUrl(new ProtoBase.ResultCallback<AssetsUrlInfoDao>() {
            @Override
            public void onSuccess(AssetsUrlInfoDao dao) {
                if (dao != null && dao.code == 200) {
                    if (dao.result != null && dao.result.result != null) {
                        assetsUrlResult = dao.result.result;
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, AssetsUrlInfoDao dao) {
            }
        });
    }

    /**
     * 通过获取的intent判断是否需要获取奖品相关内容进行显示
     *
     * @param intent
     */
    private void judgeShowPrizeDialogByIntent(Intent intent) {
        LogUtils.d(TAG, "judgeShowPrizeDialogByIntentData");
        if (intent == null) {
            return;
        }
        //从注册完成页进来时，需要获取奖品相关信息
        int donateCoinFlag = intent.getIntExtra("donateCoinFlag", 0);
        if (donateCoinFlag == 1) {
            LogUtils.d(TAG, "从注册页面过来");
            fetchRegisterRewardRule(true);
        }

    }

    private void fetchGesturePwdIfNeeded(Intent intent) {
        LogUtils.d(TAG, "doFetchPwdOp");
        // The extra defaults to false, so only callers that set need_fetch_gesture_pwd cause a
        // server fetch.
        if (intent != null && intent.getBooleanExtra("need_fetch_gesture_pwd", false)) {
            LogUtils.d(TAG, "登录页进来，需要进行手势密码数据的初始化");
            fetchGesturePwdConfig();
        }
    }

    private void fetchAppConfig() {
        // Applies the server config globally: rate-limit values go to ApiRateLimiter, a non-empty
        // permitUrls list is kept in BaseApplication and saved locally, and a non-blank
        // help-center URL replaces the default constant.
        new CommonProto().getConfig(new CommonProto.ConfigRequest(), new ProtoBase.ResultCallback<AppConfigDao>() {
            @Override
            public void onSuccess(AppConfigDao dao) {
                if (dao != null && dao.result != null) {
                    if (dao.result.speed != null) {
                        ApiRateLimiter.setMaxRequestCount(dao.result.speed.reqNum);
                        // reqTime is scaled by 1000 in long arithmetic, e.g. reqTime 10 gives a
                        // 10000 threshold, with no int overflow for large values.
                        ApiRateLimiter.setDurationThreshold(dao.result.speed.reqTime * 1000L);
                    }
                    // An empty or null list leaves both the in-memory and the stored permitUrls
                    // unchanged.
                    if (dao.result.permitUrls != null && dao.result.permitUrls.size() > 0) {
                        BaseApplication.pendingTokens = dao.result.permitUrls;
                        //在本地化存储permitUrls
                        LitePalHelper.savePermitUrls(dao.result.permitUrls);
                    }
                }
                if (dao != null && dao.result != null && StringUtils.isNotBlank(dao.result.helpCenterUrl)) {
                    ApiConstants.DefaultValues.defaultValue = dao.result.helpCenterUrl;
                }
            }

            @Override
            public void onFailure(String errorMessage, AppConfigDao dao) {
            }
        });
    }

    /**
     * Skipped when logged out; on success it stores the returned size as the unread count and then
     * redraws every badge from that stored value.
     */
    public void fetchNoticeRecordData() {
        LogUtils.d(TAG, "fetchNoticeRecordData");
        if (!isLogin()) {//如果处于未登录状态则直接返回
            return;
        }
        NoticeProto proto = new NoticeProto();
        NoticeProto.NoticeListRequest request = new NoticeProto.NoticeListRequest(1, 1);
        proto.fetchNoticeList(request, new ProtoBase.ResultCallback<NoticeRecordListDao>() {
            @Override
            public void onSuccess(NoticeRecordListDao dao) {
                LogUtils.d(TAG, "fetchNoticeRecordData 返回成功");
                // The list must be non-null even though only size is stored, so a response without
                // a list leaves the previous unread count.
                if (dao != null && dao.result != null && dao.result.list != null) {
                    SpUtil.saveInt(getApplicationContext(), "unread_notice_num", dao.result.size);
                    updateUnreadBadge();
                }
            }

            @Override
            public void onFailure(String errorMessage, NoticeRecordListDao dao) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateUnreadBadge();
        // Sign-in is attempted on every start until one request succeeds and sets signInChecked.
        if (!signInChecked) {
            fetchSignInInfo();
        }
    }

    /**
     * 更新未读公告数量
     */
    private void updateUnreadBadge() {
        // Logged out clears only the launcher icon badge; the tab dot and MineFragment are left as
        // they were.
        if (!isLogin()) {//未登录时
            ShortcutBadger.applyCount(getApplicationContext(), 0);
            return;
        }
        // Reads the count saved by fetchNoticeRecordData, defaulting to 0, and pushes it to three
        // places: the tab dot, the Mine page if it is the current page, and the launcher badge.
        int unreadNoticeNum = SpUtil.getInt2(getApplicationContext(), "unread_notice_num", 0);
        if (indicatorPresenter != null && indicatorPresenter.getAdapter() != null) {
            ((MainTabAdapter) indicatorPresenter.getAdapter()).setDotVisible(unreadNoticeNum);
            //要求我的页面做出相应变化
            if (((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment() instanceof MineFragment) {
                ((MineFragment) ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment()).updateUnreadBadge();
            }
        }
        ShortcutBadger.applyCount(getApplicationContext(), unreadNoticeNum);
    }

    private void fetchGesturePwdConfig() {
        WalletApi api = new WalletApi();
        WalletApi.GetGesturePwdRequest request = new WalletApi.GetGesturePwdRequest();
        api.getGesturePwd(request, new ProtoBase.ResultCallback<GesturePwdDao>() {
            @Override
            public void onSuccess(GesturePwdDao dao) {
                if (dao != null && dao.result != null) {
                    applyGesturePwdSettings(dao.result);
                }
            }

            @Override
            public void onFailure(String errorMessage, GesturePwdDao dao) {
            }
        });
    }

    private void applyGesturePwdSettings(GesturePwdDao.GesturePwdResultEntity entity) {
        // Mutates the server entity in place, multiplying each value by 60000 (e.g. 5 becomes
        // 300000) before saving; the entity is scaled again if this is called twice on the same
        // object.
        entity.ErrorWaitTime = entity.ErrorWaitTime * 60 * 1000;
        entity.validateTimeSpace = entity.validateTimeSpace * 60 * 1000;
        // The scaled values are what GestureHelper stores, so anything reading them later gets the
        // multiplied values.
        GestureHelper.saveGesturePwdEntity(getApplicationContext(), entity, true);
    }

    private void handleSplashJump() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A blank or missing jump URL is ignored; otherwise the browser opens on top of
                // the tab screen during onCreate.
                String jumpUrl = bundle.getString("sp_splash_jump_url", "");
                if (StringUtils.isNotBlank(jumpUrl)) {
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra("url", jumpUrl));
                }
            }
        }
    }

    private void bindTabMainLayout() {
        tabMainLayout = (LinearLayout) findViewById(R.id.tabMainLl);
    }

    /**
     * 页面滑动时进行相应的状态栏的设置
     */
    private void setupPageChangeListener() {
        // Styling is reapplied on every onPageScrolled callback, not only when a page is selected,
        // so it also runs during setCurrentItem transitions.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only positions outside 0 to 3 take this branch and get the main app colour; each
                // known tab index goes to the else branch.
                if (position != 1 && position != 0 && position != 3 && position != 2) {
                    // Lollipop or later implies KitKat or later, so setupStatusBarSpace has
                    // already assigned statusBarSpace and it is used here without a null check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusBarSpace.setVisibility(View.VISIBLE);
                        statusBarSpace.setBackgroundResource(R.color.CL_APP_MAIN);
                        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.CL_APP_MAIN));
                    } else {
                        if (statusBarSpace != null) {
                            statusBarSpace.setVisibility(View.VISIBLE);
                        }
                    }
                    ProgressDialogBuilder.getInstance().setEnabled(false).with(TabMainActivity.this).apply();
                    StatusBarUtil.initStatusBar(TabMainActivity.this);
                    if (DeviceUtils.isFullScreenDevice(getApplicationContext())) {
                        StatusBarCompat.setStatusBarColor(TabMainActivity.this, getResources().getColor(R.color.CL_APP_MAIN));
                    }
                } else {
                    // Tabs 1, 2 and 3 hide the placeholder, while tab 0 shows it with a drawable
                    // background through setStatusBarColorRes.
                    if (position == TAB_INDEX_1 || position == TAB_INDEX_2) {
                        if (statusBarSpace != null) {
                            statusBarSpace.setVisibility(View.GONE);
                        }
                    } else if (position == TAB_INDEX_0) {
                        if (indicatorPresenter != null && indicatorPresenter.getAdapter() != null &&
                                ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment() instanceof HomeTabFragment) {
                            HomeTabFragment homeTabFragment = (HomeTabFragment) ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment();
                            if (homeTabFragment.homeViewPager != null) {
                                homeTabFragment.homeViewPager.getCurrentItem();
                            }
                        }
                        setStatusBarColorRes(R.drawable.d);
                    } else if (position == TAB_INDEX_3) {
                        if (statusBarSpace != null) {
                            statusBarSpace.setVisibility(View.GONE);
                        }
                    }
                    ProgressDialogBuilder.getInstance().setEnabled(false).with(TabMainActivity.this).apply();
                    // Every known tab ends with the same status-bar mode, whatever the placeholder
                    // state chosen above.
                    StatusBarUtil.setStatusBarMode(TabMainActivity.this, 3);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 提供对remote外部对状态栏颜色的改变方法
     *
     * @param drawableRes 将要修改的状态栏的颜色
     */
    public void setStatusBarColorRes(int drawableRes) {
        // Does nothing below Lollipop even when the placeholder exists, and nothing below KitKat,
        // where the placeholder is never assigned.
        if (statusBarSpace != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarSpace.setVisibility(View.VISIBLE);
                statusBarSpace.setBackgroundResource(drawableRes);
            }
        }
    }

    /**
     * 设置状态栏placeholder view的高度(控制placeholder view)
     */
    private void setupStatusBarSpace() {
        // The placeholder starts hidden with its height set to the system status-bar height, so
        // showing it later pushes content below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarSpace = (LinearLayout) findViewById(R.id.statusBarSpaceLl);
            statusBarSpace.setVisibility(View.GONE);
            int statusBarHeight = getStatusBarHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarSpace.setLayoutParams(layoutParams);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        try {

            // Reads the status_bar_height dimension id through reflection on the internal R class,
            // then turns it into pixels; any exception leaves the result at 0, which gives a
            // zero-height placeholder.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里就要操作，如果当前显示的有我的页面的pop波板，那就先来取消掉pop波板，之后再进行退出应用的操作
            if (dismissPopIfShowing()) {
                LogUtils.d(TAG, "取消我的页面的pop");
                return true;
            }
            LogUtils.d(TAG, "进入退出应用流程");
            // The first back press shows a toast and starts a 2000 ms window; a second press
            // inside that window moves the task to the background instead of finishing the
            // activity.
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showToast(TabMainActivity.this, getString(R.string.try_again_and_exit));
                // A new Timer is created for each first press; its task resets the static flag
                // from the timer's own thread.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };
                timer.schedule(task, 2 * 1000);
            } else {
                moveTaskToBack(true);
            }
        }
        // Returns false for every key, including handled back presses, so the event is not
        // reported as consumed.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "onNewIntent——>" + intent.getBooleanExtra("force_logout", false));
        // Steps run in order: the badge refresh and gesture fetch happen even when a forced logout
        // follows.
        if (intent != null && intent.getBooleanExtra("need_update_unread_notice_num_view", false)) {
            LogUtils.d(TAG, "通知来了，要求更新未读通知红点样式");
            updateUnreadBadge();
        }
        fetchGesturePwdIfNeeded(intent);
        if (intent != null && intent.getBooleanExtra("force_logout", false)) {
            LogUtils.d(TAG, "执行退出主页面，回到登录页");
            Intent loginIntent = new Intent(TabMainActivity.this, LoginActivity.class);
            // manual_logout is forwarded so LoginActivity can tell a user-initiated logout from a
            // forced one.
            if (intent.getBooleanExtra("manual_logout", false)) {
                loginIntent.putExtra("manual_logout", true);//主动退出
            }
            startActivity(new Intent(loginIntent));
            finish();
        } else {
            if (viewPager != null && intent != null) {
                // The default of -1 means no tab switch; any index of 0 or more is passed straight
                // to the pager.
                int tabIndex = intent.getIntExtra("page_turn_num", -1);
                if (tabIndex >= 0) {
                    viewPager.setCurrentItem(tabIndex);
                }
            }
            refreshHdPageView(intent);
            judgeShowPrizeDialogByIntent(intent);
        }
    }

    /**
     * 刷新TabMainActivity,第一个tab的HomeTabFragment中持有的HdPageFragment
     */
    private void refreshHdPageView(Intent intent) {
        LogUtils.d(TAG, "judgeNeedRefreshHdPageView");
        // Needs tab 0 to be a HomeTabFragment whose pager already holds the HD wallet fragment;
        // otherwise the intent's wallet data is dropped.
        if (intent != null && pagerAdapter != null && pagerAdapter.getFragment(TAB_INDEX_0) != null) {
            if (pagerAdapter.getFragment(TAB_INDEX_0) instanceof HomeTabFragment) {
                HomeTabFragment homeTabFragment = (HomeTabFragment) pagerAdapter.getFragment(TAB_INDEX_0);
                if (homeTabFragment.getPagerAdapter() != null && homeTabFragment.getPagerAdapter().getHdWalletFragment() != null) {
                    //解析intent中的参数，然后调用此方法进行相应的参数更新
                    int iconId = intent.getIntExtra("home_wallet_icon_id", R.mipmap.hd_icon_1);
                    String walletName = intent.getStringExtra("home_wallet_name");
                    String walletAddress = intent.getStringExtra("home_wallet_address");
                    String type = intent.getStringExtra("home_wallet_type");
                    LogUtils.d(TAG, "获取的钱包数据类型——>" + walletName + " " + walletAddress + " " + type);
                    homeTabFragment.getPagerAdapter().getHdWalletFragment().refreshDataView(iconId, walletName, walletAddress, type);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新用户激活的时间
        GestureHelper.updateLastActiveTime(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is unregistered before the
        // superclass teardown.
        unregisterReceiver(apkInstallReceiver);
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * 初始化下载apk包的广播接收者
     */
    private void registerApkInstallReceiver() {
        LogUtils.d(TAG, "initDownloadApkReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        apkInstallReceiver = new ApkInstallReceiver();
        // Listens for DownloadManager completion broadcasts for as long as the activity exists.
        registerReceiver(apkInstallReceiver, intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs; permission outcomes reach this class through the base class's
        // ValidationCallback hooks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d(TAG, "onRequestPermissionsResult");
    }

    private void checkSimChanged() {
        if (phonePermissionGranted) {
            SimCardInfoTool simCardInfoTool = new SimCardInfoTool(getApplicationContext());
            String simIccId = simCardInfoTool.getIccId();
            // The previous ICCID comes from preferences; an empty value means no earlier ICCID was
            // stored, so no logout happens and the current one is simply saved.
            String lastSimIccId = SpUtil.getString2(getApplicationContext(), "sim_iccid", "");
            LogUtils.d(TAG, "获取的simIccId是——>" + simIccId + "  上一次的simIccId是——>" + lastSimIccId);
            // Example: stored "A" and current "B" gives a toast, the error-code handler and
            // finish; "B" is then saved, so the next launch does not repeat the logout.
            if (StringUtils.isNotBlank(lastSimIccId) && !lastSimIccId.equals(simIccId)) {//证明用户更换过sim卡了
                LogUtils.d(TAG, "用户更换了sim卡，进行退出登录状态操作");
                ToastUtils.showToast(TabMainActivity.this, "检测到您已经更换SIM卡,请重新登录");//弹窗提示用户
                //通知用户退出登录
                DisplayUtil.handleErrorCode(TabMainActivity.this, 40008, "", "");
                finish();
            }
            SpUtil.saveString(getApplicationContext(), "sim_iccid", simIccId);//本地化当前新的simIccId
        }
    }

    public void fetchRegisterRewardRule(boolean need) {
        // The flag is set before the request, so neither a failure nor a later call repeats the
        // lookup in this instance.
        if (need && !rewardRequested) {
            rewardRequested = true;
            WalletApi walletApi = new WalletApi();
            WalletApi.RegisterRewardRuleRequest request = new WalletApi.RegisterRewardRuleRequest();
            walletApi.getRewardRuleInfo(request, new ProtoBase.ResultCallback<RegisterRewardRuleInfoResultDao>() {
                @Override
                public void onSuccess(RegisterRewardRuleInfoResultDao dao) {
                    // The dialog appears only when the rule is marked inTime; otherwise the
                    // response is dropped.
                    if (dao != null && dao.result != null && dao.result.list != null && dao.result.list.inTime) {
                        //确认按钮点击回调
                        showRewardDialog(dao.result.list.ruleId,dao.result.list.rewardText);
                    }
                }

                @Override
                public void onFailure(String errorMessage, RegisterRewardRuleInfoResultDao dao) {
                }
            });
        }
    }

    /**
     * 签到接口
     */
    public void fetchSignInInfo() {
        // Logged-out users skip the request, and signInChecked stays false so the next onStart
        // tries again.
        if (!isLogin()) return;  // 未登录时不签到
        WalletApi walletApi = new WalletApi();
        WalletApi.SignInRequest request = new WalletApi.SignInRequest();
        walletApi.userSign(request, new ProtoBase.ResultCallback<SignInInfoDao>() {
            @Override
            public void onSuccess(SignInInfoDao dao) {
                signInChecked = true; // 接口返回成功，标记已检查，防止重复请求
                if (dao != null && dao.result != null) {
                    // A blank content means no dialog is shown, though the check still counts as
                    // done.
                    if (StringUtils.isNotBlank(dao.result.content)) {
                        //固定样式弹窗
                        DialogUtil.showButtonDialog(getActivity(), dao.result.title + "", dao.result.content + "",
                                dao.result.iconUrl + "", getString(R.string.button_confirm), new ValidationCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        super.onSuccess(object);
                                        // The dialog passes itself as the callback argument, which
                                        // is how the confirm button closes it.
                                        if (object instanceof CommonDialog) {
                                            ((CommonDialog) object).dismiss();
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, SignInInfoDao dao) {
                // 接口调用失败不重试，等下次回到界面
            }
        });
    }

    /**
     * 新的奖品对话框的样式
     *
     * @param ruleId
     */
    private void showRewardDialog(final String ruleId, final String rewardText) {
        DonateDialog.create(TabMainActivity.this, rewardText
                , new DonateDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming claims the reward for the given ruleId; dismissing the dialog
                        // without confirming sends nothing.
                        new WalletApi().getRegistReward(new WalletApi.RewardRuleRequest(ruleId), new ProtoBase.ResultCallback<BaseDao>() {
                            @Override
                            public void onSuccess(BaseDao dao) {
                                // A blank msg in a successful response shows no toast and triggers
                                // no refresh.
                                if (StringUtils.isNotBlank(dao.msg)) {
                                    ToastUtils.showToast(getApplicationContext(), dao.msg);
                                    //通知首页刷新列表
                                    SpUtil.saveBoolean(getApplicationContext(), "force_home_refresh", true);
                                    refreshHomeFragment();
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage, BaseDao dao) {
                                ToastUtils.showToast(getApplicationContext(), errorMessage);
                                //为了用户处理自己的账户安全问题
                                if (dao != null && dao.result != null) {
                                    DisplayUtil.handleErrorCode(TabMainActivity.this, dao.code, dao.result.url, dao.result.desctxt);
                                }
                            }
                        });
                    }
                });
    }

    private void refreshHomeFragment() {
        // Assumes tab 0 is a HomeTabFragment; a failed cast or null fragment is caught inside the
        // try and printed, with no balance reload.
        if (indicatorPresenter != null && indicatorPresenter.getAdapter() != null && indicatorPresenter.getAdapter() instanceof MainTabAdapter) {
            try {
                HomeFragment homeFragment = ((HomeTabFragment)
                        ((MainTabAdapter) indicatorPresenter.getAdapter()).getFragment(TAB_INDEX_0)).getCurrentFragment();
                if (homeFragment != null) {
                    homeFragment.loadCoinBalances();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean dismissPopIfShowing() {
        // The back press is consumed only when the current page is MineFragment and its GoogleAuth
        // dialog is showing; any other state lets the exit flow run.
        if (indicatorPresenter != null && indicatorPresenter.getAdapter() != null && indicatorPresenter.getAdapter() instanceof MainTabAdapter
                && ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment() != null &&
                ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment() instanceof MineFragment) {
            MineFragment mineFragment = ((MineFragment) ((MainTabAdapter) indicatorPresenter.getAdapter()).getCurrentFragment());
            if (mineFragment.getGoogleAuthDialog() != null && mineFragment.getGoogleAuthDialog().isShowing()) {
                mineFragment.getGoogleAuthDialog().dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * 暴露给外部更新指定的fragment的变量
     */
    public void setFragmentFlag(boolean but) {
        // Forwards the flag to the adapter, which owns the fragments it affects; this does nothing
        // before the adapter is set.
        if (indicatorPresenter != null && indicatorPresenter.getAdapter() != null && indicatorPresenter.getAdapter() instanceof MainTabAdapter) {
            ((MainTabAdapter) indicatorPresenter.getAdapter()).setFragmentFlag(but);
        }
    }

    @Override
    public void handlePermissionRequestCode(int requestCode) {
    }

    public boolean isPopShowing() {
        return popShowing;
    }

    public void setPopShowing(boolean popShowing) {
        this.popShowing = popShowing;
    }

    /**
     * 上一次选中的tab不是第二个tab时，切换回该tab，异常时进行捕获
     *
     * @param currentIndex 点击的底部item的位置
     */
    public void backToHomeTab(int currentIndex) {
        try {
            // Restores the previously selected tab unless it was the game tab; any exception from
            // the indicator is caught and printed.
            int lastIndex = indicatorPresenter.getPreSelectItem();
            if (lastIndex != TAB_INDEX_1) {
                indicatorPresenter.setCurrentItem(lastIndex, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取现在的TabIndex的下标
     */
    public int getCurrentTabIndex() {
        // Reads the indicator's current item, so it needs onCreate to have created
        // indicatorPresenter.
        return indicatorPresenter.getCurrentItem();
    }

    /**
     * 外部的H5地址初始化
     *
     * @param isInto 当该标志位为true的时候，
     *               就会直接进入到H5页面中，为false的时候，就是用来作为数据初始化
     *               存储使用
     */
    private void loadH5Urls(final boolean isInto) {
        if (isInto) {
            // Only the interactive path shows a loader; both callbacks call hideLoading whether or
            // not a loader was shown.
            showLoading();
        }
        WalletApi walletApi = new WalletApi();
        walletApi.getAppH5InfoV2(new ProtoBase.ResultCallback<H5InfoV2Dao>() {
            @Override
            public void onSuccess(H5InfoV2Dao dao) {
                hideLoading();
                if (dao != null && dao.code == 200 && dao.result != null) {
                    // Both static URLs change only when gameH5Url is present, so payH5Url is
                    // replaced together with it and may become null.
                    if (dao.result.gameH5Url != null) {
                        gameH5Url2 = dao.result.gameH5Url;
                        payH5Url = dao.result.payH5Url;
                        // Only the click path opens the browser; the startup call from onCreate
                        // just stores the URLs.
                        if (isInto) {
                            openGameBrowser();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, H5InfoV2Dao dao) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存Fragment的状态
    }

    /**
     * Both overloads have empty bodies and no super call, so neither this class nor its
     * superclasses write anything into either bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }
}
