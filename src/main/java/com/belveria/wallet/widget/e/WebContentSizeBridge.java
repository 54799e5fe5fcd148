/*
 * Receives the page's content width and height as strings from JavaScript running in a WebView. It
 * scales them from CSS pixels to device pixels using the display density and passes the integer
 * sizes to a SizeCallback. The page script must call this method itself. Methods marked
 * @JavascriptInterface run on a WebView background thread, not the UI thread.
 */
package com.belveria.wallet.widget.e;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.belveria.wallet.utils.LogUtils;

public class WebContentSizeBridge {
    private static final String TAG = "MJavaScriptInterface";
    private Context context;
    private WebViewSharePopup.SizeCallback<Integer> sizeCallback;

    public WebContentSizeBridge(Context context, WebViewSharePopup.SizeCallback<Integer> sizeCallback) {
        this.context = context;
        this.sizeCallback = sizeCallback;
    }

    /**
     * 获取h5页面内容高度（需要在js里执行）
     */
    @JavascriptInterface
    public void getContentHeight(String contentWidth, String contentHeight) {
        // Does nothing if either string is empty. Text that cannot be parsed throws
        // NumberFormatException, which the catch below prints, and the callback is not called.
        try {
            if (!TextUtils.isEmpty(contentWidth) && !TextUtils.isEmpty(contentHeight)) {
                final double widthPixels = Double.parseDouble(contentWidth);
                final double heightPixels = Double.parseDouble(contentHeight);

                LogUtils.log(TAG, "js返回的网页宽高为——>" + widthPixels + "  " + heightPixels + "  desity——>" + context.getResources().getDisplayMetrics().density);
                // The cast truncates the scaled value. For example, "375" by "812.5" at density
                // 2.0 gives 750 by 1625.
                int width = (int) (widthPixels * context.getResources().getDisplayMetrics().density);
                int height = (int) (heightPixels * context.getResources().getDisplayMetrics().density);

                if (sizeCallback != null) {
                    sizeCallback.onSizeReady(width, height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
