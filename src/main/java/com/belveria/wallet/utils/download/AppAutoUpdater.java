/*
 * Holds a Context and passes a non-blank update URL and target version on to
 * ApkUpdater.startDownload.
 */
package com.belveria.wallet.utils.download;

import android.content.Context;

import com.belveria.wallet.utils.StringUtils;

public class AppAutoUpdater {
    public static final String TAG = "AppAutoUpdate";
    private final Context context;

    public AppAutoUpdater(Context context) {
        this.context = context;
    }

    /**
     * 判断并提醒是否需要更新
     */
    public void startUpdate(String url, String curDownloadVersion) {
        // A blank or missing URL ends the update with no prompt or download.
        if (StringUtils.isBlank(url)) {
            return;
        }
        ApkUpdater.startDownload(context, url, curDownloadVersion);
    }
}
