/*
 * Downloads an image from a URL and decodes it into a Bitmap on a new background thread, and
 * reports the outcome through a ValidationCallback. onSuccess receives the decoded bitmap once the
 * stream has been read. onFinish is called when the URL cannot be parsed or when connecting or
 * reading throws an IOException. Both callbacks run on that background thread, not on the caller's
 * thread.
 */
package com.belveria.wallet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belveria.wallet.utils.callback.ValidationCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 加载网络图片的工具
 */

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * 加载网络图片
     * @param url
     * @param callback 回调接口
     * @return 加载在后台线程进行，结果通过回调返回
     */
    public static Bitmap loadBitmap(final String url, final ValidationCallback<Bitmap> callback) {
        LogUtils.log(TAG, "开始解析图片url成Bitmap");
        // A one-element array lets the anonymous Runnable store the decoded bitmap in a variable
        // that is captured as final.
        final Bitmap[] bitmap = new Bitmap[1];

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL leaves imageUrl null, so the callback gets onFinish and the
                // thread stops before any connection is opened.
                if (imageUrl == null) {
                    LogUtils.log(TAG, "解析失败");
                    callback.onFinish();
                    return;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    //打开链接
                    conn = (HttpURLConnection) imageUrl.openConnection();
                    //设置是否可以读取
                    conn.setDoInput(true);
                    //连接
                    conn.connect();
                    //输入流
                    is = conn.getInputStream();
                    //流转换成图片
                    bitmap[0] = BitmapFactory.decodeStream(is);
                    is.close();

                    LogUtils.log(TAG, "解析成功");
                    callback.onSuccess(bitmap[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.log(TAG, "解析失败");
                    callback.onFinish();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
        return bitmap[0];
    }
}
