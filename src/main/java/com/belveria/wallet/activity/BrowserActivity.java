/*
 * Shows a web page in a WebView built in code and exposes a JsBridge object to page scripts under
 * the name "app". onCreate picks the content from intent extras: inline HTML first, then a URL,
 * then a push jump URL. initViews2 then builds the title bar, page clients and settings, and
 * starts loading. currentUrl is state shared by the page clients, push messages and new intents,
 * and the bridge checks it with UrlWhitelistChecker before it returns the cached token or routes
 * native calls. Share requests from the page fill shareEntity, shareType and customShare, then
 * open the share board, whose click listener reads those fields to build the outgoing share.
 */
package com.belveria.wallet.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belveria.wallet.Base.BaseStoragePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.photobrowser.ImageClickWebViewClient;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.activity.photobrowser.PhotoBrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.PageEntity;
import com.belveria.wallet.dao.ShareEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.FileUtils;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ShareUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.UmengHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.jsbridge.JsPageRouter;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.utils.whitelist.UrlWhitelistChecker;
import com.belveria.wallet.widget.e.WebViewSharePopup;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器
 */

public class BrowserActivity extends BaseStoragePermissionActivity {

    /**
     * Log tag for most log lines here; the third-party-app launcher and the third-app check in
     * initViews2 pass their own tag strings instead.
     */
    private static final String TAG10="BrowserActivity";

    private Intent intent;
    /**
     * The initial value is replaced in onCreate by the "url" or "jumpUrl" extra. After that it is
     * rewritten by onPageStarted, shouldOverrideUrlLoading, onNewIntent and onMessage, and the
     * bridge's permission checks read it.
     */
    private String currentUrl="https://www.baidu.com";
    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Created once in initViews2 and registered under the script name "app", so page scripts reach
     * it as window.app.
     */
    private JsBridge jsBridge;
    private ProgressBar progressBar=null;
    private TextView titleView;
    private ViewGroup container;
    /**
     * Expected as "packageName,activityName"; openApp splits it on the comma and needs exactly two
     * non-blank parts.
     */
    private String thirdPackageName = "";
    /**
     * Comes from the "download_url" extra; downLoadApp opens it in an outside browser or shows a
     * toast when it is blank.
     */
    private String downloadUrl="";
    /**
     * Filled by resolveRightButtonText from the bannerRightButtonText query value of the starting
     * URL. getWebViewConfigUrlString shows the right-hand text button only when this is non-blank.
     */
    private String rightButtonText="";
    private String unusedText = "";
    private View titleBar;
    private String title = "";

    //是否来自push
    private boolean fromPush=false;

    /**
     * When non-empty, this inline HTML is loaded instead of currentUrl, and onPageFinished
     * replaces the page title with the intent's "title" extra.
     */
    private String html;
    /**
     * Both flags default to true when the extras are missing; a false value hides the matching
     * title-bar control at the end of onCreate.
     */
    private boolean showCloseButton;
    private boolean showShareButton;
    private WebViewSharePopup sharePopup;
    /**
     * The one share payload read by the share board listener. It is replaced whenever the page
     * sends share JSON, and Gson yields null for JSON null, which is why most readers null-check
     * it first.
     */
    private ShareEntity shareEntity=new ShareEntity();
    /**
     * 0代表网页，1代表图，2代表文本
     */
    private int shareType=0;
    /**
     * Values for shareType: SHARE_TYPE_TEXT shares only the title text, SHARE_TYPE_IMAGE shares a
     * bitmap, and SHARE_TYPE_WEB shares a link card built from shareEntity.
     */
    private static final int SHARE_TYPE_WEB=0;
    private static final int SHARE_TYPE_IMAGE=1;
    private static final int SHARE_TYPE_TEXT=2;

    //是否为游戏分享
    private boolean customShare=false;
    //游戏分享图片的base64
    private String shareImageBase64="";
    /**
     * Rendered bitmap delivered by the capture popup in showCaptureShare; the image branch of the
     * share board uses it when customShare is false.
     */
    private Bitmap shareBitmap;

    /**
     * Request code that ties the image picker result in onActivityResult back to the pending
     * upload callback.
     */
    private int FILE_CHOOSER_REQUEST_CODE = 1000;
    // 上传文件回调
    private ValueCallback<Uri> uploadCallback;
    /**
     * Multi-file callback from onShowFileChooser. When both callbacks are set, onActivityResult
     * answers this one first.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;


    private String unusedValue;

    /**
     * Live copy of the "show_share_btn" flag that page scripts can switch off through
     * showShareIcon; setupRightShareButton reads this field, not showShareButton.
     */
    private boolean shareButtonVisible=true;

