/*
 * Hosts a full-screen WebView that loads one address taken from the launching intent, a push
 * message or a VIEW link. It exposes a JavaScript bridge named "app" through which the page can
 * read the session token, open pages or other apps, change the title bar and start shares. The url
 * field follows the page being shown and decides whether getToken hands out the token.
 * shareEntity, shareType, isShareFromContent and shareBase64 are filled by the toolbar button or
 * bridge calls, then read by the Umeng share board listener when the user picks a platform. File
 * inputs in the page are served by an image picker whose result goes back to whichever WebView
 * callback is pending.
 */
package com.belveria.wallet.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseStoragePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.photobrowser.ImageClickWebViewClient;
import com.belveria.wallet.activity.photobrowser.PhotoBrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.PageEntity;
import com.belveria.wallet.dao.ShareEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ShareUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.UmengHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.whitelist.UrlWhitelistChecker;
import com.belveria.wallet.widget.e.WebViewSharePopup;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OuterBrowserActivity extends BaseStoragePermissionActivity {

    /**
     * Values for shareType; shareBoardListener chooses its text, image or link branch by comparing
     * against these.
     */
    private static final int SHARE_TYPE_LINK = 0;
    private static final int SHARE_TYPE_IMAGE = 1;
    private static final int SHARE_TYPE_TEXT = 2;


    /**
     * @content 通用Webview
     */


    // 跳转地址
    private String url = "https://www.baidu.com";

    /**
     * Only onMessage assigns this; onCreate falls back to it when neither url extra is present.
     */
    private String offlineUrl = "";// 离线消息的跳转地址
    /**
     * The launching intent, read once in onCreate; onNewIntent neither updates this field nor
     * calls setIntent, so later getIntent() calls still see the original extras.
     */
    private Intent intent;
    /**
     * Built in code rather than inflated, then added to webViewContainer, so onDestroy can detach
     * and destroy it explicitly.
     */
    private WebView webView;
    private ViewGroup webViewContainer;
    private ProgressBar progressBar = null;
    // js交互对象
    private JsBridge jsBridge;
    // webview的事件
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;


    /**
     * Capture popup created by captureAndShare; kept so the board's dismiss listener can close it
     * and onDestroy can release it.
     */
    private WebViewSharePopup shareDialog;
    /**
     * Screenshot delivered by the capture popup; shared when shareType is image and the share did
     * not come from page content.
     */
    private Bitmap shareBitmap;
    private TextView titleView;
    /**
     * Expected as "package,activity class" with exactly one comma, as parsed by openApp.
     */
    private String thirdPackageName = "";//第三方应用包名
    private String downloadUrl = "";//h5下载地址
    /**
     * Parsed once from the first address in resolveRightButtonText; getWebViewConfigUrlString
     * shows it as the right-hand text.
     */
    private String rightButtonText = "";


    private String title = "";           // 标题
    /**
     * Set by onMessage; makes leaving this page also open TabMainActivity.
     */
    private boolean isOffline = false;     // 是否是离线消息
    /**
     * Replaced wholesale by the toolbar share button and by the bridge share methods, and updated
     * in place by shouldOverrideUrlLoading so copy-link copies the latest address.
     */
    private ShareEntity shareEntity = new ShareEntity();         // 要分享的对象

    private int shareType = SHARE_TYPE_LINK;
    private static final String TAG15 = "OuterBrowserActivity";

    private boolean isShareFromContent = false;//true表示分享内容，false表示分享链接或截图
    /**
     * Raw Base64 text from shareGameImage; it is decoded only after a platform is picked, not when
     * received.
     */
    private String shareBase64 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string; if parsing throws, the empty catch skips hardware
            // acceleration and startup continues.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                // 设置H/W加速
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_outer_browser);
        intent = getIntent();
        // getStringExtra returns null when the extra is absent, so the field initializer is
        // discarded here and the blank checks pick the next source in order: "url", then
        // "jumpUrl", then offlineUrl, then the intent data.
        url = intent.getStringExtra("url");
        if (StringUtils.isBlank(url)) {
            LogUtils.log(TAG15, "设置push推送的跳转");
            url = intent.getStringExtra("jumpUrl");
            LogUtils.log(TAG15, "获取的mHomeUrl——>" + url + "  offlineUrl是——>" + offlineUrl + "  获取的离线title——>" + intent.getStringExtra("title"));
            if (StringUtils.isBlank(url) && StringUtils.isNotBlank(offlineUrl)) {
                url = offlineUrl;
            }
        }
        // A link opened from outside (VIEW) brings its address as the intent's data.
        if (StringUtils.isBlank(url) && intent.getData() != null) {
            url = intent.getData().toString();
        }
        // Must be found before initWebView, which adds the WebView to this container.
        webViewContainer = (ViewGroup) findViewById(R.id.webView1);
        // 初始化webview
        initWebView();
    }

    /**
     * 初始化进度条
     */
    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getApplicationContext().getResources().getDrawable(
                R.drawable.color_progressbar));
    }

    /**
     * 初始化webview
     */
    @SuppressLint( {"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {


        // The default title is later replaced by the intent title, then by each finished page's
        // title or by the bridge's updateTitle.
        titleView = (TextView) findViewById(R.id.tv_title);// 设置标题
        titleView.setText(getString(R.string.webview_default_title));
        setupBackButton();
        setLineVisible(false);
        // This callback finishes the page only when the launching intent set finish_current_page;
        // otherwise it opens TabMainActivity without finishing this activity.
        setBackVisible(true, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (getIntent() != null && getIntent().getBooleanExtra("finish_current_page", false)) {
                    finish();
                } else
                    startActivity(new Intent(getActivity(), TabMainActivity.class));
            }
        });

        if (intent != null) {
            // Hiding the whole title section also hides the back control, title and share icon for
            // third-party launches.
            if (intent.getBooleanExtra("third_app", false)) {
                LogUtils.log(TAG15, "判定是第三方应用来源");
                findViewById(R.id.titleSectionLayout).setVisibility(View.GONE);
            }
            title = intent.getStringExtra("title");
            if (StringUtils.isNotBlank(title)) {
                titleView.setText(title);//显示标题
            }

            thirdPackageName = intent.getStringExtra("third_package_name");
            downloadUrl = intent.getStringExtra("download_url");

            //资金记录(收徒记录)
            if (intent.getBooleanExtra("invite_friend_tag", false)) {
                // Adds a right-hand text button that opens InviteProfitRecordActivity; it appears
                // only when invite_friend_tag is true.
                setRightTextById(R.id.tv_cancel, getString(R.string.profit_record), R.color.FONT_BLUE, 0, new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        startActivity(new Intent(getActivity(), InviteProfitRecordActivity.class));
                    }
                });
            }

        }

        webView = new WebView(this, null);
        // The bridge gets no image list, so openImage's logging loop does nothing for this
        // instance.
        jsBridge = new JsBridge(getActivity(), null);

        // 网页打开新链接时在原窗口进行 不会打开浏览器
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (StringUtils.isNotBlank(url)){
                    //表示返回了不同的url给webview加载，此时需要记录此url，方便截图分享后的跳转；白名单内的url等页面开始加载(onPageStarted)时再记，以免当前页拿到token
                    if (!UrlWhitelistChecker.isUrlPermitted(url)) {
                        OuterBrowserActivity.this.url = url;
                    }
                    // Keeps the copy-link target in step with navigation; a later share call that
                    // builds a new entity replaces this value.
                    if (shareEntity != null){
                        shareEntity.setJumpUrl(url);
                    }

                }

                // Returning false lets the WebView load the address itself in this same view
                // instead of handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (StringUtils.isNotBlank(url)) {
                    // getToken checks this field, so a whitelisted page becomes eligible for the
                    // token only once its load has begun.
                    OuterBrowserActivity.this.url = url;
                }
                // JavaScript is switched on again for every page before it starts running.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load so each new document gets the image-click script, not only
                // the first one.
                ImageClickWebViewClient.injectImageClickScript(view);

                super.onPageFinished(view, url);
                LogUtils.log(TAG15, "onPageFinished ——>" + System.currentTimeMillis());
                if (view != null && StringUtils.isNotBlank(view.getTitle())) {
                    LogUtils.log(TAG15, "onPageFinished  标题——>" + view.getTitle());
                    titleView.setText(view.getTitle());
                }
                // Passes the field rather than this callback's url argument; the title read here
                // is fixed into the click handler until the next call.
                setupRightButton(OuterBrowserActivity.this.url, view.getTitle());
            }

            // webview加载证书不通过的错误，交给默认处理（取消加载）
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

        };
        /**
         * 网页 属性变化的监听器 目前主要是 监听进度
         */
        webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: progress 40 makes the bar visible at 40; progress 100 hides it until a
                // new load reports less than 100.
                if (progressBar != null) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            //扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openFileChooser2();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openFileChooser2();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openFileChooser2();
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises the WebView a result through the stored callback, which
                // must then be called exactly once, with null on cancel.
                uploadMessageAboveL = filePathCallback;
                openFileChooser2();
                return true;
            }

        };



        // Added before initProgressBar, the clients and loadUrl, filling the container in both
        // directions.
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        initProgressBar();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Registered before loadUrl so the first page can already call window.app; every
        // @JavascriptInterface method of JsBridge becomes callable from pages loaded in this view.
        webView.addJavascriptInterface(jsBridge, "app");

        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓冲的模式
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no size limit on the app cache through this setting.
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0, which is MODE_PRIVATE, creates or returns app-private directories
        // for the app cache, databases and geolocation data.
        ws.setAppCachePath(getDir("appcache", 0).getPath());
        ws.setDatabasePath(getDir("databases", 0).getPath());
        ws.setGeolocationDatabasePath(getDir("geolocation", 0)
                .getPath());
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // setMixedContentMode only exists from API 21, so older devices keep the WebView default.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            //mixed content 兼容模式
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        long afterTime = System.currentTimeMillis();
        LogUtils.log(TAG15, "开始加载，url——>" + url);
        webView.loadUrl(url);
        // Reads the button text from the address as first loaded; later navigations do not update
        // rightButtonText.
        resolveRightButtonText(url);
        LogUtils.log(TAG15, "时间——> " + System.currentTimeMillis() + "   花费时间——>"
                + (System.currentTimeMillis() - afterTime));

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        
        // startPush comes from the base class and is also what the image-share bridge methods call
        // when storage permission is missing.
        startPush();
    }

    /**
     * At most one of these is filled per chooser request: the single-Uri callback from the legacy
     * openFileChooser overloads or the array callback from onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Matched in onActivityResult and handleFileChooserResult to recognise the picker's result.
     */
    private final static int REQUEST_CODE_FILE_CHOOSER = 1000;

    /**
     * Always offers images only, whatever accept type or FileChooserParams the page passed.
     */
    private void openFileChooser2() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_FILE_CHOOSER);
    }


    /**
     * Cleared by the page through showShareIcon; setupRightButton reads it on each call, so once
     * false the icon stays hidden until the page sets it true again and another page finish or
     * title update runs.
     */
    private boolean showShareIcon = true;

    /**
     * @param url
     * @param title
     * @desc 资讯分享刷新分享内容
     */
    private void setupRightButton(final String url, final String title) {
        // onPageFinished and updateTitle both call this, so the click handler always holds the url
        // and title from the most recent call.
        ImageView ibRight = (ImageView) findViewById(R.id.rightIv);

        if (StringUtils.isBlank(url) || !showShareIcon) {
            if (ibRight != null) {
                ibRight.setVisibility(View.GONE);
            }
            return;
        }

        if (ibRight != null) {
            ibRight.setVisibility(View.VISIBLE);
            ibRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Each click builds a new entity, discarding anything a bridge share left, and
                    // sets the link type before opening the board.
                    shareEntity = new ShareEntity(title, "",
                            url, "", "");
                    if (StringUtils.isNotBlank(title)) {
                        shareEntity.setTitle(title);
                    }
                    shareType = SHARE_TYPE_LINK;
                    showUmengShare();

                }
            });
        }
    }

    /**
     * @param url
     * @desc 解析右侧按钮文本
     */
    private void resolveRightButtonText(String url) {
        LogUtils.log(TAG15, "resolveRightButtonTextFromUrl");
        if (StringUtils.isBlank(url)) {
            return;
        }
        String[] params = null;
        params = url.split("bannerRightButtonText=");
        // A key given twice yields three parts and is ignored; a key with nothing after it yields
        // one part, because split drops trailing empty strings.
        if (params != null && params.length == 2 && StringUtils.isNotBlank(params[1])) {
            rightButtonText = params[1];
            if (params[1].contains("&")) {//&符号是拼接字段，不是文本内容
                String[] anotherParams = params[1].split("&");
                // If the text starts with &, the first piece is blank and the undivided remainder
                // is kept instead.
                if (anotherParams != null && StringUtils.isNotBlank(anotherParams[0])) {
                    rightButtonText = anotherParams[0];
                }
            }

            try {
                LogUtils.log(TAG15, "decode ");
                // "utf-8" is always supported on Android, so the catch only keeps the compiler
                // satisfied and the undecoded text would remain.
                rightButtonText = URLDecoder.decode(rightButtonText, "utf-8");
                LogUtils.log(TAG15, "rightButtonText ——> " + rightButtonText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * 设置返回点击事件
     */
    private void setupBackButton() {
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through in-page history first; the page is left only when there is
                // nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    LogUtils.log(TAG15, "setNaviBackClickEvent 是否是离线——>" + isOffline);
                    // A page opened by a push message has no screen below it, so the main tab
                    // screen is started before finishing.
                    if (isOffline) {
                        startActivity(new Intent(getActivity(), TabMainActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // need_reload is read from the original launching intent, since onNewIntent does not
        // replace it.
        if (webView != null && getIntent() != null && getIntent().getBooleanExtra("need_reload", false)) {
            webView.reload();
        }
    }

    /* 监听回退按钮 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                // Consuming the key while history exists keeps the activity open; otherwise
                // Activity handles it, which ends in onBackPressed.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // Nothing pending means no page is waiting, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null on cancel or when no data came back; it is used only by the single-Uri path.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes precedence and builds its own result from the full intent,
            // including multi-selection.
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared after delivery so the next chooser request starts clean and the callback
                // is never answered twice.
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Guards direct calls with a different code or when no array callback is pending.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                // Example: two images picked at once give a ClipData with two items and an array
                // of two URIs.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When a single data string is present it replaces any ClipData array with a
            // one-element array.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // Null on cancel tells the WebView that no file was chosen, which lets the page's input
        // accept a new selection.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the intent's data address is used; intents without data, and any extras they carry,
        // are ignored.
        if (intent == null || webView == null || intent.getData() == null) {
            return;
        }
        url = intent.getData().toString();
        webView.loadUrl(url);

    }


    @Override
    protected void onDestroy() {
        if (webViewContainer != null) {
            // The container is emptied first so the WebView is detached from the window before
            // destroy() runs on it.
            webViewContainer.removeAllViews();
            webViewContainer = null;
            LogUtils.log(TAG15, "执行了webview父布局的销毁处理");
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
            LogUtils.log(TAG15, "执行了webview的销毁处理");
        }
        if (shareDialog != null){
            shareDialog.release();
        }
        if (shareBitmap != null){
            shareBitmap = null;
        }
        if (progressBar!=null){
            progressBar.clearAnimation();
            progressBar = null;
        }
        super.onDestroy();
        // Released after super.onDestroy so the share SDK drops its reference to this activity
        // once it is gone.
        UMShareAPI.get(this).release();
    }

    public class JsBridge {
        private String[] urls;
        private Context context;


        public JsBridge(Context context, String[] urls) {
            this.urls = urls;
            this.context = context;
        }

        //打开图片
        @JavascriptInterface
        public void openImage(String imgUrl) {
            if (StringUtils.isBlank(imgUrl)) {
                return;
            }

            // Opens PhotoBrowserActivity with a one-element list holding only the requested image,
            // which is also marked as current.
            Intent intent = new Intent();
            intent.putExtra("imageUrls", new String[]{imgUrl});
            intent.putExtra("curImageUrl", imgUrl);
            intent.setClass(context, PhotoBrowserActivity.class);
            context.startActivity(intent);

            if (urls != null) {
                for (int i = 0; i < urls.length; i++) {
                    Log.e("图片地址" + i, urls[i].toString());
                }
            }
        }

        //关闭当前WebView页面
        @JavascriptInterface
        public void closeWebView() {
            finish();

        }

        //获取token
        @JavascriptInterface
        public String getToken() {
            String token = "";
            // The token is returned only while the url field passes the whitelist; any other page
            // gets an empty string.
            if (UrlWhitelistChecker.isUrlPermitted(url)) {
                token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
            }

            LogUtils.log(TAG15, "getToken——>" + token);
            return token;
        }

        //获取接口地址
        @JavascriptInterface
        public String getApiAddress() {
            // Returns the stored API address, or an empty string if none was saved.
            return SpUtil.getString2(getApplicationContext(), "sp_current_api_address", "");
        }

        //获取版本号
        @JavascriptInterface
        public String getVersion() {
            return AppUtils.getVersionName(getApplicationContext());
        }

        //跳转至下载页面
        @JavascriptInterface
        public void downLoadApp() {

            // downloadUrl comes from the download_url extra; without it the page can only show the
            // failure toast.
            if (StringUtils.isNotBlank(downloadUrl)) {
                //跳转到浏览器，唤起h5页面下载
                AppUtils.openUrl(getActivity(), downloadUrl);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        //打开第三方应用
        @JavascriptInterface
        public void openApp() {
            if (StringUtils.isNotBlank(thirdPackageName)) {
                String[] packageName = thirdPackageName.split(",");
                // Example: "com.example.app,com.example.app.MainActivity" splits into two
                // non-blank parts and launches that component; one part, three parts or a blank
                // part shows the failure toast.
                if (packageName.length == 2 && StringUtils.isNotBlank(packageName[0]) && StringUtils.isNotBlank(packageName[1])) {
                    openAppByComponent(packageName[0], packageName[1]);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
            }
        }

        /**
         * 设置右上角文本和对应的跳转页面
         *
         * @param urlStr
         */
        @JavascriptInterface
        public void getWebViewConfigUrlString(final String urlStr) {
            LogUtils.log(TAG15, "getWebViewConfigUrlString");
            LogUtils.log(TAG15, "getWebViewConfigUrlString——>  " + urlStr + "  " + rightButtonText);
            // The button appears only when both the page's target address and the text parsed from
            // the first address are non-blank; otherwise it is hidden.
            if (StringUtils.isBlank(urlStr) || StringUtils.isBlank(rightButtonText)) {
                showCancelText(false, "", null);
            } else {
                showCancelText(true, rightButtonText, new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        //跳转至配置的url
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("url", urlStr);
                        // Passes the title from the launching intent, not the current page title.
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                });
            }


        }


        /**
         * @param text
         * @desc 分享内容
         */
        @JavascriptInterface
        public void shareGameText(String text) {

            LogUtils.log(TAG15, "shareText——>" + text);
            if (StringUtils.isBlank(text))
                return;

            // Text shares carry no link, and the text branch of the board listener runs before any
            // jumpUrl check.
            isShareFromContent = true;
            shareType = SHARE_TYPE_TEXT;
            // The text travels as the entity's title; the board listener's text branch reads
            // getTitle().
            shareEntity = new ShareEntity();
            shareEntity.setTitle(text);
            shareEntity.setContent("");
            shareEntity.setIconUrl("");
            shareEntity.setJumpUrl("");
            showUmengShare();

        }

        /**
         * @param base64
         * @desc 分享图片base64
         */
        @JavascriptInterface
        public void shareGameImage(String base64) {

            LogUtils.log(TAG15, "base64String:" + base64);
            if (StringUtils.isBlank(base64)) {
                ToastUtils.showToast(getActivity(), getString(R.string.share_fail_for_content_is_null));
                return;
            }
            // Kept until a platform is chosen; decoding happens in the board listener's image
            // branch.
            shareBase64 = base64;
            isShareFromContent = true;
            shareType = SHARE_TYPE_IMAGE;

            // The board opens only if the inherited storagePermissionGranted is already true;
            // otherwise startPush is called and this call shows nothing.
            if (storagePermissionGranted) {
                LogUtils.log(TAG15, "已获取存储权限");
                showUmengShare();
            } else {
                LogUtils.log(TAG15, "未获取存储权限，需要申请");
                startPush();
            }
        }

        @JavascriptInterface
        public void shareCapture(String jsonStr) {
            LogUtils.log(TAG15, "shareCapture");
            if (StringUtils.isBlank(jsonStr)) {
                return;
            }
            LogUtils.log(TAG15, "shareCapture " + jsonStr);
            try {
                // A parse exception is caught and logged, and the check below decides whether the
                // share continues.
                shareEntity = new Gson().fromJson(jsonStr, ShareEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            // startsWith("http") accepts both http and https addresses.
            if (shareEntity == null || StringUtils.isBlank(shareEntity.getWebUrl()) || !shareEntity.getWebUrl().startsWith("http")) {
                LogUtils.log(TAG15, "shareCapture 解析对象失败");
                return;
            }
            // With isShareFromContent false, the board listener later requires a non-blank jumpUrl
            // before sharing.
            isShareFromContent = false;
            shareType = SHARE_TYPE_IMAGE;

            //已获取存储权限可以直接截图分享，否则需要申请
            if (storagePermissionGranted) {
                LogUtils.log(TAG15, "已获取存储权限");
                // captureAndShare builds a popup and shows a dialog, so it has to run on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captureAndShare(shareEntity.getWebUrl());
                    }
                });
            } else {
                LogUtils.log(TAG15, "未获取存储权限，需要申请");
                startPush();
            }


        }


        //分享链接
        @JavascriptInterface
        public void shareLink(String jsonStr) {
            LogUtils.log(TAG15, "shareLink");
            if (StringUtils.isBlank(jsonStr)) {
                return;
            }

            LogUtils.log(TAG15, "shareLink " + jsonStr);
            try {
                // Any parsed entity is accepted; whether jumpUrl is present is checked only when a
                // platform is picked.
                shareEntity = new Gson().fromJson(jsonStr, ShareEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            if (shareEntity == null) {
                LogUtils.log(TAG15, "shareLink 解析对象失败");
                return;
            }
            isShareFromContent = false;
            shareType = SHARE_TYPE_LINK;
            showUmengShare();

        }


        //打开网页
        @JavascriptInterface
        public void openWebView(String jsonStr) {
            LogUtils.log(TAG15, "openWebView");
            if (StringUtils.isBlank(jsonStr)) {
                return;
            }
            LogUtils.log(TAG15, "openWebView " + jsonStr);
            PageEntity entity = null;
            try {
                entity = new Gson().fromJson(jsonStr, PageEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            if (entity == null) {
                LogUtils.log(TAG15, "openWebView 解析对象失败");
                return;
            }

            // An entity without a url is dropped silently.
            if (StringUtils.isNotBlank(entity.getUrl())) {

                String title = getString(R.string.webview_default_title);
                if (StringUtils.isNotBlank(entity.getTitle())) {
                    // The page's title is used only while the title view exists; otherwise the
                    // default title is passed on.
                    if (titleView != null) {
                        title = entity.getTitle();
                    }
                }

                // FLAG_ACTIVITY_NEW_TASK starts the new browser page in a new task when needed.
                startActivity(new Intent(getActivity(), BrowserActivity.class)
                        .putExtra("url", entity.getUrl())
                        .putExtra("title", title)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }


        //跳转到app列表
        @JavascriptInterface
        public void jumpToAppList() {
            // Opens the main tab screen with page_turn_num set to 2.
            startActivity(new Intent(getActivity(), TabMainActivity.class).putExtra("page_turn_num", 2));
        }

        //h5接口主动发起实名认证功能
        @JavascriptInterface
        public void identityAuth() {
            showAuthDialog();
        }

        //进入SAC
        @JavascriptInterface
        public void enterSac() {
            LogUtils.log(TAG15, "enterSac");
        }

        /**
         * @param showShareIcon
         * @desc 控制点击分享icon是否需要显示
         */
        @JavascriptInterface
        public void showShareIcon(boolean showShareIcon) {

            // Written on the bridge thread and read on the main thread by setupRightButton and the
            // Runnable below.
            OuterBrowserActivity.this.showShareIcon = showShareIcon;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView ibRight = (ImageView) findViewById(R.id.rightIv);
                    // Only hides the icon right away; showing it again waits for the next
                    // setupRightButton call.
                    if (ibRight != null && !OuterBrowserActivity.this.showShareIcon)
                        ibRight.setVisibility(View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void updateTitle(final String title){
            if (StringUtils.isNotBlank(title)){
                if (titleView != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updates the title and then rebuilds the share button so its click
                            // shares the new title.
                            titleView.setText(title);
                            if (shareEntity != null){
                                setupRightButton(url,title);
                            }
                        }
                    });
                }
            }
        }


    }

    /**
     * 打开应用的类包名
     *
     * @param pkgName
     * @param clsName
     */
    private void openAppByComponent(String pkgName, String clsName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName c = new ComponentName(pkgName, clsName);
            intent.setComponent(c);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
            startActivity(intent);
        } catch (Exception exception) {
            // Reached when the component cannot be started, for example when the app is not
            // installed, which startActivity reports as ActivityNotFoundException.
            exception.printStackTrace();
            LogUtils.log("HomeFragment", "手机上未安装该应用");
            ToastUtils.showToast(getActivity(), getString(R.string.not_install_app));
        }
    }

    /**
     * 展示友盟分享
     */
    private void showUmengShare() {
        // Bridge methods call this from a background thread, so it re-posts itself to the main
        // thread and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUmengShare();
                }
            });
            return;
        }
        LogUtils.log(TAG15, "showUmengShare");
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");
        config.setIndicatorVisibility(false);//设置显示指示器
        config.setCancelButtonText(getString(R.string.cancle_share));
        // These PlatformName fields are static, so the labels change for every share board in the
        // process, not just this one.
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);

        new ShareAction(getActivity()).withText(getString(R.string.share))           //分享的标题
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardListener)
                .addButton(getString(R.string.copy_link), "copy_link", "icon_copy", "icon_copy")
                .setCallback(umShareListener)
                .open(config);//弹出窗口
    }


    /**
     * 截屏并执行分享动作
     *
     * @param url
     */
    private void captureAndShare(String url) {


        // Repeats shareCapture's check because shareEntity may have been replaced between that
        // call and this Runnable.
        if (shareEntity == null || StringUtils.isBlank(shareEntity.getWebUrl()) || !shareEntity.getWebUrl().startsWith("http")) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }

        // The loading dialog stays up until the popup reports its bitmap.
        showLoadingDialog();
        shareDialog = new WebViewSharePopup(getActivity(), getWindow().getDecorView(), url, new WebViewSharePopup.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        shareBitmap = bitmap;
                        if (webView != null) {
                            // After a 300 ms delay the board opens; if the WebView has already
                            // been destroyed, no board is shown.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showShareBoard();
                                }
                            }, 300);
                        }

                    }
                });
            }
        });

    }

    /**
     * 展示分享面板
     */
    private void showShareBoard() {
        // The same board as showUmengShare without the copy-link button; closing it also closes
        // the capture popup.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.log(TAG15, "SharePopupWindow dismissed");
                dismissShareBoard();
            }
        });
        config.setTitleText("");
        config.setIndicatorVisibility(false);//设置显示指示器
        config.setCancelButtonText(getString(R.string.cancle_share));
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);

        new ShareAction(getActivity()).withText(getString(R.string.share))           //分享的标题
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardListener)
                .setCallback(umShareListener)
                .open(config);//弹出窗口
    }


    /**
     * 关闭分享面板
     */
    private void dismissShareBoard() {
        // No popup exists when no capture was made, so dismissing is skipped.
        if (shareDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.dismiss();
                }
            });
        }
    }

    /**
     * 分享图片
     *
     * @param bitmap
     * @param platform
     */
    private void shareBitmap(Bitmap bitmap, SHARE_MEDIA platform) {
        // The board listener shows the loading dialog before calling here, so it is hidden first,
        // even when the bitmap is null.
        hideLoadingDialog();
        if (bitmap == null) {
            return;
        }

        // The full image and its thumbnail come from the same bitmap; QUALITY compression is
        // applied to the full image.
        UMImage image = new UMImage(getActivity(), bitmap);//bitmap文件
        UMImage thumb = new UMImage(getActivity(), bitmap);
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.setThumb(thumb);

        String title = getString(R.string.share);
        if (StringUtils.isNotBlank(shareEntity.getTitle())) {
            title = shareEntity.getTitle();
        }
        new ShareAction(getActivity())
                .setPlatform(platform)
                .withText(title)
                .withMedia(image)
                .setCallback(umShareListener)
                .share();

    }

    /**
     * 分享监听回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.log(TAG15, "shareListener onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.log(TAG15, "shareListener onResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            LogUtils.log(TAG15, "shareListener onError");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            LogUtils.log(TAG15, "shareListener onCancel");
            LogUtils.log(TAG15, "分享取消了");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_cancle));
        }
    };

    /**
     * 分享面板监听的回调
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            LogUtils.log(TAG15, "shareBoardlistener onclick");

            //非友盟自带的类型
            if (share_media == null) {
                LogUtils.log(TAG15, "shareBoardlistener 自定义类型");
                if (snsPlatform.mKeyword.equals("copy_link")) {//复制链接操作
                    if (shareEntity != null && StringUtils.isNotBlank(shareEntity.getJumpUrl())) {
                        AppUtils.copyToClipboard(getApplicationContext(), shareEntity.getJumpUrl());
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.copy_success));
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                    }
                }
                return;
            }
            // This platform check only controls logging; sharing proceeds either way.
            if (ShareUtils.isPlatformEnabled(share_media.getName(), getActivity())) {
                LogUtils.log(TAG15, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform) + "    " + share_media);
            }

            // Text shares are sent as plain text and return before the link and image checks.
            if (StringUtils.isNotBlank(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT ){
                LogUtils.log(TAG15,"分享类型是——>文本   " + shareEntity.getTitle());
                new ShareAction(getActivity())
                        .setPlatform(share_media)
                        .withText(shareEntity.getTitle())
                        .setCallback(umShareListener)
                        .share();
                return;
            }else
            /*分享截图或者链接，此时需要判断必须都是非空才能分享*/
            if ((shareEntity == null || StringUtils.isBlank(shareEntity.getJumpUrl())) && !isShareFromContent){
                LogUtils.log(TAG15,"分享内容或者链接为空，进行了返回，分享终止");
                ToastUtils.showToast(getActivity(),getString(R.string.try_later));
                return;
            }



            if (shareType == SHARE_TYPE_IMAGE) {
                showLoadingDialog();
                // Screenshot shares use the bitmap from the capture popup; content shares decode
                // shareBase64 instead.
                if (!isShareFromContent) {
                    shareBitmap(shareBitmap, share_media);
                } else {

                    if (StringUtils.isBlank(shareBase64)) {
                        return;
                    }
                    Bitmap base64Bitmap = null;
                    byte[] bytes = null;
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // the catch turns into a toast; bytes that are not an image make
                        // decodeByteArray return null, and shareBitmap then returns silently.
                        bytes = Base64.decode(shareBase64, Base64.DEFAULT);
                        base64Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getActivity(), getString(R.string.share_fail_for_analyze_fail));
                        return;
                    }
                    shareBitmap(base64Bitmap, share_media);

                }
            } else if (shareType == SHARE_TYPE_LINK) {
                String title = getString(R.string.share);
                if (StringUtils.isNotBlank(shareEntity.getTitle())) {
                    title = shareEntity.getTitle();
                }
                // The shared card links to jumpUrl, uses the page-supplied icon or the bundled
                // share icon, and takes its description from the entity content.
                UMWeb web = new UMWeb(shareEntity.getJumpUrl());
                UMImage thumb;
                if (StringUtils.isNotBlank(shareEntity.getIconUrl())) {
                    thumb = new UMImage(getActivity(), shareEntity.getIconUrl());
                } else {
                    thumb = new UMImage(getActivity(), R.mipmap.icon_for_share);
                }

                web.setTitle(shareEntity.getTitle());
                web.setThumb(thumb);
                web.setDescription(shareEntity.getContent());

                new ShareAction(getActivity())
                        .setPlatform(share_media)
                        .withText(title)
                        .setCallback(umShareListener)
                        .withMedia(web)
                        .share();
            }


        }

    };

    @Override
    public void onBackPressed() {
        // super finishes the activity; for push-opened pages the main tab screen is then started.
        super.onBackPressed();
        LogUtils.log(TAG15, "回退，是否是离线——>" + isOffline);
        if (isOffline) {
            startActivity(new Intent(getActivity(), TabMainActivity.class));
        }

    }

    @Override
    public void onMessage(Intent data) {
        // Reads jumpUrl from the push message data; pushes without it only reach the base class.
        final String jumpUrl = UmengHelper.resolveExtraValue(data, "jumpUrl");
        LogUtils.log(TAG15, "解析出来要加载的push 跳转地址是——>" + jumpUrl);
        if (StringUtils.isNotBlank(jumpUrl)) {
            //离线消息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The offline state and the new address are set on the main thread, and the
                    // current WebView loads the pushed address in place.
                    isOffline = true;
                    offlineUrl = jumpUrl;
                    LogUtils.log(TAG15, "offlineUrl——>" + offlineUrl);
                    if (webView != null) {
                        url = jumpUrl;
                        webView.loadUrl(jumpUrl);
                    }
                }
            });

        }
        // Called after the Runnable is posted, so the base class handles the message before the
        // page switches.
        super.onMessage(data);
    }

}
