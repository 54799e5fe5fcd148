/*
 * Support-library base fragment that caches the application context in onCreate and provides a
 * loading dialog built once, a login check, and helpers that start activities through explicit
 * intents. Navigation builds intents with the cached application context, so these helpers are
 * only usable from onCreate onward. onDetach clears the fragment's child fragment manager through
 * reflection, so a later attach does not reuse one bound to the old host.
 */
package com.belveria.wallet.fragment2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.StringUtils;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    protected Context appContext;
    /**
     * 提示对话框
     */
    public Dialog loadingDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes an attached activity in onCreate; until this runs, appContext is null and
        // getAppContext returns null.
        appContext = getActivity().getApplicationContext();
    }

    /**
     * 获取apllication 的context
     *
     * @return the app context
     */
    public Context getAppContext() {
        return appContext;
    }

    public void showLoading() {
        // Built lazily, and only when attached, because Dialog needs an activity context.
        if (loadingDialog == null) {
            if (getActivity() == null) return;
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (loadingDialog.isShowing())
            return;
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing())
            return;
        loadingDialog.dismiss();
    }

    protected boolean isLoggedIn() {
        return AppCache.getInstance() != null && AppCache.getInstance().cacheDataRoot != null && AppCache.getInstance().cacheDataRoot.userInfoDao != null && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
    }

    protected boolean requireLogin() {
        if (isLoggedIn()) return true;
        if (getActivity() != null) startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true), 1000);
        return false;
    }

    /**
     * Uses a null bundle, so the intent carries no extras.
     */
    public void navigateTo(Class t) {
        navigateToWithExtras(t, null);
    }

    public void navigateToWithExtras(Class<?> t, Bundle bundle) {
        Intent intent = new Intent();
        // The intent only needs a context for its component, so the application context works
        // here, and the fragment's startActivity still goes through its host.
        intent.setClass(getAppContext(), t);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public void navigateForResult(Class t, int requestCode) {
        navigateForResultWithExtras(t, null, requestCode);
    }

    public void navigateForResultWithExtras(Class<?> t, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getAppContext(), t);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result comes back to this fragment's onActivityResult with the given requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected void setViewVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The private support-library field mChildFragmentManager is set to null after detach.
            // A renamed or missing field rethrows as a RuntimeException, and other exceptions such
            // as security errors are ignored.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (Exception ignored) {
        }
    }
}
