/*
 * Hosts a WebView inside the fragment's FrameLayout and lets a loaded page signal success back to
 * the app through a JavaScript object named "app". Each loadUrl call builds a fresh WebView,
 * records the origin of the requested URL, and tracks the origin of whatever page is currently
 * showing through the WebViewClient callbacks. The page's enterSac call reaches the
 * ValidationCallback only while those two origins match. onCreateView must run before loadUrl,
 * because loadUrl needs the container it sets, and onDestroyView tears the WebView down.
 */
package com.belveria.wallet.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.shizhefei.fragment.BaseFragment;

public class BrowserFragment extends BaseFragment {
    private static final String TAG = "BrowserFragment";

    /**
     * Receives the page-loaded message from onPageFinished and the success signal from enterSac;
     * it may be null, and every use checks for that.
     */
    private ValidationCallback callback;
    private android.view.View rootView;
    private FrameLayout container;
    private WebView webView;
    /**
     * Origin of the URL last passed to loadUrl, in the form built by originOf; volatile because
     * JavaScript interface methods run on a WebView background thread rather than the UI thread.
     */
    private volatile String loadedOrigin;
    /**
     * Origin of the page currently shown, updated when a page starts and again when it finishes;
     * it stays null between loadUrl and the first onPageStarted.
     */
    private volatile String pageOrigin;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_browser, null);
        initView(rootView);
        return rootView;
    }

    public void setCallback(ValidationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroyView() {
        releaseWebView();
        super.onDestroyView();
    }

    /**
     * Does nothing when no WebView exists; otherwise it detaches the view from the container
     * before destroying it so the layout does not keep a destroyed view.
     */
    private void releaseWebView() {
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void initView(View rootView) {
        LogUtils.log(TAG, "initView");
        container = rootView.findViewById(R.id.browserFl);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Sets loadedOrigin before loading starts so that enterSac compares the page against this URL
     * rather than one from an earlier call.
     */
    public void loadUrl(String url) {
        LogUtils.log(TAG, "initWebUrlView");
        releaseWebView();
        WebView webViewVerify = new WebView(getActivity().getApplicationContext(), null);
        webView = webViewVerify;
        AppJsInterface appJsInterface = new AppJsInterface();
        loadedOrigin = originOf(url);
        // Cleared so that enterSac calls are rejected until the new page reports its URL.
        pageOrigin = null;
        webViewVerify.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageOrigin = originOf(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageOrigin = originOf(url);
                LogUtils.log(TAG, "onPageFinished 结束——>" + System.currentTimeMillis());
                if (callback != null) {
                    callback.onMessage("页面加载完毕");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.log(TAG, "shouldOverrideUrlLoading——>" + System.currentTimeMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                LogUtils.log(TAG, "shouldOverrideUrlLoading 结束——>" + System.currentTimeMillis());
                return true;
            }
        });
        webViewVerify.setWebChromeClient(new WebChromeClient());
        webViewVerify.addJavascriptInterface(appJsInterface, "app");
        WebSettings webSettings = webViewVerify.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        LogUtils.log(TAG, "开始加载，url——>" + url);
        LogUtils.log(TAG, "加载开始——>" + System.currentTimeMillis());
        webViewVerify.loadUrl(url);
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

        LogUtils.log(TAG, "initWebUrlView addView");
        // Each call replaces the earlier WebView, which is removed and destroyed first.
        container.addView(webViewVerify, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase() + "://"
                + (uri.getHost() == null ? "" : uri.getHost().toLowerCase()) + ":" + uri.getPort();
    }

    // Exposed to the page's JavaScript under the name "app"
    public class AppJsInterface {
        @JavascriptInterface
        public void enterSac() {
            LogUtils.log(TAG, "进入了enterSac");
            // Reads loadedOrigin once so the null check and the comparison use the same value even
            // if loadUrl changes it on the UI thread meanwhile; a null origin is always rejected.
            String origin = loadedOrigin;
            if (origin == null || !origin.equals(pageOrigin)) {
                LogUtils.log(TAG, "enterSac ignored for page origin " + pageOrigin);
                return;
            }
            if (callback != null) {
                LogUtils.log(TAG, "进行回调");
                callback.onSuccess(null);
            }
        }
    }
}
