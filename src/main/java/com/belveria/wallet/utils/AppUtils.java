/*
 * Gathers static helpers for the app's Android screens: a Gson setup that maps booleans to 1 and
 * 0, opening links and other apps through intents, package and version lookups, date strings,
 * clipboard copies, clearing the signed-in user, switching the locale, and comparing version
 * names. Every method is static and takes the Context it needs, so no state is kept here between
 * calls. The only state touched is outside this class, in AppCache and SpUtil, by clearUserSession
 * and isNewVersion.
 */
package com.belveria.wallet.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Registers BOOLEAN_ADAPTER for both the boxed and the primitive boolean type, so any Gson
     * later built from the returned builder writes booleans as 1 or 0 and accepts several input
     * forms when reading. Callers build their own Gson from the returned builder.
     */
    public static GsonBuilder createGson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter((Type) Boolean.class, (Object) BOOLEAN_ADAPTER);
        gsonBuilder.registerTypeAdapter((Type) boolean.class, (Object) BOOLEAN_ADAPTER);
        gsonBuilder.create();
        return gsonBuilder;
    }

    /**
     * Shared by both registrations in createGson; it keeps no state, so one instance serves every
     * Gson built from those builders.
     */
    private static final com.google.gson.TypeAdapter<Boolean> BOOLEAN_ADAPTER = new com.google.gson.TypeAdapter<Boolean>() {
        /**
         * Writes {@code value} as the number 1 or 0, or as a JSON null.
         */
        @Override
        public void write(com.google.gson.stream.JsonWriter writer, Boolean value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value ? 1L : 0L);
        }

        /**
         * Reads a boolean, a number (non-zero is true), a string or a null.
         */
        @Override
        public Boolean read(com.google.gson.stream.JsonReader reader) throws IOException {
            com.google.gson.stream.JsonToken jsonToken = reader.peek();
            switch (jsonToken) {
                case BOOLEAN:
                    return reader.nextBoolean();
                case NULL:
                    reader.nextNull();
                    return null;
                case NUMBER:
                    // Any integer other than zero is true, so 2 and -1 both read as true. A number
                    // that is not an integer, such as 1.5, makes nextInt throw
                    // NumberFormatException.
                    return reader.nextInt() != 0;
                case STRING:
                    // Boolean.parseBoolean is true only for "true" in any letter case, so the
                    // strings "1" and "yes" both read as false.
                    return Boolean.parseBoolean(reader.nextString());
                default:
                    // Reached for objects, arrays and names, which this adapter does not accept.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + jsonToken);
            }
        }
    };

    /**
     * Shows the system chooser for a VIEW intent on url, then a long toast; if no activity can
     * handle the url, only a short toast is shown.
     */
    public static void openBrowserChooser(final Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        // resolveActivity returns null when no installed activity handles the intent, which
        // selects the toast-only branch.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            //如果用户手机有可跳转的程序，进行跳转
            LogUtils.print("componentName = " + intent.resolveActivity(context.getPackageManager()).getClassName());
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an
            // Activity. The toast is shown straight after startActivity returns, while the chooser
            // opens.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.select_browser)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast.makeText(context.getApplicationContext(), R.string.select_browser_if_not_already_install, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.download_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开链接，已安装QQ浏览器时用QQ浏览器打开
     */
    public static void openUrl(
            Context context, String url) {
        LogUtils.log("HttpUtil", "url是——>" + url);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When that package is installed, the intent is made explicit and goes to its named
            // activity, not through normal resolution.
            if (isAppExisted(context, "com.tencent.mtt")) {
                LogUtils.log("HttpUtil", "openBrowser 使用qq浏览器打开");
                intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
            }
            // Any failure here, such as no matching activity or a null url, is caught below and
            // only printed, so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openBrowser and openInBrowser are both plain aliases of openUrl.
     */
    public static void openBrowser(Context context, String url) {
        openUrl(context, url);
    }

    public static void openInBrowser(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * 检查包名的app是否存在
     */
    public static boolean isAppExisted(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        LogUtils.log("HttpUtil", "checkAppExisted " + packageName);
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data, so such a package counts as existing. A missing package throws
            // NameNotFoundException, which gives false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays "" when the app's own package cannot be looked up.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号码
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays -1 when the lookup fails, so callers can tell a failure apart from a real code.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取手机操作系统版本
     */
    public static String getOsVersion() {
        String osVersion;
        osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }

    /**
     * 根据包名判断app是否已安装
     */
    public static boolean isPackageExists(Context context, String packageName) {
        if (StringUtils.isBlank(packageName)) {
            return false;
        }
        // A value such as "pkg,Activity" is cut down to "pkg". If there are not exactly two parts,
        // or the first is blank, the whole string is looked up and normally yields false.
        if (packageName.contains(",")) {
            // 格式为 "包名,启动页面类名"
            String[] info = packageName.split(",");
            if (info != null && info.length == 2 && StringUtils.isNotBlank(info[0])) {
                packageName = info[0];
            }
        }
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Only the exception matters here: the lookup either finds the package or throws
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
        return true;
    }

    /**
     * 返回当前系统的日期时间字符串：格式为 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTime() {
        // Uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

        String str = formatter.format(curDate);

        return str;
    }

    /**
     * 获取天数之间的差距
     *
     * @param currentTime 当前时间
     * @param savedTime   保存下来的忽略升级时间
     */
    public static int getDaysBetween(long currentTime, long savedTime) {


        LogUtils.log("HttpUtil", "上次存储的忽略时间——>" + savedTime + " 当前时间——>" + currentTime);
        // The gap in milliseconds is divided by 86,400,000 and truncated toward zero, so 36 hours
        // (129,600,000 ms) gives 1. The result is negative when savedTime is later than
        // currentTime.
        int day = (int) ((currentTime - savedTime)
                / (1000 * 60 * 60 * 24));
        return day;
    }

    /**
     * 获取秒数之间的差距
     *
     * @param currentTime 当前时间
     * @param savedTime   保存下来的忽略升级时间
     */
    public static int getSecondsBetween(long currentTime, long savedTime) {


        LogUtils.log("HttpUtil", "上次存储的忽略时间——>" + savedTime + " 当前时间——>" + currentTime);
        // Truncates toward zero, so a gap of 2,500 ms gives 2 and one of -2,500 ms gives -2.
        int seconds = (int) ((currentTime - savedTime)
                / (1000));
        return seconds;
    }

    /**
     * 判断QQ是否安装
     */
    public static boolean isQqInstalled(Context context) {
        if (isAppInstalled(context, "com.tencent.mobileqq")) {
            return true;
        }
        return false;
    }

    /**
     * 判断微信是否安装
     */

    public static boolean isWeChatInstalled(Context context) {
        if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
            return true;
        }
        return false;
    }

    /**
     * 检查包名的app是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Does the same lookup as isAppExisted, without the log line.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 复制信息到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        cmb.setPrimaryClip(clipData);
    }

    public static void copyAndOpenUrl(Context context, String text, String url) {
        // Copies text the same way as copyToClipboard, then shows url in a short toast; no
        // activity is started.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        cmb.setPrimaryClip(clipData);
        ToastUtils.showShortToast(context, url);
    }

    /**
     * 清除用户信息
     */
    public static void clearUserSession(Context context) {
        // The cached token and phone are blanked first, so the following update call saves the
        // cleared values.
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        AppCache.getInstance().cacheDataRoot.userInfoDao.phone = "";
        AppCache.getInstance().update(BaseApplication.getAppInstance());
        // These SpUtil flags are written after the cache, each under its own key, marking the
        // session as ended.
        SpUtil.saveBoolean(context, "force_home_refresh", true);
        SpUtil.saveBoolean(context, "is_token_validate", false);
        SpUtil.saveString(context, "device_token", "");
        SpUtil.saveBoolean(context, "is_authen", false);
    }


    /**
     * 更改语言
     *
     * @param context 上下文
     * @param locale  更改的语言
     */

    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Configuration.setLocale exists from API 17; older releases can only assign the public
        // locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Applies the change to this context's Resources, so strings loaded from them afterward
        // use the new locale.
        resources.updateConfiguration(config, dm);
    }

    /**
     * 判断当前的版本号是不是比之前已经检查过的版本号要新
     */
    public static boolean isNewVersion(Context context) {
        // "1.0.0" is passed as the fallback for the stored version. A blank value on either side,
        // including the "" that getVersionName returns on failure, gives false.
        String lastCheckedVersion = SpUtil.getString2(context, "last_guide_page_checked_version_name", "1.0.0");
        String currentVersion = getVersionName(context);
        if (StringUtils.isBlank(lastCheckedVersion) || StringUtils.isBlank(currentVersion)) {
            return false;
        }
        String[] lastVersion = lastCheckedVersion.split("\\.");
        String[] newVersion = currentVersion.split("\\.");
        // Missing parts count as 0, so "1.0" and "1.0.0" are equal and give false. Parts compare
        // as numbers, so "1.10" against a stored "1.9" gives true at the second part.
        int length = Math.max(lastVersion.length, newVersion.length);
        for (int i = 0; i < length; i++) {
            long newPart = i < newVersion.length ? leadingNumber(newVersion[i]) : 0;
            long lastPart = i < lastVersion.length ? leadingNumber(lastVersion[i]) : 0;
            if (newPart > lastPart) {
                return true;
            } else if (newPart < lastPart) {
                return false;
            }
        }
        return false;
    }

    /**
     * Parses only the digits at the start of a version part: "12rc3" gives 12, and "rc1" or ""
     * give 0.
     */
    private static long leadingNumber(String part) {
        long value = 0;
        // At most 18 digits are read, so the value cannot overflow a long.
        for (int i = 0; i < part.length() && i < 18 && part.charAt(i) >= '0' && part.charAt(i) <= '9'; i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * @param targetPageName 启动页面的类路径
     */
    public static boolean launchApp(Activity context, String packageName, String targetPageName) {
        try {
            // With a class name, an explicit launcher intent targets that activity. Otherwise the
            // package's default launch intent is used, and a null there means nothing to start, so
            // a toast is shown and false returned.
            if (StringUtils.isNotBlank(targetPageName)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, targetPageName);
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } else {
                    LogUtils.log("HomeFragment", "手机上未安装该应用");
                    ToastUtils.showToast(context, context.getString(R.string.not_install_app));
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("HomeFragment", "手机上未安装该应用");
            ToastUtils.showToast(context, context.getString(R.string.not_install_app));
        }
        return false;
    }

    /**
     * 获取当前年月份
     */
    public static String getYearMonth() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. Months below 10 get a leading zero, so
        // March becomes "03" after the year.
        int month = cal.get(Calendar.MONTH) + 1;
        return year
                + (month >= 10 ? month + "" : "0" + month);

    }

    /**
     * 当前日期，格式为 yyyyMMdd
     */

    public static String getDateCompact() {
        // Uses the default locale and time zone, like getDate and getCurrentDateTime.
        final DateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * 当前日期，格式为 yyyy-MM-dd
     */

    public static String getDate() {
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

}
