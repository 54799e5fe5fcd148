/*
 * Requests an SMS captcha for the fund-password change and checks the code the user types. A code
 * is sent as soon as the view is lazily created, and again on each resend tap. The phone number is
 * taken from BaseApplication.appContext, with a fallback to the cached user info's phone. A single
 * countdown timer is created on the first successful send and then reused; during the countdown it
 * disables the resend button, and the validation callback and teardown stop it. After the server
 * accepts the code, the captcha is stored in the activity's modifyFundPwdDao and the activity
 * moves on to the next step.
 */
package com.belveria.wallet.fragment.fundpwd;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.ModifyFundPwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.shizhefei.fragment.LazyFragment;

public class GetCaptchaFragment extends LazyFragment implements View.OnClickListener {

    /**
     * The value passed to activity.setStatusTheme once the captcha has been validated.
     */
    public static final int STEP_CAPTCHA = 1;
    private Button nextButton;
    private GeneralMyCombinEdit captchaEdit;
    private TextView hintText;
    private ModifyFundPwdActivity activity;
    private static final String TAG = "GetCaptchaFragment";
    private GeneralMyCombinEdit phoneEdit;
    /**
     * Stays null until the first successful send, so each stop call below checks for null first.
     */
    private CaptchaCountDownTimer captchaTimer;
    private Button getCaptchaButton;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_get_fund_pwd_captcha);
        initViews();
        // Sends a captcha right away, with no tap needed, as soon as the lazy view is created.
        initData();
        initListeners();
    }

    private void initViews() {
        activity = (ModifyFundPwdActivity) getActivity();
        captchaEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_captcha);
        hintText = (TextView) findViewById(R.id.textHintTv);
        nextButton = (Button) findViewById(R.id.tv_next_step);
        getCaptchaButton = (Button) findViewById(R.id.tv_get_captcha);
        phoneEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_phone);
    }

    private void initData() {
        requestCaptcha();
    }

    private void initListeners() {
        nextButton.setOnClickListener(this);
        getCaptchaButton.setOnClickListener(this);
        captchaEdit.addTextWatcher(this.textWatcher);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.info("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    /**
     * 显示的时候调用
     */
    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        LogUtils.info("cccc", "Fragment 显示 " + this);
    }

    /**
     * 隐藏的时候调用
     */
    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        LogUtils.info("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        LogUtils.info("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        LogUtils.info("cccc", "Fragment View将被销毁 " + this);
        // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to put back
        // the resend label and re-enable the button.
        if (null != captchaTimer) {
            captchaTimer.cancel();
            captchaTimer.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_captcha:
                requestCaptcha();
                break;
            case R.id.tv_next_step:
                // Validation only runs after checkInput confirms that there is a phone number and
                // a non-blank code.
                if (checkInput()) {
                    submitCaptcha();
                }
                break;
        }
    }

    private void submitCaptcha() {
        // Same phone lookup as checkInput and requestCaptcha: BaseApplication.appContext first,
        // then the cached user phone, and abort with a toast if both are blank.
        String phoneNumber = BaseApplication.appContext;
        if (StringUtils.isBlank(phoneNumber)) {
            phoneNumber = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        if (StringUtils.isBlank(phoneNumber)) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        WalletApi walletApi = new WalletApi();
        String captchaNumber = captchaEdit.getEditContent();
        // The server checks the typed code against the same phone and the FUNDPWDCHANGE type that
        // were used to send it.
        walletApi.validateCaptcha(new WalletApi.ValidateCaptchaRequest(captchaNumber, WalletApi.CaptchaType.FUNDPWDCHANGE, phoneNumber), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao baseDao) {
                hideLoadingDialog();
                // Stopping the countdown on success resets the resend button for any later return
                // to this step.
                if (captchaTimer != null) {
                    captchaTimer.cancel();
                    captchaTimer.onFinish();
                }
                // 保存用户输入的验证码在ModifyFundPwdDao中
                activity.modifyFundPwdDao.captcha = captchaEdit.getEditContent();
                // ConfirmFundPwdFragment later reads the captcha stored above and sends it with
                // the new password.
                activity.setStatusTheme(STEP_CAPTCHA);
                activity.setStatusTheme(STEP_CAPTCHA);
            }

            @Override
            public void onFailure(String errorMsg, BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
                // Hands the code, url and desctxt to DisplayUtil only when the failure carries a
                // result.
                if (baseDao != null && baseDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when no phone number can be found or the captcha field is
     * blank; it returns true only when both are present.
     */
    private boolean checkInput() {
        String phoneNumber = BaseApplication.appContext;
        if (StringUtils.isBlank(phoneNumber)) {
            phoneNumber = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        if (StringUtils.isBlank(phoneNumber)) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return false;
        }
        if (StringUtils.isBlank(captchaEdit.getEditContent())) {
            ToastUtils.showToast(getActivity(), getString(R.string.msg_code_not_null));
            return false;
        }
        return true;
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void requestCaptcha() {
        final WalletApi walletApi = new WalletApi();
        String phoneNumber = BaseApplication.appContext;
        if (StringUtils.isBlank(phoneNumber)) {
            phoneNumber = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        if (StringUtils.isBlank(phoneNumber)) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }
        showLoadingDialog();

        WalletApi.CaptchaType captchaType = WalletApi.CaptchaType.FUNDPWDCHANGE;

        final String finalPhoneNumber = phoneNumber;
        walletApi.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phoneNumber, captchaType, ""), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao getCaptcha) {
                hideLoadingDialog();
                // An empty captcha in the response shows the server message and resets any
                // countdown, but execution continues and the countdown below still starts.
                if (TextUtils.isEmpty(getCaptcha.captcha.captcha)) {
                    if (StringUtils.isNotBlank(getCaptcha.msg)) {
                        ToastUtils.showToast(getActivity(), getCaptcha.msg);
                    }
                    if (captchaTimer != null) {
                        captchaTimer.onFinish();
                    }
                }
                if (captchaTimer == null) {
                    // 60000 ms in total with a 1000 ms tick; the one instance is kept and reused
                    // for later sends.
                    captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000);
                }
                // Calling start on the existing timer restarts it from the full 60 seconds, so a
                // resend after success resets the countdown.
                captchaTimer.start();
                LogUtils.debug(TAG, "getCaptcha 获取验证码，手机号码为——>" + finalPhoneNumber);
                if (StringUtils.isNotBlank(finalPhoneNumber)) {
                    // The hint shows the number in the form returned by StringUtils.maskMiddle,
                    // not the raw number.
                    hintText.setText(getString(R.string.msg_already_send_to) + StringUtils.maskMiddle(finalPhoneNumber));
                }
                ToastUtils.showToast(getActivity(), getString(R.string.send_msg_code_success));
            }

            @Override
            public void onFailure(String errorMsg, GetCaptchaDao getCaptcha) {
                hideLoadingDialog();
                // Any failure re-enables the resend button at once.
                if (captchaTimer != null) {
                    captchaTimer.onFinish();
                }
                // For response code 40011 the hint still names the masked number, even though the
                // request failed.
                if (getCaptcha != null && getCaptcha.code == 40011) {
                    if (StringUtils.isNotBlank(finalPhoneNumber)) {
                        hintText.setText(getString(R.string.msg_already_send_to) + StringUtils.maskMiddle(finalPhoneNumber));
                    }
                }
                ToastUtils.showToast(getActivity(), errorMsg);
                // Server-driven error handling uses the url and desctxt from the response's
                // captcha object and is skipped when that object is null.
                if (getCaptcha != null && getCaptcha.captcha != null) {

                    DisplayUtil.handleErrorCode(getActivity(), getCaptcha.code, getCaptcha.captcha.url, getCaptcha.captcha.desctxt);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown again when the fragment is destroyed, so no pending tick touches the
        // button afterwards.
        if (null != captchaTimer) {
            captchaTimer.cancel();
            captchaTimer.onFinish();
        }
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so onTick and onFinish can reach getCaptchaButton and getString
     * on the enclosing fragment.
     */
    class CaptchaCountDownTimer extends CountDownTimer {
        public CaptchaCountDownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCaptchaButton.setEnabled(false);
            // The label shows whole seconds by integer division; for example, 45300 ms remaining
            // shows 45.
            getCaptchaButton.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + getString(R.string.time_second) + ")");
        }

        @Override
        public void onFinish() {
            // Also called by hand after cancel, so it must leave the button usable whether or not
            // the countdown has ended.
            getCaptchaButton.setText(getString(R.string.obtain_msg_code));
            getCaptchaButton.setEnabled(true);
        }

    }
}
