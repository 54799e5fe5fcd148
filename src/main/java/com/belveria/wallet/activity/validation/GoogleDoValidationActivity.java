/*
 * Checks a Google authenticator code typed into a PIN input against the server, then either ends a
 * login step or continues to SMS confirmation. For the operation "login" it returns RESULT_OK and
 * finishes; the reply carries a token only when the intent's "type" extra is also "login". For
 * other operations a successful check opens an SMS code popup. Its request button sends a
 * SAFEVERIFY captcha and starts a 60-second countdown on that button. Its submit validates the
 * captcha, then updates the bind or open status according to operation, records it in
 * ApiConstants.BindActions.currentStatus and opens the main tab. The fields operation, phone,
 * captchaTimer and captchaPanel carry state across these asynchronous steps.
 */
package com.belveria.wallet.activity.validation;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.VerifyGoogleCodeDao;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.widget.PayPsdInputView;
import com.belveria.wallet.widget.e.SmsCodePopup;

public class GoogleDoValidationActivity extends BaseActivity {
    private static final String TAG = "GoogleDoValidationActivity";
    private PayPsdInputView passwordInput;
    private TextView hintView;
    /**
     * Comes from the "google_validation_op" extra: "login", "bind", "unbind", "suspend" or "open".
     * submitOperation may rewrite "open" to "bind".
     */
    private String operation = "";
    private CaptchaCountdown captchaTimer;
    private SmsCodePopup captchaPanel;
    private String phone = "";


