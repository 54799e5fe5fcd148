/*
 * Builds and shows the app's dialogs and turns their button events into ValidationCallback calls.
 * Most methods create a new CommonDialog on each call and pass it one of two listener types. An
 * ItemListener's onAdded and onRemoved branches dismiss the dialog and then forward to callback
 * methods. A BaseClickListener hands the dialog to callback.onSuccess without dismissing it. A
 * second group uses AlertDialog single-choice lists, and the rest of the public methods only
 * delegate to others. The upgrade dialogs end in DisplayUtil.forceLogout. checkRapidClick keeps
 * its click count in static fields shared by all callers and, after enough quick clicks, opens a
 * list for switching ProtoBase.baseUrl.
 */
package com.belveria.wallet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.callback.ItemListener;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.belveria.wallet.widget.dialog.RedPacketDialog;
import com.belveria.wallet.widget.listdialog.ListDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 弹窗工具类
 */
public class DialogUtil {
    //记录第一次点击的时间
    public static long lastClickTime;
    //点击的次数
    public static int clickCount = 0;
    //点击多少次弹窗
    public static int clickThreshold = 10;
    private static final String TAG = "DialogUtil";

    /**
     * 展示升级提示
     */
    public static void showUpgradeDialog(final Activity activity, final String url, String message, String okString, String cancelString) {
        //防止参数为null
        if (StringUtils.isBlank(url) || StringUtils.isBlank(message)) {
            // A blank url or message logs and returns before any dialog is built, so no logout
            // follows.
            LogUtils.logMessage("升级配置的url或者内容为null");
            return;
        }
        // The anonymous listener captures this instance so that each branch dismisses the same
        // dialog it belongs to.
        final CommonDialog dialog = new CommonDialog();
        // Both branches dismiss first and then call forceLogout. onAdded passes null, so the login
        // screen opens without a url extra, while onRemoved forwards the upgrade url.
        dialog.showConfirmDialog(activity, "", message, okString, cancelString, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
                DisplayUtil.forceLogout(activity, null);
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                DisplayUtil.forceLogout(activity, url);
            }
        });
    }

    /**
     * 展示升级提示
     */
    public static void showUpgradeDialogWithCallback(final Activity activity, final String url, String message, String okString, String cancelString, final ValidationCallback callback) {
        //防止参数为null
        if (StringUtils.isBlank(url) || StringUtils.isBlank(message)) {
            LogUtils.logMessage("升级配置的url或者内容为null");
            return;
        }
        final CommonDialog dialog = new CommonDialog();
        // onAdded only closes the dialog and reports nothing to callback. onRemoved closes it and
        // calls callback.onCancel, so callback must be non-null whenever that branch can fire.
        dialog.showConfirmDialog(activity, "", message, okString, cancelString, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    /**
     * 展示升级提示，点击确定时记录时间和版本
     */
    public static void showRedirectDialog(final Activity activity, final String newVersion, final String url, String message, String okString, String cancelString, final ValidationCallback callback) {
        //防止参数为null
        if (StringUtils.isBlank(url) || StringUtils.isBlank(message)) {
            LogUtils.logMessage("升级配置的url或者内容为null");
            return;
        }
        final CommonDialog dialog = new CommonDialog();
        dialog.showConfirmDialog(activity, "", message, okString, cancelString, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                // After dismissing, this branch stores the current time in milliseconds, as a
                // string, under datetime, and stores newVersion under app_version_name, both
                // through the application context.
                dialog.dismiss();
                //点击确定
                SpUtil.saveString(activity.getApplicationContext(), "datetime", String.valueOf(System.currentTimeMillis()));
                SpUtil.saveString(activity.getApplicationContext(), "app_version_name", newVersion);
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                // The cancel branch reports onCancel and only logs the url; nothing in this method
                // opens it.
                callback.onCancel();
                LogUtils.log(TAG, "需要跳转的url是——>" + url);
            }
        });
    }

    /**
     * 展示消息弹窗
     */
    public static void showMessageDialog(Activity activity, String title, String text) {
        // Blank text shows nothing; showTextDialog further down makes the same CommonDialog call
        // without this check.
        if (StringUtils.isBlank(text)) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        dialog.showQrCodeDialog(activity, title, text);
    }

    /**
     * 确定-取消弹窗
     */
    public static void showConfirmDialog(Context context, String title, String message, String ok, String cancel, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // A null or blank title becomes an empty string. onAdded maps to callback.onSkip and
        // onRemoved to callback.onCancel, and each dismisses before calling back.
        dialog.showConfirmDialog(context, StringUtils.isBlank(title) ? "" : title, message, ok, cancel, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
                callback.onSkip();
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    /**
     * 双按钮弹窗
     */
    public static void showOptionDialog(Context context, String title, String message, String ok, String cancel, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // Same title rule and the same onAdded to onSkip, onRemoved to onCancel mapping as
        // showConfirmDialog, through showSimpleTwoButtonDialog.
        dialog.showSimpleTwoButtonDialog(context, StringUtils.isBlank(title) ? "" : title, message, ok, cancel, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
                callback.onSkip();
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    /**
     * 双按钮弹窗(通知权限样式)
     */
    public static void showCancelableDialog(Context context, String title, String message, String ok, String cancel, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // Same title rule and callback mapping again, through showNotificationAuthorityDialog.
        dialog.showNotificationAuthorityDialog(context, StringUtils.isBlank(title) ? "" : title, message, ok, cancel, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
                callback.onSkip();
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    /**
     * 含有返回值的弹窗，确认时不关闭弹窗
     */
    public static void showDialogWithResult(Context context, String title, String items, final ValidationCallback<CommonDialog> callback) {
        final CommonDialog dialog = new CommonDialog();
        // onAdded dismisses and calls onSkip. onRemoved leaves the dialog open and hands it, with
        // the item, to callback.onError, so the callback decides when to dismiss.
        dialog.showLoginDialog(context, title, items, new ItemListener() {
            @Override
            public void onAdded(Object item) {
                super.onAdded(item);
                dialog.dismiss();
                callback.onSkip();
            }

            @Override
            public void onRemoved(Object item) {
                super.onRemoved(item);
                // The item must be a String or this cast throws ClassCastException.
                callback.onError(dialog, (String) item);
            }
        });
    }

    /**
     * 单个点击事件
     */
    public static void showActionDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // The click only hands the dialog to callback.onSuccess; nothing here dismisses it, so the
        // callback has to.
        dialog.showOneButtonDialog(context, title, message, confirmText, new BaseClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess(dialog);
            }
        });
    }

    /**
     * 带图标的单按钮弹窗（签到样式）
     */
    public static void showButtonDialog(Context context, String title, String message, String iconUrl, String ok, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // As in showActionDialog, the click passes the dialog to onSuccess without dismissing it;
        // iconUrl is handed to CommonDialog unchanged.
        dialog.showSignInDialog(context, title, message, iconUrl, ok, new BaseClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess(dialog);
            }
        });
    }

    /**
     * 显示协议弹窗
     */
    public static void showDialogDirect(final Context context, String title, String message, String okString, final ValidationCallback callback) {
        CommonDialog dialog = new CommonDialog();
        // The callback goes straight to showProtocolDialog, so which of its methods fire is
        // decided there, not here.
        dialog.showProtocolDialog(context, title, message, okString, callback);
    }

    /**
     * 显示可选择的网页弹窗
     */
    public static void showDialogDirectAlt(final Context context, String title, String message, String okString, final ValidationCallback callback) {
        CommonDialog dialog = new CommonDialog();
        dialog.showSelectableWebDialog(context, title, message, okString, callback);
    }

    /**
     * 简单的弹窗
     */
    public static void showSimpleDialog(final Context context, String title, String message, final ValidationCallback callback) {
        CommonDialog dialog = new CommonDialog();
        dialog.showWebDialog(context, title, message, callback);
    }

    /**
     * 显示loading弹窗
     */
    public static void showLoading(final Context context) {
        CommonDialog dialog = new CommonDialog();
        dialog.showTodayProfitDialog(context);
    }

    /**
     * 显示今日指数弹窗
     */
    public static void hideLoading(final Context context) {
        CommonDialog dialog = new CommonDialog();
        dialog.showTodayIndexDialog(context);
    }

    /**
     * 带类型的dialog
     */
    public static void showIndexedDialog(final Context context, int type, String message, String problem, final ValidationCallback callback) {
        final CommonDialog dialog = new CommonDialog();
        // type and problem reach showErrorDialog unchanged; the click passes the dialog to
        // onSuccess without dismissing it.
        dialog.showErrorDialog(context, type, message, problem, new BaseClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess(dialog);
            }
        });
    }

    /**
     * 检测快速点击
     */
    public static void checkRapidClick(final Context context) {
        // A zero count starts a new sequence by stamping its first click time. The counter and the
        // stamp are static, so clicks from any screen add to the same sequence.
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis();//获取第一次点击的时间
        }
        clickCount++;
        // This is whole seconds since the first click, minus 3; integer division keeps offset at
        // or below zero until 4000 ms have passed. For example, a tenth click 3999 ms in gives 3 -
        // 3 = 0 and opens the list, while a click at 4200 ms gives 4 - 3 = 1 and resets.
        long offset = (System.currentTimeMillis() - lastClickTime) / 1000 - 3;
        if (offset <= 0) {//三秒内完成连续点击
            // The equality test fires once, and the reset right after it makes the next click
            // start a new sequence.
            if (clickCount == clickThreshold) {//点击10次，显示地址
                showApiAddressDialog(context);
                clickCount = 0;
                lastClickTime = 0;
            }
        } else {//超时没有完成，恢复原状
            // The late click itself is dropped: the count goes to zero rather than one, so the
            // following click stamps a new first time.
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    /**
     * 显示地址列表
     */
    private static ListDialog showApiAddressDialog(final Context context) {
        // The entries come from ProtoBase.BASE_URLS in array order, so the index the list returns
        // maps straight back into baseUrls.
        final List<String> baseUrls = Arrays.asList(ProtoBase.BASE_URLS);
        LogUtils.log(TAG, "当前的API地址是——>" + ProtoBase.baseUrl);
        ListDialog listDialog = new ListDialog(context, baseUrls, ProtoBase.baseUrl, new ValidationCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                super.onSuccess(data);
                // wallet/app/ is appended before the comparison. When the result equals the
                // current baseUrl, nothing is written and no toast is shown.
                String newApiAddress = baseUrls.get(data) + "wallet/app/";
                if (!ProtoBase.baseUrl.equals(newApiAddress)) {
                    // Changes the static address read at runtime and also persists it under
                    // sp_current_api_address.
                    ProtoBase.baseUrl = newApiAddress;
                    SpUtil.saveString(context.getApplicationContext(), "sp_current_api_address", newApiAddress);
                    Toast.makeText(context.getApplicationContext(), R.string.exchange_address_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
        listDialog.show();
        // The returned dialog is already showing; checkRapidClick does not use the return value.
        return listDialog;
    }

    /**
     * 密码弹窗
     */
    public static void showPasswordDialog(final Context context, final String oldPass, final ValidationCallback<String> callback) {
        CommonDialog dialog = new CommonDialog();
        dialog.showPassValidateDialog(context, oldPass, new ValidationCallback<String>() {
            @Override
            public void onSuccess(String password) {
                super.onSuccess(password);
                // An empty or null entry returns without any callback and leaves the dialog open.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                // A match reports onSuccess before dismissing. A mismatch shows the error toast
                // and calls onDismiss, but this branch leaves the dialog open.
                if (password.equals(oldPass)) {
                    callback.onSuccess(password);
                    dialog.dismiss();
                } else {
                    ToastUtils.showShortToast(context, context.getString(R.string.hd_err_pass));
                    LogUtils.log(TAG, "密码错误");
                    callback.onDismiss();
                }
            }
        });
    }

    /**
     * 显示红包弹窗
     */
    public static void showInputDialog(final Context context, String message, final ValidationCallback callback) {
        // RedPacketDialog receives the callback directly and is shown at once.
        RedPacketDialog dlg = new RedPacketDialog(context, message, callback);
        dlg.show();
    }

    /**
     * 单选器
     */
    public static void showSingleChoiceDialog(final Context context, String[] items, int checked, final ValidationCallback callback) {
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    callback.onSuccess(which);
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 二选一(第一项对应onSkip)
     */
    public static void showSingleChoiceDialogReversed(final Context context, String message, String cancel, int checked, final ValidationCallback callback) {
        String[] items = new String[]{message, cancel};
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0, the message item, maps to onSkip, and index 1, the cancel item,
                        // maps to onStart; showTwoOptionDialog maps the same indexes the other way
                        // round.
                        switch (which) {
                            case 0:
                                callback.onSkip();
                                break;
                            case 1:
                                callback.onStart();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 二选一
     */
    public static void showTwoOptionDialog(final Context context, String message, String message2, final ValidationCallback callback) {
        String[] items = new String[]{message, message2};
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                callback.onStart();
                                break;
                            case 1:
                                callback.onSkip();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 展示文本弹窗
     */
    public static void showTextDialog(Context context, String title, String text) {
        // Unlike showMessageDialog, blank text is not filtered out before the dialog is shown.
        new CommonDialog().showQrCodeDialog(context, title, text);
    }

    /**
     * 展示消息弹窗
     */
    public static void showMessageDialogAlt(Context context, String title, String text, ValidationCallback callback) {
        CommonDialog dialog = new CommonDialog();
        dialog.showRechargeDialog(context, title, text, callback);
    }

    /**
     * 单按钮弹窗，onSuccess 收到弹窗并负责关闭
     */
    public static void showConfirmDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        showActionDialog(context, title, message, confirmText, callback);
    }

    /**
     * This method and the three overloads below differ only in name; each delegates unchanged to
     * showActionDialog.
     */
    public static void showDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        showActionDialog(context, title, message, confirmText, callback);
    }

    public static void showHintDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        showActionDialog(context, title, message, confirmText, callback);
    }

    public static void showRejectionDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        showActionDialog(context, title, message, confirmText, callback);
    }

    public static void showSingleButtonDialog(Context context, String title, String message, String confirmText, final ValidationCallback callback) {
        showActionDialog(context, title, message, confirmText, callback);
    }

    /**
     * 确定-取消弹窗，确定走 onCancel，取消走 onSkip
     */
    public static void showDialog(Context context, String title, String message, String ok, String cancel, final ValidationCallback callback) {
        // Delegates to the six-argument showConfirmDialog, where onAdded leads to onSkip and
        // onRemoved leads to onCancel.
        showConfirmDialog(context, title, message, ok, cancel, callback);
    }

    /**
     * 网页协议弹窗，勾选后提交走 onSuccess(弹窗)，关闭走 onFinish
     */
    public static void showWebDialog(Context context, String title, String url, String okString, final ValidationCallback<Dialog> callback) {
        // url is passed on as the message argument of showDialogDirect, which hands it to
        // showProtocolDialog.
        showDialogDirect(context, title, url, okString, callback);
    }

    /**
     * 输入密码并与 passPhrase 比对，一致时 onSuccess(密码)
     */
    public static void verifyPassword(Context context, String passPhrase, final ValidationCallback<String> callback) {
        // passPhrase becomes the value the entry must equal; an empty entry is ignored and a
        // mismatch reaches callback.onDismiss.
        showPasswordDialog(context, passPhrase, callback);
    }
}