    /**
     * Stores the launching intent in a field before initViews2 runs, because initViews2 reads the
     * title, package, download and invite extras from that field.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_webview);
        intent = getIntent();
        // If both "html" and "url" are missing or blank, the "jumpUrl" extra set by push
        // notifications is used instead.
        currentUrl = intent.getStringExtra("url");
        html = intent.getStringExtra("html");
        showCloseButton=intent.getBooleanExtra("show_close_btn",true);
        //显示分享按钮
        showShareButton=shareButtonVisible=intent.getBooleanExtra("show_share_btn",true);

        if(TextUtils.isEmpty(html) && StringUtils.isBlank(currentUrl)){
            LogUtils.log(TAG10,"设置push推送的跳转");
            currentUrl=intent.getStringExtra("jumpUrl");
        }


        // The WebView is added to this container inside initViews2, so it must be looked up first.
        container = (ViewGroup) this.findViewById(R.id.webView1);
        initViews2();

        // Runs after initViews2 so it overrides the title-bar setup done there; showCancelText and
        // setBackVisible come from the base activity.
        if(!showShareButton){
            showCancelText(false,"",null);
        }
        if(!showCloseButton){
            setBackVisible(false,null);
        }


    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.bg_eusc_bcak));
    }

    /**
     * Called only after the WebView has been added. onProgressChanged still null-checks the bar
     * because onDestroy clears this field.
     */
    private void initProgressBar(){
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);// 进度条
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().getDrawable(
                R.drawable.color_progressbar));
    }

    /**
     * Builds the whole page: title bar from intent extras, the WebView with its two clients and
     * the bridge, WebView settings, and then the first load of html or currentUrl. It also
     * resolves the right-button text and syncs cookies.
     */
    private void initViews2(){
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.webview_default_title));
        initBackButton();
        titleBar=findViewById(R.id.titleBarView);
        //统一顶部的标题背景为普通的
        titleBar.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_eusc_bcak));
        setLineVisible(false);
        // Back handling in the title bar: with the "finish_current_page" extra set the activity
        // just finishes, otherwise the main tab screen is started on top.
        setBackVisible(true, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                //如果用户设置为关闭当前页面，则由关闭操作
                if(getIntent()!=null && getIntent().getBooleanExtra("finish_current_page",false)){
                    finish();
                }else {
                    startActivity(new Intent(getActivity(),TabMainActivity.class));
                }
            }
        });
        if(intent!=null){
            // Pages opened on behalf of another app ("third_app" extra) get no title bar at all.
            if(intent.getBooleanExtra("third_app",false)){
                LogUtils.log("BrowserActivity","判定是第三方应用来源");
                titleBar.setVisibility(View.GONE);
            }
            title=intent.getStringExtra("title");

            if(StringUtils.isNotBlank(title)){
                titleView.setText(title);
            }
            thirdPackageName=intent.getStringExtra("third_package_name");

            downloadUrl=intent.getStringExtra("download_url");

            // Invite pages log an analytics event and get a right-hand "profit record" text button
            // that opens InviteProfitRecordActivity.
            if(intent.getBooleanExtra("invite_friend_tag",false)){
                MobclickAgent.onEvent(context,"invite_enterH5View");
                setRightTextById(R.id.tv_cancel, getString(R.string.profit_record), R.color.FONT_BLUE, 0, new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        startActivity(new Intent(getActivity(),InviteProfitRecordActivity.class));
                    }
                });
            }
        }

        // The WebView is created in code with the activity as context and added to the container
        // below.
        webView = new WebView(this, null);
        jsBridge = new JsBridge(BrowserActivity.this, null);

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. This hook only records
                // where navigation is going: it updates the share jump URL and, for URLs the
                // checker rejects, updates currentUrl at once so the token bridge stops returning
                // the token before the page starts.
                if(StringUtils.isNotBlank(url)){
                    //白名单外的url此时就记下(收回token)，白名单内的url等页面开始加载(onPageStarted)时再记
                    if(!UrlWhitelistChecker.isUrlPermitted(url)){
                        currentUrl=url;
                    }
                    if(shareEntity!=null){
                        shareEntity.setJumpUrl(url);
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                // Every page start, permitted or not, becomes the current URL that the bridge
                // checks.
                currentUrl=s;
                view.getSettings().setJavaScriptEnabled(true);//必须在开始的时候接引JS对象
                super.onPageStarted(view, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                webView.getSettings().setJavaScriptEnabled(true);  //页面加载完之后，依然尝试接引JS对象，这就保证了一旦webview回收后重新加载webview，JS桥依然可以正常使用
                super.onPageFinished(webView, url);
                
                // 注入JavaScript脚本以获取图片URL。
                ImageClickWebViewClient.injectImageClickScript(webView);

                LogUtils.log(TAG10,"onPageFinished ——>"+System.currentTimeMillis());
                // The document title wins over the default title; in html mode the intent title
                // then replaces it, even when that extra is null.
                if(webView!=null&&StringUtils.isNotBlank(webView.getTitle())){
                    LogUtils.log(TAG10,"onPageFinished  标题——>"+webView.getTitle());
                    titleView.setText(webView.getTitle());
                }
                // The share icon is re-evaluated on each finished page using the latest currentUrl
                // and page title.
                setupRightShareButton(currentUrl,webView.getTitle());

                if(!TextUtils.isEmpty(html)) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }

            }


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 默认实现会取消加载
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        };
        webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(progressBar==null){
                    return;
                }
                // At 100 the bar is hidden; any lower value re-shows it, so a new navigation
                // brings the bar back after a finished load.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            // Each openFileChooser overload stores the single-Uri callback and opens the image
            // picker; the answer comes back through onActivityResult.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadCallback = uploadMsg;
                openImagePicker();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadCallback = uploadMsg;
                openImagePicker();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadCallback = uploadMsg;
                openImagePicker();
            }

            // Returning true tells the WebView that this activity will answer filePathCallback,
            // which onActivityResult does through handleFileChooserResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadCallbackArray = filePathCallback;
                openImagePicker();
                return true;
            }

        };
        // The WebView fills the container, and the progress bar is set up only after it is
        // attached.
        container.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initProgressBar();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Only methods marked @JavascriptInterface on JsBridge are callable from the page.
        webView.addJavascriptInterface(jsBridge, "app");
        WebSettings settings = webView.getSettings();
        // The settings enable JavaScript, zoom, wide viewport, DOM and database storage, app
        // cache, geolocation and script-opened windows before the first load.
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);          //支持缩放
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true); // 开启 database storage API 功能
        settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        settings.setJavaScriptEnabled(true);// 设置是否允许webview使用JavaScript

        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS弹窗
        settings.setGeolocationEnabled(true);
        // Long.MAX_VALUE removes the app-cache size limit.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        // App cache, database and geolocation data go into private app directories from getDir,
        // created on first use.
        String appCacheDir = getDir("appcache",
                Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);
        String databaseDir = getDir("databases", Context.MODE_PRIVATE)
                .getPath();
        settings.setDatabasePath(databaseDir);
        String geoDir = getDir("geolocation", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geoDir);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP
        // sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings localWebSettings = webView.getSettings();
            localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        long startTime=System.currentTimeMillis();
        LogUtils.log(TAG10,"开始加载，url——>"+currentUrl);

        // Inline HTML is loaded with a null base URL, so relative links in it have no base to
        // resolve against.
        if(!TextUtils.isEmpty(html)){
            webView.loadDataWithBaseURL(null, html, "text/html","utf-8",null);
        }
       else{
            webView.loadUrl(currentUrl);

        }

        // Parsed from the starting URL only; later navigations don't update rightButtonText.
        resolveRightButtonText(currentUrl);


        LogUtils.log(TAG10,"时间——> "+System.currentTimeMillis()+"   花费时间——>"+(System.currentTimeMillis()-startTime));
        // The cookie sync manager is created and synced after the first load has been started.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // startPush comes from the base activity; the share methods also call it when storage
        // permission is missing.
        startPush();


    }

    /**
     * Shows the right-hand share icon only when the URL is non-blank and scripts haven't switched
     * sharing off. Its click handler captures the url and title passed in, so each call replaces
     * the handler with fresher values.
     */
    private void setupRightShareButton(String currentUrl,String title){
        ImageView rightButtonIcon=(ImageView) findViewById(R.id.rightIv);

        if(StringUtils.isBlank(currentUrl) ||!shareButtonVisible){
            if (rightButtonIcon != null) {
                rightButtonIcon.setVisibility(View.GONE);
            }
        }else {
            if(rightButtonIcon!=null){
                rightButtonIcon.setVisibility(View.VISIBLE);
                rightButtonIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no share data from the page, a link share is built from the
                        // captured title and URL. Page data that lacks a title borrows the
                        // captured title.
                        if(shareEntity==null || StringUtils.isBlank(shareEntity.getJumpUrl())){
                            shareEntity=new ShareEntity(title,"",currentUrl,"","");
                        }
                        if(StringUtils.isBlank(shareEntity.getTitle())){
                            if(StringUtils.isNotBlank(title)){
                                shareEntity.setTitle(title);
                            }
                        }
                        // 0 is SHARE_TYPE_WEB, so tapping the icon always opens a link share.
                        shareType=0;
                        showUmengShareBoard();
                    }
                });
            }
        }



    }

    /**
     * Opens the system content picker filtered to images; the result arrives in onActivityResult
     * under FILE_CHOOSER_REQUEST_CODE.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, "Image Chooser"),
                FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * 试图从网页去解析rightButtonText字段
     *
     * @param currentUrl
     */
    private void resolveRightButtonText(String currentUrl) {
        // Example: for "page?bannerRightButtonText=Get%20it&a=1" the split gives two parts, the
        // second "Get%20it&a=1" is cut at "&" to "Get%20it", and decoding gives "Get it". A marker
        // that appears twice, or one with nothing after it, leaves the field unchanged, because
        // split drops trailing empty strings.
        LogUtils.log(TAG10,"resolveRightButtonTextFromUrl");
        if(StringUtils.isBlank(currentUrl)){
            return;
        }
        String[] jumpUrlArray =currentUrl.split("bannerRightButtonText=");
        if(jumpUrlArray != null && jumpUrlArray.length==2){
            if(StringUtils.isNotBlank(jumpUrlArray[1])){
                rightButtonText =jumpUrlArray[1];
                if(jumpUrlArray[1].contains("&")){
                    String[] ss =jumpUrlArray[1].split("&");
                    if(ss!=null){
                        if(StringUtils.isNotBlank(ss[0])){
                            rightButtonText =ss[0];
                        }
                    }
                }

                try {
                    LogUtils.log(TAG10,"decode ");
                    // A decode failure is only printed, and rightButtonText keeps the raw,
                    // still-encoded value.
                    rightButtonText =URLDecoder.decode(rightButtonText, "utf-8");
                    LogUtils.log(TAG10,"rightButtonText ——> "+rightButtonText);
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sets the title-bar back arrow to the same logic as onBackClick.
     */
    private void initBackButton() {
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Steps back through the WebView history first. Only when no history is left does it finish,
     * and after a push it opens the main tab screen first so the user doesn't drop out of the app.
     */
    private void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (fromPush) {
                startActivity(new Intent(getActivity(), TabMainActivity.class));
            }
            finish();
        }
    }

    /**
     * 转义后放入JavaScript单引号字符串
     */
    private static String escapeForJs(String value) {
        // A null value gives the bare word null, which becomes the text 'null' inside the caller's
        // single quotes.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the escapes added for quotes and line breaks aren't
        // doubled again. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so the ones that
     * touch views, the share board or the WebView hop to runOnUiThread.
     */
    public class JsBridge {

        private Context context;
        private String[] imageUrls;

        public JsBridge(Context context, String[] imgUrls) {
            this.context = context;
            this.imageUrls = imgUrls;
        }

        @JavascriptInterface
        public void skipPay(String id) {
            // The pay flow shows a dialog and later calls into the WebView, so it has to start on
            // the UI thread.
            runOnUiThread(() ->requestPayOrder(id));
        }

        private void requestPayOrder(String id) {
            // Example: "12_3" yields id=12 and type=3. "12" has no underscore, so neither key is
            // added and only the timestamp (and lang) are sent.
            String[] ids = id.split("_");
            Map<String, Object> parmas = new HashMap<>();
            if (ids.length > 1) {
                parmas.put("id", ids[0]);
                parmas.put("type", ids[1]);
            }
            // A fresh millisecond timestamp makes every pay URL unique.
            parmas.put("idsss", "" + System.currentTimeMillis());
            if(SupportedLocales.isEnglish(getApplicationContext())) {
                parmas.put("lang", "en");
            }
            String url = HttpUtil.buildUrl(TabMainActivity.payH5Url, parmas);
            // The dialog shows the built pay URL. Its onError callback passes a result code as
            // userTag and a message, which are sent back to the page's payCallBack function.
            DialogUtil.showSimpleDialog(BrowserActivity.this.context, "", url, new ValidationCallback() {
                @Override
                public void onError(Object userTag, String msg) {
                    super.onError(userTag, msg);
                    String code = (String) userTag;
                    runOnUiThread(() -> {
                                LogUtils.print(code + "--------77------------------>" + msg);
                                // Both values are escaped because they are spliced into a
                                // javascript: URL inside single quotes.
                                webView.loadUrl("javascript:payCallBack('" + escapeForJs(msg) + "','" + escapeForJs(code) + "')");
                                LogUtils.print(code + "--------8------------------>" + msg);
                            }
                    );
                }
            });
        }

        @JavascriptInterface
        public void hideTitleView(String show) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact string "true" hides the title bar; any other value, including
                    // null, shows it.
                    if ("true".equals(show)) {
                        titleBar.setVisibility(View.GONE);
                    } else {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Opens the photo browser with a one-element list made of the tapped image, which is also
         * the current image.
         */
        @JavascriptInterface
        public void openImage(String imageUrl) {
            if (StringUtils.isBlank(imageUrl)) {
                return;
            }
            Intent intent = new Intent();
            //讲当前图片路径传过去，实现动画跳转的地址。
            intent.putExtra("imageUrls", new String[]{imageUrl});
            intent.putExtra("curImageUrl", imageUrl);
            intent.setClass(context, PhotoBrowserActivity.class);
            context.startActivity(intent);

            //输出图片地址
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length; i++) {
                    Log.e("图片地址" + i, imageUrls[i].toString());
                }
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            // Finishes the activity from the bridge thread; no WebView history is consulted.
            finish();
        }

        @JavascriptInterface
        public String getToken() {
            // The cached user token is returned only while the checker permits currentUrl;
            // otherwise, or when the cached token is empty, a fixed placeholder string is returned
            // instead.
            String data = "abc";
            if(UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                data = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                if(TextUtils.isEmpty(data)){
                    data="efg";
                }
            }
            LogUtils.log(TAG10,"getToken");
            return data;
        }

        /**
         * 交给web端保存起来
         *
         * @return
         */
        @JavascriptInterface
        public String getApiAddress() {
            // Strips the stored API address at the first "wallet/app/". Example: "X/wallet/app/Y"
            // returns "X/". Without that marker, or when the part before it is blank, the stored
            // value is returned unchanged.
            String data = SpUtil.getString2(getApplicationContext(), "sp_current_api_address", "");
            LogUtils.log(TAG10,"getApiAddress——>"+data);
            if(StringUtils.isNotBlank(data) && data.contains("wallet/app/")){
               String[] ss= data.split("wallet/app/");
               if(ss!=null && StringUtils.isNotBlank(ss[0])){
                   data=ss[0];
               }
            }
            return data;
        }

        @JavascriptInterface
        public String getVersion() {

            return AppUtils.getVersionName(getApplicationContext());
        }

        @JavascriptInterface
        public void downLoadApp() {
            // Opens the download URL from the intent through AppUtils, or toasts a retry message
            // when none was given.
            if (StringUtils.isNotBlank(downloadUrl)) {
                AppUtils.openUrl(getActivity(), downloadUrl);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // The "http" prefix test also accepts https; any other scheme, blank or null gets the
            // failure toast.
            if (StringUtils.isNotBlank(url) && url.startsWith("http")) {
                AppUtils.openUrl(getActivity(), url);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void openApp() {
            // Example: "com.a,com.a.Main" launches activity com.a.Main in package com.a; one part,
            // three parts or a blank part gives the failure toast.
            if (StringUtils.isNotBlank(thirdPackageName)) {
                String[] packageNameArray = thirdPackageName.split(",");
                if (packageNameArray.length == 2
                        && StringUtils.isNotBlank(packageNameArray[0])
                        && StringUtils.isNotBlank(packageNameArray[1])) {
                    openThirdPartyApp(packageNameArray[0], packageNameArray[1]);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));

                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
            }
        }


        @JavascriptInterface
        public boolean doAppInfoController(String urlStr) {
            // Native calls from the page are refused, returning false, unless the checker permits
            // currentUrl; otherwise JsPageRouter decides and reports whether it handled the call.
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return false;
            }
            return JsPageRouter.handleNativeCall(getActivity(), urlStr);
        }

        /**
         * 修改标题、右上角要显示的内容等，展示的是一个按钮
         *
         * @param config
         */
        @JavascriptInterface
        public void getWebViewConfigUrlString(String config) {
            LogUtils.log(TAG10,"getWebViewConfigUrlString");
            LogUtils.log(TAG10,"getWebViewConfigUrlString——>  "+config+"  "+rightButtonText);
            // The config string is taken as the URL to open when the right text button is tapped.
            // The button appears only if both it and the text parsed from the starting URL are
            // non-blank; otherwise the button is hidden.
            if(StringUtils.isNotBlank(config) && StringUtils.isNotBlank(rightButtonText)){
                showCancelText(true, rightButtonText, new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        Intent intent=new Intent(getActivity(),BrowserActivity.class);
                        intent.putExtra("url",config);
                        intent.putExtra("title", BrowserActivity.this.title);
                        startActivity(intent);
                    }
                });
            }else {
                showCancelText(false,"",null);
            }


        }
        @JavascriptInterface
        public void shareGameText(String text){
            LogUtils.log(TAG10,"shareText——>"+text);
            if(StringUtils.isBlank(text)){
                return;
            }
            // A text share keeps only the title, and customShare skips the share board's jump-URL
            // check, so an empty link doesn't block the share.
            runOnUiThread(() -> {
                customShare=true;
                shareType=SHARE_TYPE_TEXT;
                shareEntity=new ShareEntity();
                shareEntity.setTitle(text);
                shareEntity.setContent("");
                shareEntity.setIconUrl("");
                shareEntity.setJumpUrl("");
                showUmengShareBoard();
            });
        }



        @JavascriptInterface
        public void shareGameImage(String base64String){
            LogUtils.log(TAG10,"base64String:"+base64String);
            if(StringUtils.isBlank(base64String)){
                ToastUtils.showToast(BrowserActivity.this,getString(R.string.share_fail_for_content_is_null));
                return ;
            }

            // The base64 payload is kept for the share board, which decodes it only after a
            // platform is tapped. Without storage permission the board is not opened and startPush
            // runs instead.
            runOnUiThread(() -> {
                shareImageBase64=base64String;
                customShare=true;
                shareType=SHARE_TYPE_IMAGE;

                if (storagePermissionGranted){
                    LogUtils.log(TAG10,"已获取存储权限");
                    showUmengShareBoard();
                }else {
                    LogUtils.log(TAG10,"未获取存储权限，需要申请");
                    startPush();
                }
            });



        }

        @JavascriptInterface
        public void shareCapture(String config) {
            LogUtils.log(TAG10,"shareCapture");
            if(StringUtils.isBlank(config)){
                return;
            }
            LogUtils.log(TAG10,"shareCapture "+config);
            try {
                // A parse failure is only printed and shareEntity keeps its previous value, so the
                // web-URL check that follows can still pass on old data.
                shareEntity=new Gson().fromJson(config,ShareEntity.class);
            }catch (ClassCastException | JsonParseException e){
                e.printStackTrace();
            }
            // The capture needs an http or https web URL; anything else ends the call silently.
            if(shareEntity==null || StringUtils.isBlank(shareEntity.getWebUrl()) ||!shareEntity.getWebUrl().startsWith("http")){
                LogUtils.log(TAG10,"shareCapture 解析对象失败");
                return ;
            }
            customShare=false;
            shareType=SHARE_TYPE_IMAGE;


            // This branch reads a storage permission flag from the base activity; with permission
            // granted, the popup and board are built on the UI thread.
            if (storagePermissionGranted){
                LogUtils.log(TAG10,"已获取存储权限");
                MobclickAgent.onEvent(BrowserActivity.this.context,"invite_shareEventFromH5");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            showCaptureShare(shareEntity.getWebUrl());

                    }
                });

            }else {
                LogUtils.log(TAG10,"未获取存储权限，需要申请");
                startPush();
            }


        }
        @JavascriptInterface
        public void shareLink(String config){
            LogUtils.log(TAG10,"shareLink");
            if(StringUtils.isBlank(config)){
                return;
            }
            LogUtils.log(TAG10,"shareLink "+config);
            // Parsing and opening happen on the UI thread. Any non-null parse result opens a link
            // share, and the board later refuses it if the jump URL is blank.
            runOnUiThread(() -> {
                try {
                    shareEntity=new Gson().fromJson(config,ShareEntity.class);
                }catch (ClassCastException | JsonParseException e){
                    e.printStackTrace();
                }
                if(shareEntity==null ){
                    LogUtils.log(TAG10,"shareLink 解析对象失败");
                    return ;
                }
                customShare=false;
                shareType=SHARE_TYPE_WEB;
                MobclickAgent.onEvent(BrowserActivity.this.context,"invite_shareEventFromH5");
                showUmengShareBoard();
            });
        }
        @JavascriptInterface
        public void openWebView(String config){
            LogUtils.log(TAG10,"openWebView");
            if(StringUtils.isBlank(config)){
                return;
            }
            LogUtils.log(TAG10,"openWebView "+config);
            PageEntity pageEntity=null;
            try {
                // Parse errors are only printed and leave pageEntity null, which ends the call.
                pageEntity=new Gson().fromJson(config,PageEntity.class);
            }catch (ClassCastException | JsonParseException e){
                e.printStackTrace();
            }
            if(pageEntity==null){
                LogUtils.log(TAG10,"openWebView 解析对象失败");
                return ;
            }
            // The page's title is used only when it is non-blank; otherwise the default web view
            // title string is passed along.
            if(StringUtils.isNotBlank(pageEntity.getUrl())){
                String title=getString(R.string.webview_default_title);
                if(StringUtils.isNotBlank(pageEntity.getTitle()) && titleView!=null){
                    title=pageEntity.getTitle();
                }
                // The new browser is started from this activity with FLAG_ACTIVITY_NEW_TASK, so it
                // may open in a new task.
                startActivity(new Intent(BrowserActivity.this,BrowserActivity.class)
                        .putExtra("url",pageEntity.getUrl())
                        .putExtra("title",title)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }


        }

        @JavascriptInterface
        public void jumpToAppList(){
            // Opens the main tab screen with page index 2 through the "page_turn_num" extra.
            startActivity(new Intent(getActivity(), TabMainActivity.class)
                    .putExtra("page_turn_num",2)
            );
        }

        @JavascriptInterface
        public void identityAuth(){
            // Called directly from the bridge thread; showAuthDialog comes from the base activity.
            showAuthDialog();

        }

        @JavascriptInterface
        public void enterSac(){
            // Only logs the call; nothing else happens.
            LogUtils.log(TAG10,"enterSac");

        }
        @JavascriptInterface
        public void showShareIcon(boolean flag){
            // This method can only hide the icon. A true value is stored, but the icon reappears
            // only when setupRightShareButton runs again after a page finishes or a title update.
            shareButtonVisible=flag;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView rightButtonIcon=(ImageView) findViewById(R.id.rightIv);
                    if (rightButtonIcon != null &&!shareButtonVisible) {
                        rightButtonIcon.setVisibility(View.GONE);
                    }
                }
            });

        }

        /**
         * 系统交互，告诉系统去更新标题
         * @param title
         */
        @JavascriptInterface
        public void updateTitle(String title){
            LogUtils.log(TAG10,"updateTitle——>"+title);
            // Ignored for blank titles. The new title is also fed to setupRightShareButton, so a
            // link share built from the icon uses it.
            if(StringUtils.isNotBlank(title) && titleView!=null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                        if(shareEntity!=null){
                            setupRightShareButton(currentUrl,title);
                        }
                    }
                });
            }

        }

        /**
         * app内响应交互跳转的逻辑
         * @param interfaceContent
         */

        @JavascriptInterface
        public void interfaceJump(String interfaceContent){
            // Local page jumps are refused unless the checker permits currentUrl.
            if (!UrlWhitelistChecker.isUrlPermitted(currentUrl)) {
                return;
            }
            JsPageRouter.openLocalPage(getActivity(),interfaceContent);
        }

        @JavascriptInterface
        public void transferShareParams(String config){
            LogUtils.log(TAG10,"transferShareParams——>"+config);
            try {
                // Stores share data for a later tap on the share icon without opening the board; a
                // failed parse only prints and keeps the old payload.
                shareEntity=new Gson().fromJson(config,ShareEntity.class);
            }catch (ClassCastException | JsonParseException e){
                e.printStackTrace();
            }
            if(shareEntity==null ){
                LogUtils.log(TAG10,"transferShareParams 解析对象失败");
                return ;
            }
            customShare=false;

        }

        /**
         * 保存base64 image
         * @param base64Image
         */
        @JavascriptInterface
        public void saveImageForBase64(String base64Image) {
            // Saving runs on the bridge thread; saveBase64Image decodes first and asks for storage
            // permission only if needed.
            LogUtils.log(TAG10,"saveImageForBase64---->"+base64Image);
            // save base64 image to albums.
            saveBase64Image(base64Image);
        }
        /**
         * 保存第三方图片地址的图片
         * @param imgUrl
         */
        @JavascriptInterface
        public void saveImageForUrl(String imgUrl) {
            LogUtils.log(TAG10,"saveImageForUrl---->"+imgUrl);
            if(TextUtils.isEmpty(imgUrl)){
                return ;
            }
            // Only http or https addresses are loaded; anything else is ignored without feedback.
            if(imgUrl.startsWith("http") ){
                runOnUiThread(() -> saveImageFromUrl(imgUrl));
            }
        }

        private void saveImageFromUrl(String imgUrl) {
            // save remote image to albums.
            saveRemoteImage(imgUrl);
        }
    }

    /**
     * The image is fetched only after requestStoragePermission reports success through its
     * onCancel callback.
     */
    private void saveRemoteImage(String url) {
        requestStoragePermission(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();

                // In Glide 3, Integer.MIN_VALUE as width and height asks for the original image
                // size.
                Glide.with((Activity) activity).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap != null)
                            saveBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Writes the bitmap under the fixed name "zfb_pay.png" through FileUtils.
     */
    private void saveBitmap(Bitmap bitmap) {
        if(bitmap == null)
            return;
        // The callback names are used as results here: onCancel shows the success toast and
        // onFinish shows the failure toast, each posted to the UI thread.
        FileUtils.saveBitmap(activity, bitmap,
                "zfb_pay.png", new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),R.string.save_success,Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),R.string.save_fail,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Decodes before asking for permission, so bad data returns early without a prompt. Any
     * exception from decoding or saving is only printed.
     */
    private void saveBase64Image(String base64Image) {

        if (TextUtils.isEmpty(base64Image)) return;
        try{
            Bitmap bitmap = decodeBase64Image(base64Image);
            if(bitmap == null){
                return;
            }
            // With permission already granted the bitmap is saved at once; otherwise it is saved
            // when the permission callback's onCancel fires.
            if(!storagePermissionGranted) {
                requestStoragePermission(new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        saveBitmapToGallery(bitmap);
                    }
                });
            }else{
                saveBitmapToGallery(bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ImageSaver may report from another thread, so both toasts are posted to the UI thread.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        if(bitmap == null)
            return ;

        // 使用ImageSaver保存图片
        ImageSaver.saveBitmap(this, bitmap, new ImageSaver.SaveCallback() {
            @Override
            public void onSaveSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSaveFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 解码base64位图片
     * @param base64Image    base64位图片数据
     * @return  {@link Bitmap}
     */
    public static Bitmap decodeBase64Image(String base64Image){
        // Only the PNG data-URL prefix is stripped; other prefixes stay and reach the decoder. An
        // input of only that prefix returns null, and Base64.decode throws
        // IllegalArgumentException on malformed text.
        base64Image = base64Image.replace("data:image/png;base64,","");
        if (TextUtils.isEmpty(base64Image)){
            return null;
        }
        byte[] data = Base64.decode(base64Image,Base64.DEFAULT);
        // BitmapFactory returns null when the bytes aren't a known image format, which callers
        // check.
        return BitmapFactory.decodeByteArray(data,0,data.length);
    }

    @Override
    protected void onRestart() {
        // The page is reloaded on return only when the launching intent set "need_reload".
        super.onRestart();
        if (webView != null) {
            if(getIntent()!=null){
                if(getIntent().getBooleanExtra("need_reload",false)){
                    webView.reload();
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key walks WebView history first and is consumed there; with no
            // history it falls through to onBackPressed.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log(TAG10, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Both callbacks null means no chooser is pending, and the result is dropped.
        if(requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if(uploadCallback == null && uploadCallbackArray == null)
                return;
            Uri result = null;
            // A cancelled pick or missing data leaves result null, which tells the WebView that
            // nothing was chosen.
            if(data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if(uploadCallbackArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            }
            else if(uploadCallback != null) {
                // The single-Uri callback is answered once and then cleared so a later chooser
                // request can store a new one.
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }


    /**
     * Collects every picked Uri from ClipData, answers the callback once and clears it; a null
     * array means the pick was cancelled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == FILE_CHOOSER_REQUEST_CODE && uploadCallbackArray != null) {
            Uri[] results = null;
            if(resultCode == RESULT_OK && data!=null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if(clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0 ; i <clipData.getItemCount() ; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data string, that single Uri replaces the ClipData
                // list.
                if(dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            uploadCallbackArray.onReceiveValue(results);
            uploadCallbackArray = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents that carry a data URI change the page; setIntent isn't called, so getIntent
        // still returns the launching intent for its extras.
        if (intent != null && webView != null && intent.getData() != null) {
            currentUrl = intent.getData().toString();
            webView.loadUrl(currentUrl);
        }
    }


    @Override
    protected void onDestroy() {

        //销毁逻辑
        if(container!=null){
            // The WebView is detached from its parent before it is stopped and destroyed.
            container.removeAllViews();
            container=null;
            LogUtils.log(TAG10,"执行了webview父布局的销毁处理");

        }

        if(progressBar!=null){
            progressBar.clearAnimation();
            progressBar=null;
        }

        if(webView!=null){
            // Stops loading, drops child views and history, then destroys the WebView; the field
            // is nulled so later callbacks see null.
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
            LogUtils.log(TAG10,"执行了webview的销毁处理");


        }

        // The popup's release call frees what it holds from the last capture share.
        if(sharePopup!=null){
            sharePopup.release();
        }

        if(shareBitmap!=null){
            shareBitmap=null;
        }

        super.onDestroy();
        // The share API is released after super.onDestroy so share callbacks still work until the
        // activity is torn down.
        UMShareAPI.get(this).release();
    }

    /**
     * Starts the given activity as a launcher entry in a new task. Any exception, such as the app
     * not being installed, is caught and shown as a not-installed toast.
     */
    private void openThirdPartyApp(String packageName, String activityName) {
        try{
            //根据包名和类名创建ComponentName
            ComponentName componentName=new ComponentName(packageName,activityName);
            // 创建一个意图
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // 添加分类
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 将组件信息捆绑到意图
            intent.setComponent(componentName);
            // 向手机系统申请开启一个新的"任务栈"，并启动意图启动该应用程序
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.log("HomeFragment","手机上未安装该应用");
            ToastUtils.showToast(getActivity(), getString(R.string.not_install_app));
        }

    }

    /**
     * Share result callbacks: success logs an analytics event, while failure and cancel each show
     * a short toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log(TAG10,"shareListener onStart");

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.log(TAG10,"shareListener onResult");
            MobclickAgent.onEvent(context,"invite_success");

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.log(TAG10,"shareListener onError");
            ToastUtils.showShortToast(getApplicationContext(),getString(R.string.share_fail));

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.log(TAG10,"shareListener onCancel");
            LogUtils.log(TAG10, "分享取消了");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_cancle));
        }
    };

    /**
     * Handles a platform tap on either share board: custom buttons first, then a text share, then
     * the image or link share chosen by shareType and customShare.
     */
    private ShareBoardlistener shareBoardListener=new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The capture popup is dismissed as soon as a platform is picked, whatever is shared.
            dismissSharePopup();
                LogUtils.log(TAG10, "shareBoardlistener onclick");
                // Custom board buttons arrive with a null SHARE_MEDIA. Only "copy_link" does
                // anything, copying the jump URL or toasting a retry message.
                if (share_media == null) {
                    LogUtils.log(TAG10, "shareBoardlistener 自定义类型");
                    if (snsPlatform.mKeyword.equals("copy_link")) {
                        if (shareEntity != null && StringUtils.isNotBlank(shareEntity.getJumpUrl())) {
                            AppUtils.copyToClipboard(getApplicationContext(), shareEntity.getJumpUrl());
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.copy_success));
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                        }
                    }
                    return;
                }

            // This platform check result only decides whether the choice is logged; sharing goes
            // on either way.
            if (ShareUtils.checkPlatform(share_media.getName(), getActivity())) {
                LogUtils.log(TAG10, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform) + "    " + share_media);
            }

                // A text share sends only the title text and returns before any URL checks.
                if (StringUtils.isNotBlank(shareEntity.getTitle()) && shareType==SHARE_TYPE_TEXT) {
                    LogUtils.log(TAG10, "分享类型是——>文本   "+shareEntity.getTitle());
                    new ShareAction(BrowserActivity.this).setPlatform(share_media)
                            .withText(shareEntity.getTitle())

                            .setCallback(shareListener)
                            .share();
                    return;
                }
                //仅仅文本的时候数据可以为空
                if ((shareEntity==null || StringUtils.isBlank(shareEntity.getJumpUrl())) && !customShare) {
                    // Link and capture shares need a jump URL; custom game shares skip this check.
                    LogUtils.log(TAG10, "分享内容或者链接为空，进行了返回，分享终止");
                    ToastUtils.showToast(getActivity(), getString(R.string.try_later));
                    return;
                }
                LogUtils.log(TAG10, "分享的内容——>" + new Gson().toJson(shareEntity));
                // The loading dialog shown here is hidden by shareImage.
                if(shareType==SHARE_TYPE_IMAGE) {
                    showLoadingDialog();
                    if(!customShare) {
                        MobclickAgent.onEvent(context,"invite_chooseSharePlatform");
                        // A capture share uses the bitmap rendered earlier by the capture popup.
                        shareImage(shareBitmap,share_media);
                    }else {
                        if(StringUtils.isBlank(shareImageBase64)){
                            return;
                        }

                        byte[] bytes=null;
                        Bitmap bitmap=null;
                        try{
                            // Game images are decoded from the raw base64 string. A decode
                            // exception toasts a parse failure; a null bitmap from undecodable
                            // bytes makes shareImage return without sharing.
                            bytes=Base64.decode(shareImageBase64,Base64.DEFAULT);
                            bitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.showToast(BrowserActivity.this,getString(R.string.share_fail_for_analyze_fail));
                            return ;
                        }
                        shareImage(bitmap,share_media);

                    }


                }else if(shareType==SHARE_TYPE_WEB){
                    MobclickAgent.onEvent(context,"invite_chooseSharePlatform");
                    // The share text falls back to the generic share string when the title is
                    // blank.
                    String shareContent=getString(R.string.share);
                    if(StringUtils.isNotBlank(shareEntity.getTitle())){
                        shareContent=shareEntity.getTitle();
                    }
                    // The link card points at the jump URL. Its thumbnail is the page's icon URL,
                    // or the bundled share icon when that is blank.
                    UMWeb web = new UMWeb(shareEntity.getJumpUrl());
                    UMImage image;
                    if(StringUtils.isNotBlank(shareEntity.getIconUrl())){
                        image = new UMImage(getActivity(), shareEntity.getIconUrl());//网络图片
                    }else {
                        image = new UMImage(getActivity(), R.mipmap.icon_for_share);
                    }

                    web.setTitle(shareEntity.getTitle());//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(shareEntity.getContent());//描述

                    // The link card goes out as media together with the text and the shared result
                    // listener.
                    new ShareAction(getActivity()).setPlatform(share_media)
                            .withText(shareContent)

                            .setCallback(shareListener)
                            .withMedia(web)
                            .share();
                }

            }
    };

    /**
     * 友盟分享面板
     */
    private void showUmengShareBoard() {
        // Opens the share board with the extra copy-link button, used for text, game image and
        // link shares.
        LogUtils.log(TAG10,"showUmengShare");

        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));


        //重新配置分享文案的默认name
        PlatformName.WEIXIN=getString(R.string.wechat);
        // These label fields are static on the share library class, so the new names apply to
        // every share board in the process.
        PlatformName.WEIXIN_CIRCLE=getString(R.string.wechat_circle);
        PlatformName.SINA=getString(R.string.Weibo);


        // The custom button's keyword "copy_link" is what shareBoardListener matches when it gets
        // a null platform.
        new ShareAction(getActivity()).withText(getString(R.string.share))
                .setShareboardclickCallback(shareBoardListener)
                .addButton(getString(R.string.copy_link),"copy_link","icon_copy","icon_copy")

                .setCallback(shareListener)
                .open(config);
    }

    /**
     * Builds a WebViewSharePopup from the content string and waits for its bitmap. A missing or
     * non-http web URL toasts a retry message instead.
     */
    private void showCaptureShare(String shareContent){
        if(shareEntity==null || StringUtils.isBlank(shareEntity.getWebUrl()) ||!shareEntity.getWebUrl().startsWith("http")){
            ToastUtils.showToast(getActivity(),getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        // The popup object is kept in sharePopup so later steps can dismiss or release it.
        sharePopup=new WebViewSharePopup(getActivity(), getWindow().getDecorView(), shareContent, new WebViewSharePopup.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        shareBitmap=bitmap;
                        if(webView!=null){
                            // The board opens 300 ms after the bitmap arrives and only while the
                            // WebView still exists.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showShareBoard();
                                }
                            },300);
                        }

                    }
                });

            }
        });
    }
    /**
     * A share board for capture shares without the copy-link button; closing it dismisses the
     * capture popup.
     */
    private void showShareBoard(){

        ShareBoardConfig config = new ShareBoardConfig();
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.log(TAG10,"SharePopupWindow dismissed");
                dismissSharePopup();
            }
        });
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));


        //重新配置分享文案的默认name
        PlatformName.WEIXIN=getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE=getString(R.string.wechat_circle);
        PlatformName.SINA=getString(R.string.Weibo);


        new ShareAction(getActivity()).withText(getString(R.string.share))
                .setShareboardclickCallback(shareBoardListener)
                .setCallback(shareListener)
                .open(config);

    }

    /**
     * Dismisses the capture popup on the UI thread, because board callbacks may run elsewhere.
     */
    private void dismissSharePopup(){
        if(sharePopup!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sharePopup.dismiss();
                }
            });
        }
    }

    private void shareImage(Bitmap canvas,SHARE_MEDIA shareMedia){
        // Hides the loading dialog first so a null bitmap doesn't leave it on screen.
        hideLoadingDialog();
        if (canvas == null)
            return;
        UMImage image = new UMImage(getActivity(), canvas);//bitmap文件
        UMImage thumb =  new UMImage(getActivity(), canvas);
        // QUALITY compression is set on the main image; the same bitmap is also used as its
        // thumbnail.
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.setThumb(thumb);
        String shareContent=getString(R.string.share);
        //没有文案的时候取标题
        if(StringUtils.isNotBlank(shareEntity.getTitle())){
            shareContent=shareEntity.getTitle();
        }
        new ShareAction(getActivity()).setPlatform(shareMedia)
                .withText(shareContent)
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity; after a push the main tab screen is then started so the
        // user returns into the app.
        super.onBackPressed();
        if(fromPush){
            startActivity(new Intent(getActivity(),TabMainActivity.class));
        }
    }

    /**
     * Handles a push message delivered while this page is open: a non-blank jumpUrl extra becomes
     * the current page.
     */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        //监听到透传
        //获取消息
        String jumpUrl=UmengHelper.resolveExtraValue(intent,"jumpUrl");
        if(StringUtils.isNotBlank(jumpUrl)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log(TAG10, "解析出来要加载的push 跳转地址是——>" + jumpUrl);
                    // Marks the page as push-opened so both back paths start the main tab screen
                    // when they leave.
                    fromPush = true;
                    currentUrl = jumpUrl;
                    webView.loadUrl(jumpUrl);
                }
            });
        }

    }
}
