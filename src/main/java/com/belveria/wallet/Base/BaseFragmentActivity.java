/*
 * Base activity that wraps its context with the saved language, locks the screen to portrait, sets
 * a white status bar and reports app start to the push agent before running the initData, initView
 * and initLayout hooks in that fixed order. Subclasses also get title-bar helpers that look up
 * fixed view ids, a single lazily built loading dialog held in loadingDialog and loadingView,
 * soft-keyboard hiding, a login check that can open the login screen, and analytics resume and
 * pause reporting. The dialog fields live until onDestroy dismisses the dialog and clears them.
 */
package com.belveria.wallet.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.locale.LanguageUtil;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Subclasses must implement setStatusTheme; the three init hooks default to doing nothing, so
 * overriding them is optional.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    public static final String TAG = "BaseFragmentActivity";
    /**
     * Built on the first showLoading call and reused after that, so both showLoading variants
     * share one dialog and one content view.
     */
    public Dialog loadingDialog = null;
    protected TextView titleView;
    protected ImageView backImage;
    private InputMethodManager inputMethodManager;
    private View loadingView = null;

    @Override
    protected void attachBaseContext(Context paramContext) {
        LogUtils.log(TAG, "attachBaseContext");
        // Wrapping the context here, before onCreate, makes every resource this activity loads
        // resolve in the saved language.
        super.attachBaseContext(LanguageUtil.applySavedLanguage(paramContext));
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Cached here because onTouchEvent and the keyboard helpers use it; they depend on
        // onCreate having run first.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        PushAgent.getInstance(this).onAppStart();
        // The hooks run after the shared setup, so an override can rely on the input manager and
        // status bar already being set.
        initData();
        initView();
        initLayout();
    }


    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Activity.onTouchEvent only sees touches no view consumed, so a tap on empty space whose
        // action code is 0 hides the keyboard of the focused view; the event still goes to super.
        if (paramMotionEvent.getAction() == 0)
            if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null))
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        return super.onTouchEvent(paramMotionEvent);
    }

    public void hideSoftKeyboard() {
        if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null))
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }

    public void toggleSoftKeyboard() {
        // Toggles, so calling it twice in a row shows and then hides the keyboard.
        inputMethodManager.toggleSoftInput(0, 2);
    }


    public abstract void setStatusTheme(int paramInt);

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initLayout() {
    }

    /**
     * The layout must contain iv_back, because each branch calls findViewById and then uses the
     * result. When shown, the arrow simply finishes the activity.
     */
    protected void setBackVisible(boolean paramBoolean) {
        if (paramBoolean) {
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    finish();
                }
            });
        } else
            findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    /**
     * Same as the one-argument form, except the arrow calls callback.onCancel instead of
     * finishing, so the caller decides whether to leave; callback must be non-null when the arrow
     * is shown.
     */
    protected void setBackVisible(boolean paramBoolean,
                                  final ValidationCallback callback) {
        if (paramBoolean) {
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    callback.onCancel();
                }
            });
        } else
            findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    /**
     * Always makes tv_cancel visible; hide it again with setRightTextCancelVisible(false).
     */
    protected void setCancelAction(final ValidationCallback callback) {
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                callback.onCancel();
            }
        });
    }

    protected void setRightTextCancelVisible(boolean paramBoolean) {
        LogUtils.log(TAG, "setRightTextCancelVisible " + paramBoolean);
        if (paramBoolean) findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
    }

    /**
     * This is an overload taking String, so a String argument binds here rather than to
     * Activity.setTitle(CharSequence). A blank title is ignored and the layout text stays, and a
     * layout without tv_title is tolerated.
     */
    protected void setTitle(String paramString) {
        if (StringUtils.isNotBlank(paramString)) {
            TextView localTextView = (TextView) findViewById(R.id.tv_title);
            if (localTextView != null)
                localTextView.setText(paramString);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the window goes away avoids a leaked window; nulling
        // both fields lets any later showLoading build a fresh dialog.
        if ((this.loadingDialog != null) && this.loadingDialog.isShowing())
            this.loadingDialog.dismiss();
        this.loadingView = null;
        this.loadingDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public boolean isLogin() {
        // Each link of the chain is null-checked, so logged in means only that a non-blank token
        // is cached.
        return (AppCache.getInstance() != null) && (AppCache.getInstance().cacheDataRoot != null) && (AppCache.getInstance().cacheDataRoot.userInfoDao != null) && (StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token));
    }

    /**
     * When not logged in, opens the login screen with need_login true and request code 1000 and
     * returns false, so callers should stop and handle the result in onActivityResult.
     */
    public boolean checkLogin() {
        if (isLogin()) return true;
        else
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("need_login", true), 1000);
        return false;
    }

    public void showLoading() {
        // Posted to the UI thread, so it may be called from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity());
                    // The owner is recorded so the check below can skip showing once this activity
                    // is destroyed.
                    loadingDialog.setOwnerActivity(getActivity());
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(loadingView);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                // Repeated calls while the dialog is up do nothing, so dialogs never stack.
                if (loadingDialog.isShowing()) return;
                // Activity.isDestroyed exists only from API 17, so older devices show the dialog
                // without that check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (loadingDialog.getOwnerActivity() != null && !loadingDialog.getOwnerActivity().isDestroyed())
                        loadingDialog.show();
                } else {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and sets contentTv before showing. If the dialog is already
     * showing, the method returns before the text is set, so calling it with "A" and then "B"
     * leaves "A" on screen.
     */
    public void showLoading(String paramString) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new Dialog(this);
            this.loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setContentView(this.loadingView);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (this.loadingDialog.isShowing()) return;
        if (this.loadingView != null) {
            TextView localTextView = (TextView) loadingView.findViewById(R.id.contentTv);
            localTextView.setText(paramString);
        }
        this.loadingDialog.show();
    }

    public void hideLoading() {
        // Posted to the UI thread like showLoading; does nothing when no dialog was built or it is
        // already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((loadingDialog != null) && (loadingDialog.isShowing()))
                    loadingDialog.dismiss();
            }
        });
    }

    protected void setLineVisible(boolean paramBoolean) {
        // Layouts without lineView are allowed; the call then does nothing.
        if (findViewById(R.id.lineView) == null) {
            return;
        }
        if (paramBoolean) {
            findViewById(R.id.lineView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lineView).setVisibility(View.GONE);
        }
    }

    /**
     * Returns this activity, so anonymous inner classes such as the Runnable in showLoading can
     * reach it.
     */
    public Activity getActivity() {
        return this;
    }
}
