/*
 * Asks the user to redraw the stored gesture pattern, or to enter the login password instead,
 * before going on. The "gesture_validation_type" extra picks both the layout and what success
 * does. Each drawn pattern is compared with the stored one, and failures count toward the stored
 * limit; reaching the limit logs the user out and opens the login screen. A match or an accepted
 * password leads to onValidationSuccess, which opens the main tabs (type 0), finishes (2 and 3) or
 * asks the server to turn the gesture lock off (1).
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.belveria.wallet.widget.unlockview.UnlockView;

/**
 * 验证原手势密码
 */

public class ValidateOriginGesturePwdActivity extends BaseActivity {

    private static final String TAG = "ValidateOriginGesturePwdActivity";
    private TextView nickNameTv, hintTv, validateOriginPwdTv;
    private ImageView userPhotoIv;
    /**
     * 原手势密码
     */
    private String gesturePwd = "";

    /**
     * This is -1 when the extra is absent. Any value other than 0 to 3 gets the draw hint, the
     * different-from-last-time retry message, and on success only a counter reset, without leaving
     * the screen.
     */
    private int gestureValidationType = -1;

    private UnlockView unlockView;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_validate_origin_gesture_pwd);
        setTitleText(getString(R.string.validate_origin_gesture_pwd));
        // The title-bar back action shares startPush with the system back key, so both leave the
        // same way.
        setBackVisible(true, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                startPush();
            }
        });
    }

    /**
     * For types 2 and 3, leaving without a match returns RESULT_OK with
     * validate_fail_and_exit=true, whereas a passed check finishes without setting a result. Other
     * types just finish.
     */
    private void startPush() {
        if (gestureValidationType == 2) {
            Intent i = new Intent();
            i.putExtra("validate_fail_and_exit", true);
            setResult(RESULT_OK, i);
        } else if (gestureValidationType == 3) {
            Intent i = new Intent();
            i.putExtra("validate_fail_and_exit", true);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // initViewModel and loadData use these fields, so they rely on this binding having run
        // first.
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        userPhotoIv = (ImageView) findViewById(R.id.userPhotoIv);
        validateOriginPwdTv = (TextView) findViewById(R.id.validateOriginPwdTv);
        //手势锚点
        unlockView = (UnlockView) findViewById(R.id.unlockView);
        unlockView.setMode(33);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        Intent intent = getIntent();
        if (intent != null) {
            gestureValidationType = intent.getIntExtra("gesture_validation_type", -1);
        }

        // A failure count whose wait has elapsed is cleared before anything is shown. The stored
        // pattern is then cached in gesturePwd for every later comparison on this screen.
        GestureHelper.resetErrorCountIfExpired(getApplicationContext());
        gesturePwd = GestureHelper.getGesturePwd(getApplicationContext());
        // Types 0 and 3 show the photo and nickname without a title bar; every other type shows
        // the draw prompt under the title.
        if (gestureValidationType == 0 || gestureValidationType == 3) {
            showNicknameMode();
        } else {
            showDrawHint();
        }
    }

    private void showDrawHint() {
        hintTv.setText(R.string.draw_origin_gesture_pwd);

        DisplayUtil.setViewMargins(hintTv, 0,
                DisplayUtil.dpToPx(getApplicationContext(), getResources().getDimension(R.dimen.activity_vertical_margin_bigger)), 0, 0);
    }

    private void showNicknameMode() {
        findViewById(R.id.titleBarView).setVisibility(View.GONE);
        userPhotoIv.setVisibility(View.VISIBLE);
        nickNameTv.setVisibility(View.VISIBLE);
        String nickName = GestureHelper.getNickName(getApplicationContext());
        // A blank stored nickname leaves the layout's default text in place.
        if (StringUtils.isNotBlank(nickName)) {
            nickNameTv.setText(nickName);
        }

    }

    @Override
    protected void loadData() {
        super.loadData();

        validateOriginPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        //画手势锁监听
        unlockView.setOnUnlockListener(new UnlockView.OnUnlockListener() {
            @Override
            public boolean checkPassword(String s) {
                // Plain string equality against the cached pattern; the string's format comes from
                // UnlockView.
                if (s.equals(gesturePwd)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onUnlockSuccess() {
                onValidationSuccess();
            }

            @Override
            public void onUnlockFail() {
                // The counter is raised before the remaining-count text and the limit check, so
                // both include this failure. Example: with errorCount 5 and one earlier failure,
                // the hint shows 3 left.
                GestureHelper.increaseGesturePwdErrNum(getApplicationContext());

                if (gestureValidationType == 1
                        || gestureValidationType == 2
                        || gestureValidationType == 0
                        || gestureValidationType == 3) {
                    hintTv.setText(getString(R.string.origin_gesture_pwd_err_and_can_draw) + GestureHelper.getRemainingErrorCount(getApplicationContext()) + getString(R.string.times));
                } else {
                    hintTv.setText(R.string.draw_again_because_different_with_last_time);
                }
                hintTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                shakeHintView();

                // 错误次数达到上限，提示后重新登录
                if (GestureHelper.isGesturePwdErrorLimitReached(getApplicationContext())) {
                    ToastUtils.showToast(getActivity(), GestureHelper.getLoginErrorMsg(getApplicationContext()));
                    requestLogoutToLogin();
                }
            }
        });
    }

    private void shakeHintView() {
        // CycleInterpolator(3) makes the hint swing horizontally by up to 10 px for three cycles
        // within 800 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        translateAnimation.setDuration(800);
        hintTv.startAnimation(translateAnimation);
    }

    /**
     * 手势验证成功
     */
    private void onValidationSuccess() {
        // A null entity with the reset flag writes only zeros to the failure counter and last
        // failure time, so every success path starts from a clean count.
        GestureHelper.saveGesturePwdEntity(getApplicationContext(), null, true);

        // Type 1 stays open until the server answers the close request.
        if (gestureValidationType == 0) {
            startActivity(new Intent(getActivity(), TabMainActivity.class));
            finish();
        } else if (gestureValidationType == 2 || gestureValidationType == 3) {
            finish();
        } else if (gestureValidationType == 1) {
            //关闭手势验证
            requestCloseGesture();
        }

    }

    /**
     * 关闭手势密码
     */
    private void requestCloseGesture() {
        showLoadingDialog();
        // Sends the "close" action with the current pattern while the loading dialog covers the
        // screen.
        new WalletApi().updateGesturePwd(new WalletApi.UpdateGesturePwdRequest("close", gesturePwd), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), getString(R.string.close_success));
                setResult(RESULT_OK, new Intent().putExtra("gesture_pwd", ""));
                // Hands the caller an empty pattern and clears the local one through
                // saveGesturePwd, which also zeroes the counters, so needGesturePwdValidation then
                // returns false.
                GestureHelper.saveGesturePwd(getApplicationContext(), "");
                finish();
            }

            @Override
            public void onFailure(String msg, BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                // The toast always shows. The error-code handler runs only when the response
                // carries a result, and the screen stays open either way.
                if (baseDao != null && baseDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                }
            }
        });
    }

    /**
     * 忘记密码。弹出密码校验
     */
    private void showPasswordDialog() {
        DialogUtil.showDialogWithResult(getActivity(), getString(R.string.confirm), getString(R.string.cancel),
                new ValidationCallback<CommonDialog>() {

                    @Override
                    public void onError(CommonDialog dialog, String string) {
                        super.onError(dialog, string);
                        // The dialog reports the typed password through onError; a blank entry
                        // only shows a toast and never reaches the server.
                        if (StringUtils.isBlank(string)) {
                            ToastUtils.showToast(getActivity(), getString(R.string.pass_not_null));
                        } else {
                            verifyPassword(dialog, string);
                        }
                    }
                });
    }

    /**
     * 验证登录密码
     */
    private void verifyPassword(final CommonDialog dialog, String string) {
        showLoadingDialog();
        new WalletApi().checkLoginPwd(new WalletApi.CheckLoginPwdRequest(string, "gesture"), new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onSuccess(BaseDao baseDao) {
                hideLoadingDialog();
                // The dialog is dismissed only on success, and success takes the same path as a
                // correct drawing, so type 1 then still closes the lock with the stored pattern.
                if (dialog != null) {
                    dialog.dismiss();
                }
                onValidationSuccess();
            }

            @Override
            public void onFailure(String msg, BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                if (baseDao != null && baseDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                }
            }
        });
    }

    /**
     * 重新登陆
     */
    private void requestLogoutToLogin() {
        showLoadingDialog();
        WalletApi walletApi = new WalletApi();
        // The logout request uses the session token held in the in-memory app cache.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        showLoadingDialog();
        walletApi.logout(new WalletApi.LogoutRequest(token), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao baseDao) {
                hideLoadingDialog();
                // Local session data is cleared only after the server accepts the logout. On
                // failure the user stays here with the counter at its limit, so the next wrong
                // drawing tries the logout again.
                AppUtils.clearUserSession(getApplicationContext());
                startActivity(new Intent(getActivity(), LoginActivity.class));

                finish();
            }

            @Override
            public void onFailure(String msg, BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                if (baseDao != null && baseDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                }
            }
        });
    }




    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that leaving always goes through startPush and
        // sets the exit result for types 2 and 3.
        startPush();
    }
}
