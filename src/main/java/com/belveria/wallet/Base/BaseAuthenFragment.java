/*
 * Base fragment giving subclasses a loading dialog that is built once, a context that falls back
 * to the application context while detached, a login check, and an authentication prompt. The
 * login check reads the token through the AppCache chain, and requireLogin uses that check before
 * opening LoginActivity. showAuthenHint picks its dialog from the shared
 * BaseApplication.defaultWalletId, so its result depends on that global value at call time. The
 * dialogs and navigation use getActivity(), so they are meant to be called while the fragment is
 * attached.
 */
package com.belveria.wallet.Base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.CommonDialog;

public class BaseAuthenFragment extends com.shizhefei.fragment.BaseFragment {
    /**
     * 提示对话框
     */
    private Dialog loadingDialog = null;

    /**
     * The dialog is built once and reused; nothing is shown while the fragment is detached.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            // A Dialog needs an activity context, so a detached fragment returns here and shows
            // nothing; a later call while attached builds the dialog.
            if (getActivity() == null) return;
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isShowing guard makes repeated showLoading calls harmless; one dismissLoading then
        // hides it.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * The host activity, or the application context while the fragment is detached.
     */
    public Context getHostContext() {
        return getActivity() != null ? getActivity() : BaseApplication.getAppContext();
    }

    /**
     * Both this and getAttachedContext just return getHostContext, so all three give the same
     * context.
     */
    public Context getSafeContext() {
        return getHostContext();
    }

    public Context getAttachedContext() {
        return getHostContext();
    }

    /**
     * Only the wallet ids "2", "0" and "-1" produce a dialog; any other value returns without
     * showing anything. A blank reason is replaced by a default string resource that differs
     * between the two branches.
     */
    protected void showAuthenHint(String reason) {
        if (BaseApplication.defaultWalletId.equals("2")) {
            if (StringUtils.isBlank(reason)) reason = getString(R.string.dig_treasure_after_authen_already);
            DialogUtil.showActionDialog(getActivity(), "", reason, getString(R.string.i_know), new ValidationCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    // The callback's data is cast straight to CommonDialog, so DialogUtil must
                    // pass the dialog itself here or this cast throws.
                    CommonDialog dialog = (CommonDialog) data;
                    dialog.dismiss();
                }
            });
        } else if (BaseApplication.defaultWalletId.equals("0") || BaseApplication.defaultWalletId.equals("-1")) {
            if (StringUtils.isBlank(reason)) reason = getString(R.string.need_auhten_when_dig_treasure);
            DialogUtil.showConfirmDialog(getActivity(), getString(R.string.gentle_hint), reason, getString(R.string.go_to_authen), getString(R.string.cancel), new ValidationCallback() {
                @Override
                public void onCancel() {
                    // In this confirm dialog, navigation runs from onCancel; for "-1" the
                    // logged-in and logged-out branches start the same AuthenRegionActivity with
                    // no extras.
                    super.onCancel();
                    if (BaseApplication.defaultWalletId.equals("-1")) {
                        if (BaseApplication.loggedIn) {
                            startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
                        }
                    } else if (BaseApplication.defaultWalletId.equals("0")) {
                        // For "0" the channel name travels under the key
                        // validation_rejection_reason, so AuthenRegionActivity reads it with that
                        // key.
                        startActivity(new Intent(getActivity(), AuthenRegionActivity.class).putExtra("validation_rejection_reason", BaseApplication.channelName));
                    }
                }
            });
        }
    }

    protected boolean isLoggedIn() {
        // True only when every link from AppCache down to the token is non-null and the token is
        // not blank; any null link counts as logged out.
        return AppCache.getInstance() != null && AppCache.getInstance().cacheDataRoot != null && AppCache.getInstance().cacheDataRoot.userInfoDao != null && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
    }

    protected boolean requireLogin() {
        if (isLoggedIn()) return true;
        // Login opens for result with request code 1000 and need_login=true; while detached
        // nothing is launched, but false is still returned, so callers must stop either way.
        if (getActivity() != null) startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true), 1000);
        return false;
    }
}
