/*
 * Sends an SMS verification code to a phone number, checks the code the user types, and finishes
 * with a result for the calling screen. The phone comes from the phone extra, or from the cached
 * user info if that extra is blank. The pay_type and is_from_sdk_pay_page extras pick the captcha
 * type, LOGIN, PAY or PAY_BY_ADDR_TOKEN, and the same type is used for sending and for validating.
 * A code is requested as soon as the screen opens. One shared CaptchaTimer locks the resend button
 * for 60 seconds and is reset after responses and on destroy.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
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
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;

public class ValidatePhoneMsgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ValidatePhoneMsgActivity";
    private Button getCaptchaButton;
    private Button nextButton;
    private TextView hintText;
    private TextView titleText;

    public static final int REQUEST_CODE_VALIDATE = 1;
    private GeneralMyCombinEdit captchaInput;
    /**
     * Set once in startPush from the pay_type extra, before the first request. True selects the
     * PAY captcha type and the transfer-style result, unless isFromSdkPay() overrides both.
     */
    private boolean payType = false;
    private TextWatcher textWatcher = new TextWatcher() {//设置edittext的输入内容监听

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
    private TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone_msg);//直接显示这个界面。

        // Views are bound before startPush, because the request it fires updates hintText and the
        // captcha button from its callbacks.
        findViews();
        startPush();
        setListeners();//加载监听
    }

    /**
     * Reads pay_type first, since requestCaptcha chooses the captcha type from payType. It then
     * sends a code at once, so the user does not have to tap for the first SMS.
     */
    private void startPush() {
        if (getIntent() != null) {
            payType = getIntent().getBooleanExtra("pay_type", false);
        }
        requestCaptcha();
    }

    private void findViews() {
        getCaptchaButton = (Button) findViewById(R.id.tv_get_captcha);
        nextButton = (Button) findViewById(R.id.tv_next_step);
        hintText = (TextView) findViewById(R.id.textHintTv);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cancelText.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.safe_validation);
        captchaInput = (GeneralMyCombinEdit) findViewById(R.id.gmce_captcha);

        showBackButton(false);
    }

    private void setListeners() {
        getCaptchaButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    /**
     * The dialog's listener dismisses it and finishes without calling setResult, so the caller
     * gets RESULT_CANCELED and no check_msg_ok flag.
     */
    private void showExitDialog() {
        final CommonDialog dialog = new CommonDialog();
        dialog.showTwoButtonDialog(ValidatePhoneMsgActivity.this, "", getString(R.string.exit_when_msg_by_phone), getString(R.string.exit), getString(R.string.cancel), new BaseClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

    }

    /**
     * If both the phone extra and the cached phone are blank, it only shows a toast and sends
     * nothing. The type starts as LOGIN and becomes PAY when payType is set. The SDK check runs
     * last, so it wins: pay_type true plus is_from_sdk_pay_page true gives PAY_BY_ADDR_TOKEN.
     */
    private void requestCaptcha() {
        LogUtils.log(TAG, "getCaptcha");
        WalletApi walletApi = new WalletApi();//创建walletApi的对象
        String mobile = getIntent().getStringExtra("phone");
        if (StringUtils.isBlank(mobile)) {
            mobile = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showToast(this, getString(R.string.try_later));
            return;
        }
        WalletApi.CaptchaType captchaType = WalletApi.CaptchaType.LOGIN;
        if (payType) {
            captchaType = WalletApi.CaptchaType.PAY;
        }

        if (isFromSdkPay()) {
            captchaType = WalletApi.CaptchaType.PAY_BY_ADDR_TOKEN;
        }

        showLoadingDialog();//显示dialog
        // The anonymous callback can only capture effectively final locals, and mobile is
        // reassigned above, so a final copy is taken.
        final String finalMobile = mobile;
        walletApi.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(mobile, captchaType, ""), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao result) {
                hideLoadingDialog();//隐藏dialog
                // An empty captcha field is the normal SMS path: it shows the server message or a
                // default one, and onFinish resets the button before the countdown restarts below.
                // A non-empty captcha is echoed in a toast only when LogUtils.enabled is set.
                if (TextUtils.isEmpty(result.captcha.captcha)) {//获取验证码没有问题
                    if (StringUtils.isNotBlank(result.msg)) {
                        ToastUtils.showToast(ValidatePhoneMsgActivity.this, result.msg);
                    } else {
                        ToastUtils.showToast(ValidatePhoneMsgActivity.this, getString(R.string.send_msg_code_success));
                    }
                    if (countDownTimer != null) {
                        countDownTimer.onFinish();
                    }
                } else {
                    if (LogUtils.enabled) {
                        ToastUtils.showLongToast(ValidatePhoneMsgActivity.this, getString(R.string.send_msg_code_success) + " " + result.captcha.captcha);
                    }
                }

                // The timer is created once, on the first successful send, and then reused.
                // start() restarts it from the full 60,000 ms with a tick every 1,000 ms, so each
                // resend locks the button for another minute.
                if (countDownTimer == null) {//倒计时为空，创建倒计时
                    countDownTimer = new CaptchaTimer(60000, 1000);
                }
                countDownTimer.start();//启动倒计时
                LogUtils.log("ValidatePhoneMsgActivity", "getCaptcha 获取验证码，手机号码为——>" + finalMobile);
                if (StringUtils.isNotBlank(finalMobile)) {
                    hintText.setText(getString(R.string.msg_code_already_send) + StringUtils.maskMiddle(finalMobile));
                }
            }

            @Override
            public void onFailure(String errorMsg, final GetCaptchaDao result) {
                hideLoadingDialog();

                if (countDownTimer != null) {
                    countDownTimer.onFinish();//倒计时完毕
                }
                //验证码已经发送过时，提示已发送到的号码
                if (result != null && result.code == 40011 && StringUtils.isNotBlank(finalMobile)) {
                    hintText.setText(getString(R.string.msg_already_send_to) + StringUtils.maskMiddle(finalMobile));
                }
                ToastUtils.showToast(ValidatePhoneMsgActivity.this, errorMsg);
                if (result != null && result.captcha != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.captcha.url, result.captcha.desctxt);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // onTick disables the resend button while the countdown runs, so a click reaches
        // requestCaptcha only after the countdown has ended or been reset.
        switch (v.getId()) {
            case R.id.tv_get_captcha:
                requestCaptcha();
                break;
            case R.id.tv_next_step:
                // Only an empty field is rejected with a toast here; verifyAndSubmit makes a
                // second check that returns silently.
                if (TextUtils.isEmpty(captchaInput.getEditContent())) {
                    ToastUtils.showToast(ValidatePhoneMsgActivity.this, getString(R.string.msg_code_not_null));
                    return;
                } else {
                    verifyAndSubmit();
                }
                break;
        }
    }

    /**
     * Resolves the phone the same way as requestCaptcha and returns without a message if the phone
     * or the captcha is blank. Routing mirrors the type choice made when sending: the SDK flag
     * first, then payType, else login. A code is therefore validated under the type it was sent
     * with.
     */
    private void verifyAndSubmit() {
        WalletApi walletApi = new WalletApi();
        final String captcha = captchaInput.getEditContent();
        String mobile = getIntent().getStringExtra("phone");
        if (StringUtils.isBlank(mobile)) {
            mobile = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        }
        LogUtils.log(TAG, "***    " + mobile);
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(captcha)) {
            return;
        }

        //根据不同的页面传递跳转截然不同
        if (isFromSdkPay()) {
            //提交支付
            submitPay(walletApi, captcha, mobile, true);
            return;
        }
        if (payType) {
            submitPay(walletApi, captcha, mobile, false);
        } else {
            submitLogin(walletApi, captcha, mobile);
        }
    }

    private boolean isFromSdkPay() {
        // Reads is_from_sdk_pay_page without failing on a null intent, and defaults to false when
        // the extra is absent.
        return getIntent() != null && getIntent().getBooleanExtra("is_from_sdk_pay_page", false);
    }

    //登录的时候提交
    private void submitLogin(final WalletApi walletApi, final String captcha, final String mobile) {
        showLoadingDialog();
        walletApi.validateCaptcha(new WalletApi.ValidateCaptchaRequest(captcha, WalletApi.CaptchaType.LOGIN, mobile), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoadingDialog();
                if (countDownTimer != null) {
                    // cancel() stops further ticks but does not call onFinish. onFinish is then
                    // called directly to restore the button's text and enabled state.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                finishWithToken(result);
            }

            @Override
            public void onFailure(String errorMsg, final BaseDao result) {
                hideLoadingDialog();
                ToastUtils.showToast(ValidatePhoneMsgActivity.this, errorMsg);
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    //支付的时候提交
    private void submitPay(final WalletApi walletApi, final String captcha, final String mobile, final boolean byAddrToken) {
        showLoadingDialog();
        // byAddrToken decides both the captcha type and the ending. PAY_BY_ADDR_TOKEN finishes
        // with a bare RESULT_OK, while PAY returns an intent with check_msg_ok set.
        WalletApi.CaptchaType captchaType = WalletApi.CaptchaType.PAY;
        if (byAddrToken) {
            captchaType = WalletApi.CaptchaType.PAY_BY_ADDR_TOKEN;
        }
        walletApi.validateCaptcha(new WalletApi.ValidateCaptchaRequest(captcha, captchaType, mobile), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoadingDialog();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                if (byAddrToken) {
                    finishWithResult();
                } else {
                    goToTransfer();
                }
            }

            @Override
            public void onFailure(String errorMsg, final BaseDao result) {
                hideLoadingDialog();
                ToastUtils.showToast(ValidatePhoneMsgActivity.this, errorMsg);
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    private void goToTransfer() {
        // The intent only carries the result through setResult; TransferAccountActivity is not
        // started from here.
        Intent intent = new Intent(ValidatePhoneMsgActivity.this, TransferAccountActivity.class);
        intent.putExtra("check_msg_ok", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so none fire on a destroyed screen. onFinish is again called
        // directly, since cancel skips it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    //登录验证成功后返回token
    private void finishWithToken(BaseDao result) {
        // The token is empty when no response object is given. As in goToTransfer, the intent only
        // carries check_msg_ok and the token back through setResult and is not started.
        String token = "";
        if (result != null) {
            token = result.result.token;
        }

        Intent intent = new Intent(ValidatePhoneMsgActivity.this, LoginActivity.class);
        intent.putExtra("check_msg_ok", true);
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared by requestCaptcha, both submit paths and onDestroy. It stays null until the first
     * successful send.
     */
    private CaptchaTimer countDownTimer;

    //获取验证码的倒计时
    public class CaptchaTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CaptchaTimer is an inner, non-static class, so it can reach getCaptchaButton.
            // Integer division truncates: with 42,700 ms left, the label shows 42 seconds. The
            // button is disabled again on every tick.
            getCaptchaButton.setEnabled(false);
            getCaptchaButton.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + getString(R.string.time_second) + ")");
        }

        @Override
        public void onFinish() {
            // The activity also calls this directly to reset the button, not only when the 60
            // seconds run out.
            getCaptchaButton.setText(R.string.obtain_msg_code);
            getCaptchaButton.setEnabled(true);
        }
    }

}