    @Override
    protected void initListeners() {
        super.initListeners();
        // loadData registers listeners on passwordInput, so it depends on this lookup having run
        // first.
        setContentView(R.layout.activity_google_do_validation);
        showBackButton(true);
        setTitleText(getString(R.string.google_validation_code));
        passwordInput = (PayPsdInputView) findViewById(R.id.codePsi);
        hintView = (TextView) findViewById(R.id.hintTv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Phone resolution order: cached user phone, then the application fallback when blank,
        // then a non-blank "phone" extra overrides both.
        phone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        LogUtils.errorWithLabel(TAG, "phone1——>" + phone);

        if (StringUtils.isBlank(phone)) {
            phone = BaseApplication.appContext;
            LogUtils.errorWithLabel(TAG, "phone2——>" + phone);
        }

        if (getIntent() != null) {
            // getStringExtra yields null when the extra is absent, so operation can be null after
            // this line.
            operation = getIntent().getStringExtra("google_validation_op");
            String tmpPhone = getIntent().getStringExtra("phone");
            if (StringUtils.isNotBlank(tmpPhone))
                phone = tmpPhone;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        passwordInput.setComparePassword(new PayPsdInputView.PasswordListener() {
            @Override
            public void onPasswordSet(final String password) {
                // Fires once the PIN input reports a complete code; the match and mismatch
                // callbacks are left empty.
                verifyCode(password);

            }

            @Override
            public void onPasswordMatched(String password) {
            }

            @Override
            public void onPasswordMismatch(String oldPassword, String newPassword) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s){
                if (s != null && s.toString().length() > 0) {
                    // Clears the server error hint as soon as the user types again.
                    hintView.setText("");
                }
            }
        });
    }

    private void verifyCode(String code) {
        if (StringUtils.isBlank(code)) return;
        showLoadingDialog();
        // The cached phone may be null, so it is normalised before the request.
        if (phone == null) phone = "";
        boolean loginFlow = false;
        String type = "";
        // The "type" extra is separate from the operation extra. Only "login" sends type "LOGIN";
        // otherwise an empty type is sent.
        if (getIntent() != null && "login".equals(getIntent().getStringExtra("type"))) {
            loginFlow = true;
            type = "LOGIN";
        }

        // A final copy is needed so the anonymous callback can read the flag.
        final boolean isLogin = loginFlow;
        new GoogleAuthProto().checkGoogleSecret(new GoogleAuthProto.CheckGoogleSecretRequest(code, phone, type), new ProtoBase.ResultCallback<VerifyGoogleCodeDao>() {
            @Override
            public void onSuccess(VerifyGoogleCodeDao response) {
                hideLoadingDialog();
                if (passwordInput != null) {
                    // The PIN is cleared after every reply, success or failure, so each attempt
                    // starts from an empty input.
                    passwordInput.clear();
                }
                if ("login".equals(operation)) {
                    // 回传 token
                    if (isLogin) {
                        LogUtils.errorWithLabel(TAG, "进入回传登录token流程");
                        Intent intent = new Intent();
                        intent.putExtra("token", response.result.token);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else if (response != null) {
                    showCaptchaPanel(true);
                }
            }

            @Override
            public void onFailure(String msg, VerifyGoogleCodeDao response) {
                // 提示错误信息
                if (passwordInput != null) {
                    passwordInput.clear();
                }
                hideLoadingDialog();
                ToastUtils.showLongToast(getApplicationContext(), msg);
                if (response != null && response.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
                }
                if (response != null && StringUtils.isNotBlank(response.msg)) {
                    // The server message stays in the hint view until the user types again (see
                    // afterTextChanged).
                    hintView.setText(response.msg);
                }
            }
        });
    }

    private void showCaptchaPanel(boolean show) {
        // The popup is built once and reused; later calls only show or hide it. onCancel of the
        // callback is the "get code" action, onSuccess carries the entered SMS code.
        if (captchaPanel == null) {
            captchaPanel = new SmsCodePopup(this, getWindow().getDecorView(), new ValidationCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    super.onSuccess(code);
                    // 提交要做操作的验证码，根据类型执行操作
                    submitGoogleCode(code);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // 获取验证码
                    fetchCaptcha();
                }
            });
        }
        if (show) {
            captchaPanel.show();
        } else {
            captchaPanel.hide();
        }
    }

    private void fetchCaptcha() {
        LogUtils.errorWithLabel(TAG, "fetchCaptcha");
        // Unlike initViewModel, this order is intent extra first, then cached phone, with no
        // application fallback; blank means no request.
        String tmpPhone = getIntent().getStringExtra("phone");
        if (StringUtils.isBlank(tmpPhone)) {
            tmpPhone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }

        if (StringUtils.isBlank(tmpPhone)) {
            ToastUtils.showLongToast(this, getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        WalletApi api = new WalletApi();
        api.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(tmpPhone, WalletApi.CaptchaType.SAFEVERIFY, ""), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao response) {
                hideLoadingDialog();
                // An empty captcha in the reply is the normal case: show the server message or a
                // generic success toast, and reset the button state. A non-empty captcha is shown
                // in the toast only when logging is enabled.
                if(TextUtils.isEmpty(response.captcha.captcha)) {
                    if (StringUtils.isNotBlank(response.msg)) {
                        ToastUtils.showLongToast(getActivity(), response.msg);
                    } else {
                        ToastUtils.showLongToast(getActivity(), getString(R.string.send_msg_code_success));
                    }

                    if (captchaTimer != null) {
                        captchaTimer.onFinish();
                    }

                } else if (LogUtils.enabled) {
                    ToastUtils.showLongToast(GoogleDoValidationActivity.this.getActivity(), getString(R.string.send_msg_code_success)
                            + " " + response.captcha.captcha);
                }
                // One timer is created lazily (60,000 ms, 1,000 ms ticks) and restarted after
                // every successful send.
                if(captchaTimer==null){
                    captchaTimer = new CaptchaCountdown(60 * 1000, 1000);
                }
                captchaTimer.start();
            }

            @Override
            public void onFailure(String msg, GetCaptchaDao response) {
                hideLoadingDialog();
                // A failed send resets the button so the user can retry at once.
                if (captchaTimer != null) captchaTimer.onFinish();
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.code;
                }
                ToastUtils.showLongToast(GoogleDoValidationActivity.this.getActivity(), msg);
                if (response != null && response.captcha != null) {
                    DisplayUtil.handleErrorCode(GoogleDoValidationActivity.this.getActivity(), response.code, response.captcha.url, response.captcha.desctxt);
                }
            }
        });
    }

    private void submitGoogleCode(String captcha) {
        // This local phone shadows the field and uses only the cache, so an intent-supplied phone
        // is ignored here.
        String phone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        if (StringUtils.isBlank(operation) || StringUtils.isBlank(captcha) || StringUtils.isBlank(phone)) {
            ToastUtils.showShortToast(getActivity(), getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        WalletApi api = new WalletApi();
        api.validateCaptcha(new WalletApi.ValidateCaptchaRequest(captcha, WalletApi.CaptchaType.SAFEVERIFY, phone), new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onSuccess(BaseDao response) {
                // CountDownTimer.cancel does not call onFinish, so onFinish is invoked by hand to
                // re-enable the code button immediately.
                if (captchaTimer != null) {
                    captchaTimer.cancel();
                    captchaTimer.onFinish();
                }
                hideLoadingDialog();
                // submitOperation shows no loading dialog of its own, so the dialog hidden just
                // above stays hidden during the status update.
                submitOperation();
            }

            @Override
            public void onFailure(String msg, BaseDao response) {
                handleFailure(msg, response);
            }
        });
    }

    /**
     * Shared by captcha validation and both status updates: clears the PIN, shows the message and
     * forwards server error details when result is present.
     */
    private void handleFailure(String msg, BaseDao response) {
        // 提示错误信息
        if (passwordInput != null) {
            passwordInput.clear();
        }
        hideLoadingDialog();
        ToastUtils.showLongToast(getApplicationContext(), msg);
        if (response != null && response.result != null) {
            DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
        }
    }

    private void submitOperation() {
        // operation is non-blank here because submitGoogleCode returns early otherwise. Any other
        // value, including "login", sends nothing.
        if (operation.equals("bind") || operation.equals("unbind")) {
            // 绑定或解除绑定
            new GoogleAuthProto().updateGoogleVerifyBindStatus(new GoogleAuthProto.UpdateBindStatusRequest(operation), new ProtoBase.ResultCallback<BaseDao>() {
                @Override
                public void onSuccess(BaseDao response) {
                    handleOperationResult(response, operation);
                }

                @Override
                public void onFailure(String msg, BaseDao response) {
                    handleFailure(msg, response);
                }
            });

        } else if (operation.equals("suspend") || operation.equals("open")) {
            // open改变成bind
            if (operation.equals("open")) operation = "bind";
            // 开启或者关闭
            new GoogleAuthProto().updateGoogleVerifyOpenStatus(new GoogleAuthProto.UpdateOpenStatusRequest(operation), new ProtoBase.ResultCallback<BaseDao>() {
                @Override
                public void onSuccess(BaseDao response) {
                    handleOperationResult(response, operation);
                }

                @Override
                public void onFailure(String msg, BaseDao response) {
                    handleFailure(msg, response);
                }
            });
        }
    }

    /**
     * The parameter shadows the field with the same value that was sent to the server.
     */
    private void handleOperationResult(BaseDao response, String operation) {
        hideLoadingDialog();
        if (StringUtils.isNotBlank(operation)) {
            // The operation is stored in a static field on ApiConstants.BindActions so other
            // screens can read the latest state.
            ApiConstants.BindActions.currentStatus = operation;
        }
        // Navigation to the main tab happens only when the server sent a non-blank message;
        // otherwise the user stays here with the dialog hidden.
        if (response != null && StringUtils.isNotBlank(response.msg)) {
            ToastUtils.showShortToast(getApplicationContext(), response.msg);
            startActivity(new Intent(getActivity(), TabMainActivity.class));
        }
    }

    /**
     * Inner, non-static class so it can reach captchaPanel and getString. onFinish is also called
     * directly elsewhere as a reset of the button.
     */
    class CaptchaCountdown extends CountDownTimer {
        public CaptchaCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (captchaPanel != null) {
                captchaPanel.codeButton.setEnabled(false);
                captchaPanel.codeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_GRAY));
                // Whole seconds by integer division: with 45,300 ms left, 45300 / 1000 = 45 is
                // shown between the two strings.
                captchaPanel.codeButton.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + getString(R.string.time_second) + ")");
            }
        }

        @Override
        public void onFinish() {
            if (captchaPanel != null) {
                captchaPanel.codeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                captchaPanel.codeButton.setText(R.string.obtain_msg_code);
                captchaPanel.codeButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (captchaPanel != null) {
            captchaPanel.dismiss();
        }
        if (captchaTimer != null) {
            // Cancelling stops further ticks from touching the popup after the activity is gone;
            // onFinish then puts the button back into its idle state.
            captchaTimer.cancel();
            captchaTimer.onFinish();
        }
        super.onDestroy();
    }
}
