/*
 * Fetches and installs app updates as APK files. startDownload records the URL, then offers any
 * APK already kept in the Downloads subfolder if its package name, signatures and version pass the
 * checks. Only when none qualifies does it clear that folder, enqueue a DownloadManager request
 * into it and save the download id. installApk and installDownloadedApk both refuse files not
 * signed like the running app and launch the system installer through an ACTION_VIEW intent. When
 * no activity can handle that intent, they open the URL saved by startDownload in a browser
 * instead.
 */
package com.belveria.wallet.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.FileUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

public class ApkUpdater {
    /**
     * Preference key under which startDownload stores the DownloadManager id of the enqueued APK.
     */
    public static final String DOWNLOAD_ID_KEY = "key_download_id";
    
    private static final String LOG_TAG = "ApkUpdateUtils";

    /**
     * Fixed file name inside DOWNLOAD_DIR; downloading, reusing and installing all use this one
     * path, so each new download replaces the previous file.
     */
    private static final String APK_FILE_NAME = "eusc.apk";
    /**
     * The app's folder among the downloads: from Android 10 on, DownloadManager writes into the
     * standard public directories only.
     */
    private static final String DOWNLOAD_DIR = "tokenew";

    /**
     * 本地已有不低于目标版本的apk时提示安装，否则通过DownloadManager在后台下载
     */
    public static void startDownload(final Context context, final String url, final String curDownloadVersion) {
        LogUtils.log(LOG_TAG, "startDownload——>" + url + " " + curDownloadVersion);
        // Saved first so both install methods can send the user to this URL in a browser when no
        // installer activity exists.
        SpUtil.put(context, "download_url", url);
        // The local check must run before prepareDownloadDir, which deletes the very APK this
        // check would offer; it is skipped when no target version is given.
        if (StringUtils.isNotBlank(curDownloadVersion) && installExistingApk(context, curDownloadVersion))
            return;

        Toast.makeText(context, R.string.downloading_background, Toast.LENGTH_SHORT).show();
        // Clears the folder first, so the earlier APK at the same path is gone before the new one
        // is written.
        prepareDownloadDir();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.justtoken_new_version_upgrade));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_DIR + File.separator + APK_FILE_NAME);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);
        // The id is saved only when it is not -1, so this call never stores that value.
        if (id != -1) {
            SpUtil.put(context, DOWNLOAD_ID_KEY, id);
        }
    }

    /**
     * Creates the folder when missing (one level, via mkdir), otherwise deletes the files inside
     * it through FileUtils.
     */
    private static void prepareDownloadDir() {
        File folder = downloadFolder();
        LogUtils.log(LOG_TAG, "deleteFileInThisFolder——>" + folder.getPath());
        if (!folder.exists()) {
            folder.mkdir();
        } else {
            FileUtils.deleteFilesInFolder(folder.getAbsolutePath());
        }
    }

    private static File downloadFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_DIR);
    }

    /**
     * Returns true only when the kept APK exists and parses, and has this app's package name and
     * signatures. Its versionName must also be non-blank and at least serverNewerVersion. In that
     * case a confirm dialog is shown and the caller should skip downloading. Any failed check
     * returns false and leaves the file alone.
     */
    public static boolean installExistingApk(final Context context, final String serverNewerVersion) {
        final File keepApkFile = new File(downloadFolder(), APK_FILE_NAME);
        if (!keepApkFile.exists()) return false;

        // getPackageArchiveInfo yields null when the file cannot be parsed as an APK, such as a
        // partial download.
        PackageInfo packageInfo = readPackageInfo(context, keepApkFile.getAbsolutePath());
        if (packageInfo == null) return false;
        if (!isSignedLikeThisApp(context, keepApkFile)) {
            LogUtils.log(LOG_TAG, "checkExistedNewerApkInLocal 本地apk签名或包名不一致——>返回");
            return false;
        }
        String loaclNewerVersion = packageInfo.versionName;
        if (StringUtils.isBlank(loaclNewerVersion)) {
            //为空,返回
            LogUtils.log(LOG_TAG, "checkExistedNewerApkInLocal 获取不到本地apk的版本号——>返回");
            return false;
        }
        LogUtils.log(LOG_TAG, "本地版本——>" + loaclNewerVersion + "  线上下载版本——>" + serverNewerVersion);
        //版本比较
        if (compareVersions(loaclNewerVersion, serverNewerVersion) >= 0) {
            //本地版本不比下载版本低,则要提示用户是否安装
            LogUtils.log(LOG_TAG, "checkExistedNewerApkInLocal 本地版本不比下载版本低，进行本地版本apk的安装");
            //弹出对话框,确认更新
            DialogUtil.showConfirmDialog(context,
                    context.getString(R.string.new_version_install_hint),
                    context.getString(R.string.install_right_now_when_already_downloaded_before),
                    context.getString(R.string.install_right_now),
                    context.getString(R.string.no_for_timebeing), new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            // installApk repeats the signature check before launching anything.
                            installApk(context, keepApkFile);
                        }
                    });
            return true;
        } else {
            LogUtils.log(LOG_TAG, "checkExistedNewerApkInLocal 本地版本比下载版本低");
            return false;
        }
    }

    /**
     * Compares dot-separated versions part by part, padding the shorter one with "0". Example:
     * "1.10" vs "1.9.0" gives 1=1, then 10>9, so the result is positive; "2.0" vs "2" gives 0
     * because the missing part counts as "0".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            // Only when both parts are pure digits are they compared as BigInteger, so long digit
            // runs cannot overflow; otherwise text order applies, where "10" sorts before "9b".
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    private static PackageInfo readPackageInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            return packageInfo;
        }
        return null;
    }

    /**
     * True only when the archive's package name equals this app's and its signature array is
     * non-empty. That array must also equal the installed package's element by element. A parse
     * failure or a missing installed package gives false.
     */
    private static boolean isSignedLikeThisApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) return false;
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static void installApk(Context context, File apkFile) {
        LogUtils.log(LOG_TAG, "installApk");
        if (!isSignedLikeThisApp(context, apkFile)) {
            LogUtils.log(LOG_TAG, "installApk apk签名或包名不一致，不安装");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Errors from startActivity are only printed; with no handler and no saved URL nothing
        // visible happens.
        if (install.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String url = SpUtil.getString(context, "download_url", "");
            if (StringUtils.isNotBlank(url)) {
                ToastUtils.show(context, context.getString(R.string.download_err_and_go_to_browser));
                AppUtils.openInBrowser(context, url);
            }
        }
    }

    /**
     * Installs through the content URI DownloadManager returns for downloadId; the signature check
     * reads the APK at the fixed destination path startDownload gave DownloadManager.
     */
    public static void installDownloadedApk(Context context, long downloadId) {
        LogUtils.log(LOG_TAG, "installApk");
        Intent install = new Intent(Intent.ACTION_VIEW);
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadFileUri = downloader.getUriForDownloadedFile(downloadId);
        // A null URI means DownloadManager has no successfully downloaded file for this id, and
        // the method only logs.
        if (downloadFileUri != null) {
            LogUtils.print("file location " + downloadFileUri.toString());
            File downloadedApk = new File(downloadFolder(), APK_FILE_NAME);
            if (!isSignedLikeThisApp(context, downloadedApk)) {
                LogUtils.print("下载的apk签名或包名不一致，不安装");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (install.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String url = SpUtil.getString(context, "download_url", "");
                if (StringUtils.isNotBlank(url)) {
                    ToastUtils.show(context, context.getString(R.string.download_err_and_go_to_browser));
                    AppUtils.openInBrowser(context, url);
                }
            }
        } else {
            LogUtils.print("获取下载文件的URI为null，download failed");
        }
    }
}
