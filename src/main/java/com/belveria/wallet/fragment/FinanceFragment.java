/*
 * Hosts a WebView that shows an H5 page and lets the page call into the app through a JavaScript
 * object named "app". The page address comes from the wallet API, or from the static
 * TabMainActivity.gameH5Url2 once a fetch has filled it, and loading starts when the fragment
 * becomes visible and no page has finished cleanly yet. The WebViewClient and WebChromeClient keep
 * the shared flags pageLoaded and loadFailed and the field currentUrl up to date. The flags drive
 * the error overlays, and currentUrl gates the sensitive bridge methods through
 * UrlWhitelistChecker. Bridge calls arrive on WebView's background thread, so view updates are
 * posted with runOnUiThread, and file-chooser and image-save requests from the page end in
 * onActivityResult and ImageSaver.
 */
package com.belveria.wallet.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BasePermissionFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.activity.photobrowser.PhotoBrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.H5InfoV2Dao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.jsbridge.JsPageRouter;
import com.belveria.wallet.utils.whitelist.UrlWhitelistChecker;
import com.belveria.wallet.widget.dialog.CommonDialog;

public class FinanceFragment extends BasePermissionFragment {

    private static final String TAG50 = "FinanceFragment";
    FrameLayout webViewContainer;

    /**
     * Overlay shown when the main-frame load fails; its visibility is recomputed from loadFailed
     * at page finish and at 100% progress.
     */
    FrameLayout errorLayout;

    /**
     * Overlay shown when the H5 address cannot be fetched or the response is unusable; hidden
     * again before each new load attempt.
     */
    FrameLayout netErrorLayout;

    RelativeLayout titleBar;

    TextView titleView;

    ProgressBar progressBar;

    TextView reloadView;

    TextView netReloadView;

    private LinearLayout statusBarSpace;// 用以调整状态栏的高度


    private WebView webView;

    /**
     * True only after onPageFinished with no main-frame failure; while false, every
     * setUserVisibleHint(true) starts a fresh load.
     */
    private boolean pageLoaded = false;

    /**
     * Set by main-frame or SSL errors, cleared in onPageStarted, and read at page finish and at
     * 100% progress to decide whether the error overlay shows.
     */
    private boolean loadFailed = false;

    /**
     * Pending single-Uri callback from the openFileChooser overloads; the array form below comes
     * from onShowFileChooser. Each is cleared after it receives its answer.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so only picker results
     * reach the file callbacks.
     */
    private int fileChooserRequestCode = 1000;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * Last non-blank URL seen by the WebViewClient; the whitelist checks in JsBridge test this
     * value, and a blank URL leaves the previous one in place.
     */
    private String currentUrl;

    private boolean userVisible = false;

    /**
     * Holds the value last passed in by the page through handleBusinessByFundPwd.
     */
    private String fundPwd = "";

    /**
     * Order matters: initViews must find the container and progress bar before initWebView adds
     * the WebView and styles the bar, and the reload views must exist before bindClickListeners.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        initViews();
        initWebView();
        bindClickListeners();
    }

    /**
     * adjustStatusBarHeight runs last because it needs statusBarSpace to have been looked up.
     */
    private void initViews() {
        webViewContainer = (FrameLayout) findView(R.id.webViewFrameLayout);
        errorLayout = (FrameLayout) findView(R.id.fl_error);
        netErrorLayout = (FrameLayout) findView(R.id.fl_net_error);
        titleBar = (RelativeLayout) findView(R.id.rl_web_title);
        progressBar = (ProgressBar) findView(R.id.progressBar1);
        netReloadView = (TextView) findView(R.id.tv_net_reload);
        reloadView = (TextView) findView(R.id.tv_reload);
        titleView = (TextView) findView(R.id.tv_title);
        statusBarSpace = (LinearLayout) findView(R.id.statusBarSpaceLl);
        adjustStatusBarHeight();
    }

