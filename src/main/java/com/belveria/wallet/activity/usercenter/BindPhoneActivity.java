/*
 * Lets a user link a phone number by requesting an SMS code and then submitting it, and hands the
 * outcome back to the caller as an activity result. onCreate finds the views, reads the passed-in
 * user name, then wires the clicks. The code button runs requestCaptcha. The next-step button runs
 * submitCaptchaCheck and then bindPhone, and success ends in returnToLogin. The region picker's
 * reply updates regionCode and isChinaRegion, which the format check and both requests read. One
 * CaptchaCountDownTimer, created on first use, locks the code button for 60 seconds and is reset
 * on failure, success and destroy.
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.RegionSelectActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;

/**
 * 绑定手机号码的页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "ValidatePhoneMsgActivity";
    /**
     * Request code that onActivityResult matches to recognise the region picker's reply.
     */
    private static final int regionRequestCode = 1001;
    private Button getCaptchaBtn, nextStepBtn;
    private GeneralMyCombinEdit captchaEdit, phoneEdit;
    private boolean isRequesting = false;
    /**
     * Starts true to match the default +86 region. While true, the code button requires a number
     * that StringUtils.isPhoneNumber accepts; otherwise any non-blank input is sent.
     */
    private boolean isChinaRegion = true;
    private TextView userNameTv, cancelTv, titleTv;
    /**
     * Created on the first successful code request and reused after that. It can be null until
     * then, so every use checks it first.
     */
    private CaptchaCountDownTimer captchaTimer;
    /**
     * Read from the launching intent and sent with the bind request; bindPhone returns early while
     * it is blank.
     */
    private String userName = "";
    /**
     * Dialing prefix sent with both requests. Only onActivityResult changes it, and only to a
     * non-empty value.
     */
    private String regionCode = "+86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Views are looked up before startPush and bindListeners because both dereference the
        // fields this fills.
        initViews13();

        startPush();
        bindListeners();
    }

    /**
     * 读取传入的用户名并显示
     */
    private void startPush() {
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so userName can become null
            // here despite its empty initial value.
            userName = getIntent().getStringExtra("user_name");
            userNameTv.setText(userName);
        }
    }

    private void initViews13() {
        getCaptchaBtn = (Button) findViewById(R.id.tv_get_captcha);
        nextStepBtn = (Button) findViewById(R.id.tv_next_step);
        userNameTv = (TextView) findViewById(R.id.userNameTv);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        // Makes the cancel text visible; bindListeners turns it into the trigger for the exit
        // confirmation.
        cancelTv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.bind_phone);

        captchaEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_captcha);
        showBackButton(false);
        phoneEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_account);
        phoneEdit.showRegionLayout();
        // A tap on the region area arrives through onCancel of this callback and opens
        // RegionSelectActivity. The chosen code comes back in onActivityResult under
        // regionRequestCode.
        phoneEdit.setRegionLlClickListener(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                ///点击区号之后的处理逻辑
                startActivityForResult(new Intent(getActivity(), RegionSelectActivity.class), regionRequestCode);
            }
        });
    }

    /**
     * 为控件设置监听器
     */
    private void bindListeners() {
        getCaptchaBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * 显示退出的确认对话框
     */
    private void showExitDialog() {
        // The positive button dismisses the dialog and finishes without setResult, so the caller
        // receives RESULT_CANCELED and no data.
        final CommonDialog dialog = new CommonDialog();
        dialog.showTwoButtonDialog(BindPhoneActivity.this,
                "",
                getString(R.string.exit_when_msg_by_phone),
                getString(R.string.exit), getString(R.string.cancel), new BaseClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 请求 获取手机验证码
     */
    private void requestCaptcha() {
        LogUtils.log(logTag, "getCaptcha");
        WalletApi api = new WalletApi();
        String phoneNum = phoneEdit.getEditContent().trim();
        // A blank number shows a generic try-later toast. onClick has already checked the format,
        // but only for the China region.
        if (StringUtils.isBlank(phoneNum)) {
            ToastUtils.showToast(BindPhoneActivity.this, getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        // The request carries the trimmed number, regionCode and the BIND type; the empty last
        // argument is passed as is.
        api.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phoneNum, regionCode,
                WalletApi.CaptchaType.BIND, ""), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao getCaptchaDao) {
                hideLoadingDialog();
                // When the response has a captcha object with an empty code, the server message
                // (or a default sent notice) is shown and the button is reset. A debug build that
                // receives a non-empty code shows that code in the toast instead.
                if (getCaptchaDao != null && getCaptchaDao.captcha != null && TextUtils.isEmpty(getCaptchaDao.captcha.captcha)) {
                    if (StringUtils.isNotBlank(getCaptchaDao.msg)) {
                        ToastUtils.showToast(getActivity(), getCaptchaDao.msg);
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.send_msg_code_success));
                    }
                    if (captchaTimer != null) {
                        captchaTimer.onFinish();
                    }
                } else if (LogUtils.isDebug && getCaptchaDao != null && getCaptchaDao.captcha != null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.send_msg_code_success)
                            + " " + getCaptchaDao.captcha.captcha);
                }

                // In either case the countdown then runs from the full 60 seconds (60000 ms in
                // 1000 ms ticks), and later requests reuse the same timer object.
                if (captchaTimer == null) {
                    captchaTimer = new CaptchaCountDownTimer(1000 * 60, 1000);
                }

                captchaTimer.start();
            }

            @Override
            public void onFailure(String errorMsg, GetCaptchaDao resultData) {
                hideLoadingDialog();
                // Calling onFinish directly only restores the button's label and enabled state. It
                // does not stop a running countdown; only cancel does that.
                if (captchaTimer != null) {
                    captchaTimer.onFinish();
                }

                ToastUtils.showToast(getActivity(), errorMsg);
                // Error-code handling needs the captcha payload for its url and description, so it
                // is skipped when that part is missing.
                if (resultData != null && resultData.captcha != null)
                    DisplayUtil.handleErrorCode(getActivity(), resultData.code, resultData.captcha.url,
                            resultData.captcha.desctxt);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_captcha:
                // Only China-region numbers are format-checked. Other regions go straight to
                // requestCaptcha, which still rejects a blank number.
                if (isChinaRegion) {
                    String tel = phoneEdit.getEditContent().trim();
                    if (!StringUtils.isPhoneNumber(tel)) {
                        ToastUtils.showToast(getActivity(), getString(R.string.input_right_phone_text));
                        break;
                    }
                }
                requestCaptcha();
                break;
            case R.id.tv_next_step:
                /* 用户没有输入验证码 */
                if (TextUtils.isEmpty(captchaEdit.getEditContent())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_code_not_null));
                    break;
                }
                submitCaptchaCheck();
                break;
        }
    }

    /**
     * 提交 验证码 校验
     */
    private void submitCaptchaCheck() {
        WalletApi api = new WalletApi();
        String code = captchaEdit.getEditContent();
        String phone = phoneEdit.getEditContent().trim();
        // A blank phone returns here silently, with no toast.
        if (StringUtils.isBlank(phone)) {
            return;
        }
        LogUtils.log(logTag, "点击按钮，进行验证码校验的参数——>" + code + "    " + phone);
        if (StringUtils.isBlank(code)) {
            ToastUtils.showShortToastOnUi(BindPhoneActivity.this, getString(R.string.msg_code_not_null));
            return;
        }
        bindPhone(api, code, phone);
    }

    private void bindPhone(WalletApi api, String code, String phone) {
        // regionCode starts as +86 and is only ever replaced by non-empty values, so in practice
        // this returns whenever userName is blank, before any dialog is shown.
        if (StringUtils.isBlank(userName) && StringUtils.isNotBlank(regionCode)) {
            return;
        }

        showLoadingDialog();
        api.validateCaptcha(new WalletApi.ValidateCaptchaRequest(code, WalletApi.CaptchaType.BIND, userName, regionCode, phone),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao resultData) {
                        hideLoadingDialog();
                        // cancel stops further ticks, and onFinish is called explicitly to restore
                        // the button because cancel does not call it.
                        if (captchaTimer != null) {
                            captchaTimer.cancel();
                            captchaTimer.onFinish();
                        }
                        returnToLogin(resultData);
                    }

                    @Override
                    public void onFailure(String errorMsg, BaseDao resultData) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), errorMsg);
                        if (resultData != null && resultData.result != null)
                            DisplayUtil.handleErrorCode(getActivity(), resultData.code, resultData.result.url, resultData.result.desctxt);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the button after the activity is gone.
        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer.onFinish();
        }
    }

    private void returnToLogin(BaseDao resultData) {
        // The token comes from the response's result; a null response gives an empty token.
        String token = resultData != null ? resultData.result.token : "";
        // This intent is only result data for the caller, who reads check_msg_ok, the trimmed
        // phone and the token from it; setResult does not start LoginActivity.
        Intent intent = new Intent(BindPhoneActivity.this, LoginActivity.class);
        intent.putExtra("check_msg_ok", true);
        intent.putExtra("phone", phoneEdit.getEditContent().trim());
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the region request with a non-empty region_result changes
        // state. A cancel or empty data keeps the previous region.
        if (requestCode == regionRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                LogUtils.log(logTag, "能获取到数据");
                String regionNum = data.getStringExtra("region_result");
                if (regionNum != null && !regionNum.equals("")) {
                    this.regionCode = regionNum;
                    LogUtils.log(logTag, regionNum);
                    phoneEdit.setRegionNumView(regionNum);
                    // Matching the China region string sets an 11-character limit and turns the
                    // format check on; any other region sets a 20-character limit and turns it
                    // off. For example, picking China after another region restores the limit of
                    // 11 and sets isChinaRegion to true.
                    if (regionNum.equals(getString(R.string.region_china))) {
                        phoneEdit.setMaxPhoneLengthLimitation(11);
                        isChinaRegion = true;
                    } else {
                        isChinaRegion = false;
                        phoneEdit.setMaxPhoneLengthLimitation(20);
                    }
                }
            }
        }
    }


    /**
     * Declared as an inner class so its callbacks can reach getCaptchaBtn directly.
     */
    public class CaptchaCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // While ticking, the button stays disabled and shows the whole seconds left. For
            // example, l = 42500 ms gives 42500 / 1000 = 42 by integer division.
            getCaptchaBtn.setEnabled(false);
            getCaptchaBtn.setText(getString(R.string.obtain_again)
                    + "(" + l / 1000 + getString(R.string.time_second) + ")");
        }

        @Override
        public void onFinish() {
            // Also called directly from other methods to reset the button without waiting for the
            // countdown to end.
            getCaptchaBtn.setText(R.string.obtain_msg_code);
            getCaptchaBtn.setEnabled(true);
        }
    }

}
