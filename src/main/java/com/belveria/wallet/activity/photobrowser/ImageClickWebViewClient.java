/*
 * Enables JavaScript when a page starts and when it finishes. After the page finishes it injects a
 * script that makes each img without a do_not_open attribute call window.app.openImage with its
 * src. That call matches JsImageBridge.openImage when the bridge is exposed to the page under the
 * name app.
 */
package com.belveria.wallet.activity.photobrowser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ImageClickWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageFinished(view, url);
		// html加载完成之后，添加监听图片的点击js函数
		injectImageClickScript(view);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap facIcon) {
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageStarted(view, url, facIcon);
	}

	public static void injectImageClickScript(WebView view) {
		// The script runs once per finished page, so it only attaches handlers to img elements
		// that exist at that moment.
		view.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++) " + " { if (objs[i].hasAttribute('do_not_open')==false){"
                + "    objs[i].onclick=function() " + "     {"
				+ "       console.log('图片的地址——>'+this.src);" + "  window.app.openImage(this.src);     }}"
				+ "  }" + "})()");
	}
}
