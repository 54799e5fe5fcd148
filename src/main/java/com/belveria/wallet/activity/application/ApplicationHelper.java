/*
 * Opens a third-party app entry described by a ThirdAppInfo. openApp ignores clicks less than a
 * second after the previous accepted one, using the static lastClickTime. When disclaimerType is 1
 * it shows a disclaimer until the user has confirmed it for this appid and phone, then calls
 * launchThirdApp. launchThirdApp takes one of three routes: the built-in browser when a package
 * name is set, AppUtils.openUrl for an http jumpUrl, or a server authorisation check leading to
 * AuthActivity or BrowserActivity. It then calls reportClick. toThirdAppInfo turns a notice record
 * into the fields this flow reads.
 */
package com.belveria.wallet.activity.application;

import android.app.Activity;
import android.content.Intent;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.AuthActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AuthThirdAppDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ThirdAppProto;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.google.gson.Gson;

public class ApplicationHelper {

    private static final String TAG = "ApplicationHelper";

    /**
     * Static and shared by every caller, so a click on any entry is ignored within a second of the
     * last accepted one. It is updated only when a click passes the check.
     */
    private static long lastClickTime;

    public static void openApp(final Activity activity, final ThirdAppInfo info) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // info must be non-null; it is serialised and read here before any other use.
        LogUtils.log(TAG, "该项的内容——>" + new Gson().toJson(info));
        LogUtils.log(TAG, "点击的项内容——>" + info.adrPackageName + " " + info.jumpUrl);
        if (AppUtils.getSecondsBetween(System.currentTimeMillis(), lastClickTime) < 1) {
            LogUtils.log(TAG, "两次点击不足一秒，进行返回");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // phone stays empty when any link of the cached user chain is missing or the phone is
        // blank.
        String phone = "";
        if (AppCache.getInstance() != null && AppCache.getInstance().cacheDataRoot != null
                && AppCache.getInstance().cacheDataRoot.userInfoDao != null
                && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.phone)) {
            phone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        // This final copy lets the dialog callback rebuild the same preference key used for the
        // lookup below.
        final String capturedPhone = phone;
        // The key joins appid and phone, so a confirmation is remembered per app and per phone
        // number.
        boolean isDisclaimerConfirmed = SpUtil.getBoolean2(activity.getApplicationContext(),
                "prefix_disclaimer_" + info.appid + "_" + phone, false);
        // 1：需要弹出，否则不需要
        if (info.disclaimerType == 1 && !isDisclaimerConfirmed) {
            DialogUtil.showConfirmDialog(activity, info.disclaimerTitle, info.disclaimerText,
                    activity.getString(R.string.i_know), activity.getString(R.string.cancel),
                    new ValidationCallback() {
                        // showConfirmDialog reports its OK button through onCancel
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            SpUtil.saveBoolean(activity.getApplicationContext(),
                                    "prefix_disclaimer_" + info.appid + "_" + capturedPhone, true);
                            // The confirmation is saved before launching, so later clicks for this
                            // app and phone skip the dialog.
                            launchThirdApp(activity, info);
                        }

                        @Override
                        public void onSkip() {
                            // Dismissing without confirming saves nothing and launches nothing.
                            super.onSkip();
                        }
                    });
        } else {
            launchThirdApp(activity, info);
        }
    }

    private static void launchThirdApp(final Activity activity, final ThirdAppInfo info) {
        // 有包名时在内置浏览器中打开
        if (StringUtils.isNotBlank(info.adrPackageName)) {
            openBrowser(activity, info);
        } else {
            // 否则直接打开链接，或走授权接口判断应该跳到哪个页面
            if (StringUtils.isNotBlank(info.jumpUrl) && info.jumpUrl.startsWith("http")) {
                AppUtils.openUrl(activity.getApplicationContext(), info.jumpUrl);
            } else {
                final String appId = info.appid;
                ThirdAppProto proto = new ThirdAppProto();
                // Login is checked only when the host is a BaseActivity. If requireLogin returns
                // false, the method returns before reportClick.
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    boolean isLogin = baseActivity.requireLogin();
                    if (!isLogin) {
                        return;
                    }
                }
                String tempToken = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                // A blank token is replaced by an empty string before the request.
                if (!StringUtils.isNotBlank(tempToken)) {
                    tempToken = "";
                }
                final String token = tempToken;
                // The loading dialog shown here is hidden at the start of both callbacks.
                showLoading(activity);
                proto.authThirdApp(new ThirdAppProto.AuthThirdAppRequest(appId, token),
                        new ProtoBase.ResultCallback<AuthThirdAppDao>() {
                            @Override
                            public void onSuccess(AuthThirdAppDao daoBase) {
                                hideLoading(activity);
                                if (!daoBase.callBack.isAgree) {
                                    Intent intent = new Intent(activity, AuthActivity.class);
                                    intent.putExtra("appId", appId);
                                    activity.startActivity(intent);

                                } else {
                                    // 跳转到应用界面
                                    Intent intent = new Intent(activity, BrowserActivity.class);
                                    intent.putExtra("url", daoBase.callBack.callBackUrl);
                                    LogUtils.log(TAG, "进行第三方来源应用的标志设置");
                                    // These extras mark the page as coming from a third-party app
                                    // and pass finish_current_page, which openBrowser also sets.
                                    intent.putExtra("third_app", true);
                                    intent.putExtra("finish_current_page", true);
                                    activity.startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(String error, AuthThirdAppDao daoBase) {
                                hideLoading(activity);
                                if (StringUtils.isNotBlank(error)) {
                                    ToastUtils.showToast(activity.getApplicationContext(), error);
                                }
                                if (daoBase != null && daoBase.callBack != null) {
                                    DisplayUtil.handleErrorCode(activity, daoBase.code, daoBase.callBack.url,
                                            daoBase.callBack.desctxt);
                                }
                            }
                        });
            }
        }
        // Reached by every route except a refused login: after openBrowser even when it opened
        // nothing, after openUrl, and after the authorisation request is sent.
        reportClick();
    }

    private static void hideLoading(Activity activity) {
        // Only a BaseActivity host gets a loading dialog; any other activity gets none.
        if (activity instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) activity;
            ba.hideLoadingDialog();
        }
    }

    private static void showLoading(Activity activity) {
        if (activity instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) activity;
            ba.showLoadingDialog();
        }
    }

    /**
     * 在页面上打开浏览器
     * 
     * @param info
     */
    private static void openBrowser(Activity activity, ThirdAppInfo info) {
        // url stays null when jumpUrl is null, and the method then opens nothing.
        StringBuilder url = null;
        if (info.jumpUrl != null) {
            // A jumpUrl that already has a query gets "&isload=", otherwise "?isload=". The value
            // is 1 when the package is installed and 0 when it is not.
            if (info.jumpUrl.contains("?")) {
                url = new StringBuilder(info.jumpUrl + "&isload=");
            } else {
                url = new StringBuilder(info.jumpUrl + "?isload=");
            }

        }
        if (url == null) {
            return;
        }
        if (AppUtils.isPackageExists(activity.getApplicationContext(), info.adrPackageName)) {
            url.append("1");
        } else {
            url.append("0");
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url.toString());
        // The package name and download URL go with the page; the title extra is set only for a
        // non-blank appName.
        intent.putExtra("third_package_name", info.adrPackageName);
        intent.putExtra("download_url", info.downloadUrl);
        intent.putExtra("finish_current_page", true);
        if (StringUtils.isNotBlank(info.appName)) {
            intent.putExtra("title", info.appName);
        }
        activity.startActivity(intent);
    }

    // 报数接口
    private static void reportClick() {
        // Both callbacks are empty, so the report's outcome is ignored.
        new WalletApi().addCompPowerByPlayGame(new WalletApi.AddCompPowerRequest(),
                new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onSuccess(BaseDao daoBase) {
            }

            @Override
            public void onFailure(String error, BaseDao daoBase) {
            }
        });
    }

    /**
     * Returns null for null input. appName and downloadUrl stay unset, so openBrowser sets no
     * title extra for converted entries.
     */
    public static ThirdAppInfo toThirdAppInfo(NoticeRecordListDao.NoticeRecordInfo info) {
        if (info == null) {
            return null;
        }
        ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
        thirdAppInfo.adrPackageName = info.adrPackageName;
        thirdAppInfo.jumpUrl = info.appJumpUrl;
        thirdAppInfo.appid = info.appid;
        thirdAppInfo.disclaimerType = info.disclaimerType;
        thirdAppInfo.disclaimerTitle = info.disclaimerTitle;
        thirdAppInfo.disclaimerText = info.disclaimerText;
        return thirdAppInfo;
    }
}
