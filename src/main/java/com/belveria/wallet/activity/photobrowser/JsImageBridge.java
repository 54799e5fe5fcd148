/*
 * Receives image clicks from page JavaScript and opens PhotoBrowserActivity. It passes the full
 * URL list given at construction along with the clicked URL, which the browser uses to choose its
 * starting page.
 */
package com.belveria.wallet.activity.photobrowser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsImageBridge {

	private Context context;
	private String[] imageUrls;

	public JsImageBridge(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@JavascriptInterface
	public void openImage(String imageUrl) {
		Intent intent = new Intent();
		intent.putExtra("imageUrls", imageUrls);// 图片数据的集合，跳转过去之后去自动匹配当前需要显示的内容
		intent.putExtra("curImageUrl", imageUrl);// 当前页面显示图片的地址
		intent.setClass(context, PhotoBrowserActivity.class);
		context.startActivity(intent);
		for (int i = 0; i < imageUrls.length; i++) {
			Log.e("图片地址" + i, imageUrls[i].toString());
		}
	}
}
