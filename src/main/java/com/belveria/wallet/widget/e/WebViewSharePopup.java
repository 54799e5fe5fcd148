/*
 * Shows a popup with a WebView that loads a URL, then turns the rendered page into a bitmap. The
 * constructor inflates the layout, configures the WebView, registers the "app" JavaScript bridge,
 * starts loading and shows the popup right away. When page script reports its size through the
 * bridge, the callback moves to the UI thread and resizes the WebView to that size in device
 * pixels. One second later the WebView is drawn into a bitmap, which goes to BitmapCallback. No
 * bitmap is produced if the page never calls the bridge.
 */
package com.belveria.wallet.widget.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;

public class WebViewSharePopup extends PopupWindow {
    private static final String TAG = "WebViewSharePopupWindow";

    private Context context;
    private WebView webView;

    private View anchorView;
    private String url;

    private BitmapCallback listener;

    public WebViewSharePopup(Context context, View anchorView, String url, BitmapCallback listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.url = url;
        this.listener = listener;

        setupAndShow();
    }

    private void setupAndShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets draw() render the whole document rather than only the visible part. It is
            // called before the WebView is inflated because the platform requires it before any
            // WebView is created.
            WebView.enableSlowWholeDocumentDraw();
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.webview_share_popupwindow, null);
        webView = (WebView) popupView.findViewById(R.id.webView);

        setupWebView();

        setContentView(popupView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(true);

        // Shown centred at the top of the anchor's window, before the page has reported its size.
        showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        // This measurement feeds only the log line. Sizing is done later in applyContentSize.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LogUtils.log(TAG, "当前的高度为——>" + getContentView().getMeasuredHeight());
    }

    private void setupWebView() {
        WebSettings mWebSettings = webView.getSettings();
        applySettings(mWebSettings);

        // The bridge receives the application context, which it only uses to read the display
        // density. The size arrives on a background thread, so the resize is posted to the UI
        // thread. That can only happen when context is an Activity; otherwise the reported size is
        // ignored.
        webView.addJavascriptInterface(new WebContentSizeBridge(
                context.getApplicationContext(), new SizeCallback<Integer>() {
            @Override
            public void onSizeReady(final Integer width, final Integer height) {
                LogUtils.log(TAG, "获取js返回的网页宽高——>" + width + "   " + height);

                if (webView != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyContentSize(webView, width, height);
                        }
                    });
                }
            }
        }), "app");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.log(TAG, "onPageFinished->" + url);
            }
        });

        // Loading starts only after the bridge and clients are set, so the page can reach "app" as
        // soon as its scripts run.
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applySettings(WebSettings mWebSettings) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportMultipleWindows(false);

        mWebSettings.setAppCacheEnabled(true);//是否使用缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        mWebSettings.setDomStorageEnabled(true);  //开启 DOM storage API 功能


        mWebSettings.setJavaScriptEnabled(true); //是否允许JavaScript
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP subresources on HTTPS pages on versions that support this setting.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Only positive sizes lead to a capture. The WebView's layout size is set to the reported
     * pixel size. The capture then waits 1000 ms so that relayout and page drawing can finish at
     * the new size.
     */
    private void applyContentSize(final WebView webView, final Integer showWidth, final Integer showHeight) {
        if (webView != null && showWidth > 0 && showHeight > 0) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams = (LinearLayout.LayoutParams) layoutParams;

            layoutParams.width = showWidth;
            layoutParams.height = showHeight;

            webView.setLayoutParams(layoutParams);
            this.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        // A capture failure leaves bitmap null, and the listener is not called.
                        bitmap = captureBitmap(webView, showWidth, showHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (bitmap == null) {
                        LogUtils.log(TAG, "bitmap==null return");
                        return;
                    }

                    if (listener != null) {
                        listener.onBitmapReady(bitmap);
                    }
                }
            }, 1000);
        } else if (webView != null) {
            // Zero or negative sizes only log an estimate: content height times scale, rounded.
            // For example, 500 × 2.0 + 0.5 = 1000.5, which becomes 1000.
            LogUtils.log(TAG, "view==null——>" + (int) (webView.getContentHeight() * webView.getScale() + 0.5));
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap at 4 bytes per pixel, so 750 by 1625 needs about 4.9 MB. Any
     * exception thrown while creating or drawing returns null.
     */
    private Bitmap captureBitmap(WebView mWebView, Integer showWidth, Integer showHeight) {
        LogUtils.log(TAG, "获取webView的宽高为——>" + showWidth + "   " + showHeight);

        if (mWebView != null && showWidth > 0 && showHeight > 0) {
            Bitmap bitmap = null;

            try {
                bitmap = Bitmap.createBitmap(showWidth,
                        showHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                mWebView.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        } else {
            return null;
        }
    }

    public void release() {

    }

    /**
     * Used by WebContentSizeBridge to pass the width and height in device pixels.
     */
    public interface SizeCallback<T> {
        void onSizeReady(T width, T height);
    }

    /**
     * Receives the captured page bitmap on the UI thread.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
