/*
 * Shows, at most once per phone number, a prompt to bind Google validation when the server reports
 * the current user as unbound. showGoogleValidationDialogIfNeeded reads the cached user's phone
 * and checks a per-phone SharedPreferences flag, calling checkGoogleStatus only while that flag is
 * unset. On success it sets the flag, stores the returned status in
 * ApiConstants.BindActions.currentStatus, and for status "unbind" posts showBindGoogleDialog to
 * the UI thread, whose dialog callback starts GoogleCodeBuildActivity.
 */
package com.belveria.wallet.activity.validation.google;

import android.app.Activity;
import android.content.Intent;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.validation.GoogleCodeBuildActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CheckGoogleStatusDao;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.utils.callback.ValidationCallback;

public class GoogleValidationHelper {

    private static final String TAG = "GoogleValidationHelper";

    /**
     * 判断一次是否需要显示绑定谷歌验证码的弹框:
     * 1.当前用户未绑定谷歌验证码时弹出
     * 2.判断过一次后以手机号码记入SP，下次不再判断
     */
    public static void showGoogleValidationDialogIfNeeded(final Activity activity) {
        LogUtils.log(TAG, "judgeNeedShowGoogleValidationDialog");
        if (activity == null) {
            return;
        }
        final String phone;
        // Any exception while walking the cache chain aborts silently, so no request is made
        // without a phone.
        try {
            phone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (StringUtils.isNotBlank(phone)) {
            // The key is the phone plus a fixed suffix, so each account on the device is tracked
            // separately; a missing key reads as false.
            boolean hasShown = SpUtil.getBoolean(activity.getApplicationContext(), phone + "_Gvalidation_dialog_shown", false);
            //没有显示过,请求接口判断是否要显示
            if (!hasShown) {
                final String savedPhone = phone;
                new GoogleAuthProto().checkGoogleStatus(new GoogleAuthProto.CheckGoogleStatusRequest(), new ProtoBase.ResultCallback<CheckGoogleStatusDao>() {

                    @Override
                    public void onSuccess(CheckGoogleStatusDao info) {
                        //记录已经判断过，下次不再请求
                        SpUtil.saveBoolean(activity.getApplicationContext(), savedPhone + "_Gvalidation_dialog_shown", true);
                        //解析结果
                        if (info != null && info.result != null && StringUtils.isNotBlank(info.result.status)) {
                            //保存当前的谷歌验证状态
                            ApiConstants.BindActions.currentStatus = info.result.status;
                            if (info.result.status.equals("unbind")) {
                                // The result callback is not assumed to be on the main thread, so
                                // the dialog is posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBindGoogleDialog(activity);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo, CheckGoogleStatusDao info) {

                    }
                });
            }
        }

    }

    private static void showBindGoogleDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        DialogUtil.showConfirmDialog(activity, activity.getString(R.string.gentle_hint), activity.getString(R.string.bind_google_validation_hint),
                activity.getString(R.string.bind_right_now), activity.getString(R.string.cancel), new ValidationCallback() {

                    // Only onCancel is overridden, and it is what opens GoogleCodeBuildActivity;
                    // which dialog button maps to it is decided inside DialogUtil.
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        activity.startActivity(new Intent(activity, GoogleCodeBuildActivity.class));
                    }
                });
    }
}
