package com.belveria.wallet.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.download.ApkUpdater;

/**
 * 新版本apk下载完成后发起安装
 * <p>
 * Only the download whose id ApkUpdater.startDownload saved under key_download_id is installed.
 * The id is cleared once handled, so a second registered receiver does not install it again.
 **/
public class ApkInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "ApkInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        long savedId = SpUtil.getLong2(context, ApkUpdater.DOWNLOAD_ID_KEY, -1L);
        LogUtils.log(TAG, "下载完成——>" + downloadId + "  保存的id——>" + savedId);
        if (downloadId == -1L || downloadId != savedId) {
            return;
        }
        SpUtil.saveLong(context, ApkUpdater.DOWNLOAD_ID_KEY, -1L);
        ApkUpdater.installDownloadedApk(context, downloadId);
    }

}