    private void initWebView() {
        // The WebView is built in code with the activity as context and attached to
        // webViewContainer further down, rather than being declared in the layout.
        webView = new WebView(getActivity(), null);
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtils.isNotBlank(url)) {
                    currentUrl = url;
                }
                return false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (StringUtils.isNotBlank(url)) {
                    currentUrl = url;
                }
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                LogUtils.log(TAG50, "onPageFinished ——>" + System.currentTimeMillis());
                if (view!=null && StringUtils.isNotBlank(view.getTitle())) {
                    LogUtils.log(TAG50, "onPageFinished  标题——>" + view.getTitle());
                    titleView.setText(view.getTitle());
                }
                errorLayout.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                pageLoaded = !loadFailed;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
                pageLoaded = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时取消加载
                loadFailed = true;
                pageLoaded = false;
                super.onReceivedSslError(view, handler, error);
            }
        };
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                    } else {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API;
            // older WebView versions call them by signature. All three store the single-Uri
            // callback and open the same image picker.
            public void openFileChooser(ValueCallback<Uri> valueCallbackup) {
                filePathCallback = valueCallbackup;
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                filePathCallback = valueCallback;
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                launchFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                filePathsCallback = filePathCallback;
                launchFileChooser();
                return true;
            }

        };

        // Fills the container so the WebView takes the whole area above the overlays defined in
        // the layout.
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);


        // The bridge is registered before any URL is loaded, because objects added with
        // addJavascriptInterface appear only in pages loaded afterwards.
        registerJsBridge();

        setupProgressBar();

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Mode 0 is Context.MODE_PRIVATE, so the cache, database and geolocation stores live in
        // app-private directories.
        settings.setAppCachePath(getHostContext().getDir("appcache", 0).getPath());
        settings.setDatabasePath(getHostContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getHostContext().getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // setMixedContentMode exists only from LOLLIPOP on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        long start = System.currentTimeMillis();
        // No page has started yet, so currentUrl is still null when this is logged.
        LogUtils.log(TAG50, "开始加载，url——>" + currentUrl);

        LogUtils.log(TAG50, "时间——> " + System.currentTimeMillis() + "   花费时间——>" + (System.currentTimeMillis() - start));
        // createInstance must come before getInstance, which would otherwise have no instance to
        // return.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }

    private void registerJsBridge() {
        webView.addJavascriptInterface(new JsBridge(getActivity()), "app");
    }

    /**
     * 处理保存图片
     * @param base64Data
     */
    private void saveBase64Image(String base64Data) {
        // Empty input or data that decodes to no bitmap ends quietly. When storage permission is
        // not yet granted, the save is deferred to the permission callback's onCancel. Any
        // exception is only printed, so the page gets no result.
        if (TextUtils.isEmpty(base64Data)) return;
        try {
            final Bitmap bitmap = ImageSaver.decodeBase64Image(base64Data);
            if (bitmap == null) return;

            if (!granted) {
                initPermissionWithCallback(new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        saveBitmap(bitmap);
                    }
                });
            } else {
                saveBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到相册、显示保存结果
     * @param bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // ImageSaver reports through a callback, so both outcomes go through showToastOnUiThread
        // and work whatever thread calls back.
        if (bitmap == null) return;
        ImageSaver.saveBitmap(getHostContext(), bitmap, new ImageSaver.SaveCallback() {
            @Override
            public void onSaveSuccess() {
                showToastOnUiThread(R.string.save_success);
            }

            @Override
            public void onSaveFailure() {
                showToastOnUiThread(R.string.save_fail);
            }
        });
    }

    private void showToastOnUiThread(final int tipResId) {
        // Returns silently when the fragment is detached, since there is no activity to post to.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> showToast(tipResId));
    }

    private void showToast(int tipResId) {
        Toast.makeText(getHostContext(), tipResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取h5地址并加载
     */
    private void loadH5Url() {
        // A response counts as usable only with code 200 and a non-null gameH5Url; that URL is
        // cached in TabMainActivity.gameH5Url2, so later visibility changes skip the fetch. A
        // timestamp is appended so each load uses a distinct URL, e.g. "…/index" becomes
        // "…/index?qw<millis>" and "…/index?a=1" becomes "…/index?a=1&qw<millis>".
        showLoading();
        new WalletApi().getAppH5InfoV2(new ProtoBase.ResultCallback<H5InfoV2Dao>() {
            @Override
            public void onSuccess(H5InfoV2Dao data) {
                hideLoading();
                if (data != null && data.code == 200 && data.result != null && data.result.gameH5Url != null) {
                    TabMainActivity.gameH5Url2 = data.result.gameH5Url;
                    webView.loadUrl(TabMainActivity.gameH5Url2 + (TabMainActivity.gameH5Url2.contains("?") ? "&" : "?") + "qw" + System.currentTimeMillis());
                    netErrorLayout.setVisibility(View.GONE);
                } else {
                    netErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg, H5InfoV2Dao data) {
                hideLoading();
                netErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Instance exposed to page JavaScript as "app". Methods run on WebView's bridge thread, not
     * the UI thread, and the ones that return data or navigate first test currentUrl against
     * UrlWhitelistChecker.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @Deprecated
        @JavascriptInterface
        public void openWebView(String url) {
            // 已废弃
        }

        @JavascriptInterface
        public void openImage(String imageUrl) {
            if (StringUtils.isBlank(imageUrl)) return;
            Intent intent = new Intent();
            intent.putExtra("imageUrls", new String[]{imageUrl});
            intent.putExtra("curImageUrl", imageUrl);
            intent.setClass(context, PhotoBrowserActivity.class);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void closeWebView() {
        }

        @JavascriptInterface
        public void shareLink(String rtn) {
        }

        @JavascriptInterface
        public void shareCapture(String data) {
        }

        @JavascriptInterface
        public void transferShareParams(String params) {
        }

        @JavascriptInterface
        public void showShareIcon(boolean isShow) {
        }

        @JavascriptInterface
        public void shareGameText(String content) {
        }

        @JavascriptInterface
        public void shareGameImage(String imageUrl) {
        }

        @JavascriptInterface
        public void jumpToAppList() {
        }

        @JavascriptInterface
        public String getToken() {
            String userToken = "";
            if (UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                userToken = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
            }
            LogUtils.log(TAG50, "getToken——>");
            return userToken;
        }

        @JavascriptInterface
        public String getApiAddress() {
            /**
             * 获取API地址,并格式化(只保留"wallet/app/"之前的内容)
             */
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return "";
            }
            String currentApiUrlString = SpUtil.getString2(getHostContext(), "sp_current_api_address", "");
            LogUtils.log(TAG50, "getApiAddress——>" + currentApiUrlString);
            String[] split;
            if (StringUtils.isNotBlank(currentApiUrlString) && currentApiUrlString.contains("wallet/app/")) {
                split = currentApiUrlString.split("wallet/app/");
                if (split != null && StringUtils.isNotBlank(split[0])) {
                    currentApiUrlString = split[0];
                }
            }
            return currentApiUrlString;
        }

        @JavascriptInterface
        public void downLoadApp() {
        }

        @JavascriptInterface
        public void getWebViewConfigUrlString(String position) {
        }

        @JavascriptInterface
        public void openApp() {
        }

        @JavascriptInterface
        public String getVersion() {
            return AppUtils.getVersionName(getHostContext());
        }


        @JavascriptInterface
        public void hideTitleView(final String isHide) {
            LogUtils.log(TAG50, "控制标题栏——>hideTitleView=" + isHide);
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> hideTitleBar(isHide));
        }

        private void hideTitleBar(String isHide) {
            if ("true".equals(isHide)) {
                titleBar.setVisibility(View.GONE);
            } else if ("false".equals(isHide)) {
                titleBar.setVisibility(View.VISIBLE);
            }
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            if (StringUtils.isNotBlank(url) && url.startsWith("http")) {
                AppUtils.openBrowser(getHostContext(), url);
            } else {
                ToastUtils.show(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }

        }

        @JavascriptInterface
        public boolean doAppInfoController(final String controlString) {
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return false;
            }
            return JsPageRouter.handleNativeCall(getActivity(), controlString);
        }

        @JavascriptInterface
        public void identityAuth() {
            handleIdentityAuth();
        }

        @JavascriptInterface
        public void enterSac() {
            LogUtils.log(TAG50, "enterSac");
        }

        /**
         * 更新页面标题
         *
         * @param title
         */
        @JavascriptInterface
        public void updateTitle(final String title) {
            LogUtils.log(TAG50, "updateTitle——>" + title);
            if (getActivity() == null) return;
            if (StringUtils.isNotBlank(title) && titleView != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
            }
        }

        /**
         * 根据H5传入的参数进行页面跳转
         *
         * @param controlString 跳转参数
         */
        @JavascriptInterface
        public void interfaceJump(final String controlString) {
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return;
            }
            JsPageRouter.openLocalPage(getActivity(), controlString);
        }

        /**
         * 保存H5生成的base64编码格式的图片资源
         *
         * @param base64Data
         */
        @JavascriptInterface
        public void saveImageForBase64(String base64Data) {
            saveBase64Image(base64Data);
        }

        /**
         * 保存H5中图片的资源地址
         * @param url 图片资源路径
         */
        @JavascriptInterface
        public void saveImageForUrl(final String url) {
            // Hops to the UI thread because the Glide request started in downloadBitmap must be
            // issued from the main thread.
            if (TextUtils.isEmpty(url) || getActivity() == null) return;
            getActivity().runOnUiThread(() -> saveImageByUrl(url));
        }

        private void saveImageByUrl(String url) {
            doSave(url);
        }

        @JavascriptInterface
        public String getFinanceToken() {
            LogUtils.log(TAG50, "financeToken——>");
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return "";
            }
            return TabMainActivity.gameH5Url;
        }

        @JavascriptInterface
        public void openAppToLogin() {
            LogUtils.log(TAG50, "financeToken——>openAppToLogin");
            // Uses the fragment's startActivity, so the login screen opens over the hosting
            // activity.
            startActivity(new Intent(getHostContext(), LoginActivity.class));
        }

        @JavascriptInterface
        public void handleBusinessByFundPwd(String fundPwd) {
            // Stores the value in the fragment's fundPwd field.
            LogUtils.log(TAG50, "financeToken——>handleBusinessByFundPwd");
            FinanceFragment.this.fundPwd = fundPwd;
            getActivity();
        }


    }

    /**
     * 处理实名认证
     */
    protected void handleIdentityAuth() {
        if (BaseApplication.defaultWalletId.equals("2")) {
            DialogUtil.showDialog(getHostContext(), "", getString(R.string.waiting_checking_success), getString(R.string.i_know), new ValidationCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onSuccess(Object any) {
                    super.onSuccess(any);
                    ((CommonDialog) any).dismiss();
                }
            });
        } else if (BaseApplication.defaultWalletId.equals("0") || BaseApplication.defaultWalletId.equals("-1")) {
            DialogUtil.showDialog(getHostContext(), "", getString(R.string.complete_id_authen_first), getString(R.string.go_to_authen), getString(R.string.cancel), new ValidationCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                    // Both branches of the login check start the same activity, so "-1" always
                    // opens AuthenRegionActivity without extras.
                    if (BaseApplication.defaultWalletId.equals("-1")) {// 进入实名认证
                        if (BaseApplication.loggedIn) {
                            startActivity(new Intent(getHostContext(), AuthenRegionActivity.class));
                        } else {
                            startActivity(new Intent(getHostContext(), AuthenRegionActivity.class));
                        }// 进入实名认证
                    } else if (BaseApplication.defaultWalletId.equals("0")) {// 进入修改实名信息
                        startActivity(new Intent(getHostContext(), AuthenRegionActivity.class).putExtra("validation_rejection_reason", BaseApplication.channelName));
                    }
                }
            });
        }
    }

    /**
     * 获取权限后下载并保存图片
     *
     * @param url 下载图片地址
     */
    private void doSave(final String url) {
        // Same permission pattern as saveBase64Image: the download starts at once when granted,
        // otherwise from the permission callback's onCancel.
        LogUtils.log(TAG50, "doSaveOp");
        if (!granted) {
            initPermissionWithCallback(new ValidationCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                    downloadBitmap(url);
                }
            });
        } else {
            downloadBitmap(url);
        }
    }

    private void downloadBitmap(String url) {
        // Uses Glide's Bitmap API; Integer.MIN_VALUE for both sizes is Glide's original-size
        // value, so the image is not scaled. Only onResourceReady is overridden, and a loaded
        // bitmap goes on to saveBitmap and its result toast.
        com.bumptech.glide.Glide.with(getContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                        saveBitmap(resource);
                    }
                });
    }

    private void adjustStatusBarHeight() {
        // A height of 0 or less leaves the spacer at its layout height. The cast assumes the
        // spacer's parent is a LinearLayout.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getHostContext());
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            params.height = statusBarHeight;
            statusBarSpace.setLayoutParams(params);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.log(TAG50, "setUserVisibleHint->" + isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && !pageLoaded) {
            netErrorLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(TabMainActivity.gameH5Url2)) {
                loadH5Url();
            } else {
                webView.loadUrl(TabMainActivity.gameH5Url2 + (TabMainActivity.gameH5Url2.contains("?") ? "&" : "?") + "qw" + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            if (webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.log(TAG50, "onResumeLazy");
    }

    /**
     * Asks for any openable image through a system chooser; the answer returns to onActivityResult
     * under fileChooserRequestCode.
     */
    private void launchFileChooser() {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
        startActivityForResult(chooserIntent, fileChooserRequestCode);
    }

    /**
     * 设置进度条样式
     */
    private void setupProgressBar() {
        // A max of 100 matches the 0–100 range WebView reports to onProgressChanged.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));
    }

    private void bindClickListeners() {
        // The network-error view fetches the address again, while the page-error view only reloads
        // the current page.
        netReloadView.setOnClickListener(view -> onNetReloadClick(view));
        reloadView.setOnClickListener(view -> onReloadClick(view));
    }

    private void onReloadClick(View view) {
        if (webView != null) {
            webView.reload();
        }
    }

    private void onNetReloadClick(View view) {
        loadH5Url();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null && filePathsCallback == null) {
                return;
            }
            // Null when the picker was cancelled or returned no intent, so the page's single-Uri
            // callback then gets null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (filePathsCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == fileChooserRequestCode && filePathsCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // The callback is answered even when results is null, then cleared so the next chooser
            // request starts fresh.
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        }
    }
}
