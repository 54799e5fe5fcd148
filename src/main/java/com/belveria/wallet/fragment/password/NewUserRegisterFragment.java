/*
 * Drives the first registration step, which collects a phone number with its region, an SMS code,
 * a nickname, an invite code and agreement to the disclaimer. Tapping the code button first runs a
 * slider check through AliValidationUtils and keeps the returned requestId. It then starts a
 * 60-second countdown on the button and asks WalletApi to send the SMS. The nickname field keeps
 * nickNameEntity in step with its text and a uniqueness status: -1 unchecked, 0 taken, 1 free. On
 * next step the inputs are validated and the server checks the SMS code; on success the collected
 * values go to RegisterActivity and it moves on.
 */
package com.belveria.wallet.fragment.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.RegionSelectActivity;
import com.belveria.wallet.activity.RegisterActivity;
import com.belveria.wallet.dao.AliCheckResultDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CheckNickNameDao;
import com.belveria.wallet.dao.CreateNickNameDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.H5InfoBean;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.helper.NickNameEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.ValidateUtil;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.validation.AliValidationUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.shizhefei.fragment.LazyFragment;

/**
 * 手机号输入页面
 *
 * 归属activity：
 * RegisterActivity
 *
 * 需要的数据：
 * 1. 手机号
 * 2. 验证码
 * 3. 邀请码
 *
 */

public class NewUserRegisterFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "NewUserRegisterFragment";

    /**
     * Request code for the region picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_REGION = 1000;

    /**
     * initViews() must run before initListeners(), because initListeners() attaches listeners to
     * the fields initViews() assigns. The disclaimer fetch starts early so that tapping the link
     * can open it without waiting.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_new_user_register);
        initViews();
        fetchDisclaimerInfo();
        initListeners();
    }

    private void initViews() {
        // The host is cast to RegisterActivity because later steps write into its registerDao and
        // call setStatusTheme, setInputText and setCountryCode.
        registerActivity = (RegisterActivity) getActivity();
        nextStepBtn = (Button) findViewById(R.id.tv_next_step);
        accountEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_account);
        nickNameEdit = (GeneralMyCombinEdit) findViewById(R.id.nickNameGmce);
        pwdEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_pwd);
        inviteCodeEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_invite_code);
        captchaBtn = (Button) findViewById(R.id.tv_get_captcha);
        randomNickBtn = (Button) findViewById(R.id.randomBuildBtn);
        // 60 * 1000 ms in total with 1000 ms ticks, so once verifySlider starts it, the code
        // button counts down about 60 seconds.
        captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000);
        accountEdit.showRegionLayout();
        protocolIcon = (ImageView) findViewById(R.id.protocalIv);
        protocolLayout = (LinearLayout) findViewById(R.id.protocalLl);
        protocolText = (TextView) findViewById(R.id.protocalTv);
        nickNameHintText = (TextView) findViewById(R.id.nickNameFormatHintTv);
        // The icon starts unselected to match protocolChecked being false.
        protocolIcon.setImageResource(R.mipmap.icon_unselect_protocal);
    }

    private void initListeners() {
        nextStepBtn.setOnClickListener(this);
        accountEdit.addTextWatcher(emptyWatcher);
        pwdEdit.addTextWatcher(emptyWatcher);
        captchaBtn.setOnClickListener(this);
        // The region area reports taps through the onCancel of a ValidationCallback, which opens
        // RegionSelectActivity for a result handled in onActivityResult.
        accountEdit.setRegionLlClickListener(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                startActivityForResult(new Intent(getActivity(), RegionSelectActivity.class), REQUEST_REGION);
            }
        });
        nickNameEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isNotBlank(editable.toString())) {
                    // Text longer than 12 characters is cut back to its first 12 and the cursor
                    // moved to the end, so the field never holds more than 12.
                    if (editable.toString().length() > 12) {
                        // 如果让用户在超过十二位之后再去输入会比较诡异
                        nickNameEdit.setContent(editable.toString().substring(0, 12));
                        nickNameEdit.setSelection(12);
                    }
                }
                // Each edit that changes the text records it in nickNameEntity and marks it as not
                // yet checked. Next step compares this value with the field before trusting the
                // stored uniqueness status.
                if (!editable.toString().equals(nickNameEntity.getNickName())) {
                    nickNameEntity.setNickName(editable.toString());
                    nickNameEntity.setUniquenessStatus(-1);
                }
                // Clearing the field restores the grey format hint.
                if (editable.toString().length() == 0) {
                    nickNameHintText.setText(getString(R.string.nick_name_format));
                    nickNameHintText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_grey));
                }
                // Non-blank text with other characters, such as "abc!", gets the red format error
                // and returns early; valid text falls through to the grey hint.
                if (StringUtils.isNotBlank(editable.toString())) {
                    if (!StringUtils.isAlphanumericOrChinese(editable.toString())) {
                        nickNameHintText.setText(getString(R.string.err_nickname_format));
                        nickNameHintText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        return;
                    }
                }
                nickNameHintText.setText(getString(R.string.nick_name_format));
                nickNameHintText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_grey));
            }
        });
        nickNameEdit.setFocusChangeListener(new GeneralMyCombinEdit.FocusChangeListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                // Leaving the field checks uniqueness with goNext false, so the result only
                // updates the status or shows a toast and never starts registration.
                if (!hasFocus) {
                    checkNickNameUnique(false);
                }
            }
        });
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the icon are flipped together; validateInput refuses to continue
                // while the flag is false.
                if (protocolChecked) {
                    protocolChecked = false;
                    protocolIcon.setImageResource(R.mipmap.icon_unselect_protocal);
                } else {
                    protocolChecked = true;
                    protocolIcon.setImageResource(R.mipmap.icon_selected_protocal);
                }
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the disclaimer info has arrived, its URL opens in BrowserActivity; otherwise
                // the fetch is retried so that a later tap can open it.
                if (disclaimerInfo != null && !TextUtils.isEmpty(disclaimerInfo.disclaimerUrl)) {
                    String realUrl = disclaimerInfo.disclaimerUrl;
                    startActivity(new Intent(getActivity(), BrowserActivity.class)
                            .putExtra("title", getString(R.string.no_duty_statement))
                            .putExtra("url", realUrl)
                            .putExtra("finish_current_page", true)
                    );
                } else {
                    fetchDisclaimerInfo();
                }
            }
        });
        randomNickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateNickName();
            }
        });
    }

    private void generateNickName() {
        showLoadingDialog();
        // A server-generated name is written to the field and marked free (status 1), so next step
        // can register without another uniqueness check.
        new WalletApi().createNickName(new WalletApi.CreateNickNameRequest(), new ProtoBase.ResultCallback<CreateNickNameDao>() {
            @Override
            public void onSuccess(CreateNickNameDao data) {
                hideLoadingDialog();
                if (data != null && data.result != null && StringUtils.isNotBlank(data.result.nickName)) {
                    nickNameEdit.setContent(data.result.nickName);
                    // The entity is updated after setContent, so any reset to -1 by the nickname
                    // text watcher is overwritten and status 1 is the last value written.
                    nickNameEntity.setNickName(data.result.nickName);
                    nickNameEntity.setUniquenessStatus(1);
                    nickNameHintText.setText (R.string.nickname_can_edit_later);
                    nickNameHintText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_grey));
                }
            }

            @Override
            public void onFailure(String errorMsg, CreateNickNameDao response) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
                if (response != null && response.result != null) {
                    // The server's code, url and desctxt are passed to DisplayUtil, which handles
                    // the error response.
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
                }
            }
        });
    }

    /**
     * Sends the untrimmed field text to the server. Next step calls this with goNext true, so a
     * free name leads straight on to doRegister; a focus loss calls it with goNext false.
     */
    private void checkNickNameUnique(final boolean goNext) {
        final String nickName = nickNameEdit.getEditContentNotTrim().toString();
        new WalletApi().checkNickName(new WalletApi.CheckNickNameRequest(nickName), new ProtoBase.ResultCallback<CheckNickNameDao>() {
            @Override
            public void onSuccess(CheckNickNameDao data) {
                // An empty response leaves the stored status unchanged, so an unchecked name is
                // checked again on the next tap.
                if (data == null || data.result == null) {
                    return;
                }
                // Records the name captured when the request was sent. If the user typed
                // meanwhile, it differs from the field, and next step does not use this status for
                // the new text.
                nickNameEntity.setNickName(nickName);
                if (!data.result.exist) {
                    // 昵称没有被占用
                    nickNameEntity.setUniquenessStatus(1);
                    if (goNext) {
                        // 昵称没有被占用，可以进行注册
                        doRegister();
                    }
                } else {
                    // 昵称已被占用
                    nickNameEntity.setUniquenessStatus(0);
                    // The reply can arrive after the fragment is detached, so the toast is shown
                    // only while it is still added.
                    if (isAdded() && getContext() != null) {
                        ToastUtils.showShortToast(getContext().getApplicationContext(), getString(R.string.nickname_already_used));
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, CheckNickNameDao response) {
                ToastUtils.showToast(getActivity(), errorMsg);
                // A non-blank server message is also shown in red under the field.
                if (StringUtils.isNotBlank(errorMsg)) {
                    nickNameHintText.setText(errorMsg);
                    nickNameHintText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                }
                if (response != null && response.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
                }
            }
        });
    }

    /**
     * 发送短信验证码
     * 1. 验证验证服务是否验证成功
     */
    private void requestCaptcha() {
        // requestId is set only by a passed slider check in verifySlider; while it is blank no SMS
        // request is sent.
        if (StringUtils.isBlank(requestId)) {
            ToastUtils.showToast(getActivity(), getString(R.string.obtian_safe_msg_code_fail));
            return;
        }
        WalletApi api = new WalletApi();
        final String phone = accountEdit.getEditContent();

        // The request carries the phone, the current region code, the REGISTER type and the slider
        // requestId.
        api.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phone, regionCode, WalletApi.CaptchaType.REGISTER, requestId), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao data) {
                if (data != null && data.captcha != null && data.captcha.captcha != null) {
                    // captchaCode is only replaced when the response has a nested captcha; debug
                    // builds append it to the success toast.
                    captchaCode = data.captcha.captcha;
                }
                if (LogUtils.DEBUG) {
                    ToastUtils.showToast(registerActivity, registerActivity.getString(R.string.obtain_msg_code_success) + " " + captchaCode);
                } else {
                    ToastUtils.showToast(registerActivity, registerActivity.getString(R.string.obtain_msg_code_success));
                }
            }

            @Override
            public void onFailure(final String errorMsg, GetCaptchaDao response) {
                ToastUtils.showToast(registerActivity, errorMsg);
                LogUtils.d(TAG, "发送短信失败");
                // Cancelling stops the ticks, and calling onFinish by hand re-enables the button
                // with its normal label so the user can retry at once.
                if (captchaTimer != null) {
                    LogUtils.d(TAG, "当前计时器不为空，进行取消");
                    captchaTimer.cancel();
                    captchaTimer.onFinish();
                }
                if (response != null && response.captcha != null) {
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.captcha.url, response.captcha.desctxt);
                }
            }
        });
    }

    /**
     * The value passed to RegisterActivity.setStatusTheme once the SMS code has been accepted.
     */
    private final int registerType = 1;
    /**
     * Slider requestId; empty until verifySlider succeeds.
     */
    private String requestId = "";
    /**
     * Starts as "+86" and is replaced by the code returned from the region picker.
     */
    private String regionCode = "+86";
    /**
     * When true, the code button also requires ValidateUtil.isValidAccount on the phone; other
     * regions only require it to be non-blank.
     */
    private boolean isChinaRegion = true;
    private boolean protocolChecked = false;
    /**
     * Holds the last nickname seen or checked, with its uniqueness status.
     */
    private NickNameEntity nickNameEntity = new NickNameEntity();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_captcha:
                // A blank phone is rejected before the slider check, and the format is checked
                // only for the China region.
                if (StringUtils.isBlank(accountEdit.getEditContent())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.phone_not_null));
                    return;
                }
                if (isChinaRegion) {
                    if (!ValidateUtil.isValidAccount(accountEdit.getEditContent())) {
                        ToastUtils.showToast(registerActivity, getString(R.string.input_right_phone));
                        return;
                    }
                }
                verifySlider();
                break;

            case R.id.tv_next_step:
                if (!validateInput()) {
                    return;
                } else {
                    // The stored status is used only when the stored name matches the field.
                    // Status 1 registers, 0 shows the taken toast, and -1 asks the server with
                    // goNext true.
                    if (nickNameEntity.getNickName().equals(nickNameEdit.getEditContentNotTrim())) {
                        if (nickNameEntity.getUniquenessStatus() == 1) {
                            doRegister();
                        } else if (nickNameEntity.getUniquenessStatus() == 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.nickname_already_used));
                        } else {
                            checkNickNameUnique(true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The SMS code typed into pwdEdit is checked by the server against the phone and region code;
     * registration data is handed on only if it passes.
     */
    private void doRegister() {
        WalletApi api = new WalletApi();
        final String captcha = pwdEdit.getEditContent();
        String phone = accountEdit.getEditContent();
        api.validateCaptcha(new WalletApi.ValidateCaptchaRequest(captcha, WalletApi.CaptchaType.REGISTER, phone, regionCode),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {
                        // The countdown is no longer needed, so it is stopped and the button
                        // reset.
                        if (captchaTimer != null) {
                            captchaTimer.cancel();
                            captchaTimer.onFinish();
                        }
                        // The values are read from the fields again when the reply arrives, so any
                        // edits made while waiting are what gets stored.
                        registerActivity.registerDao.phone = accountEdit.getEditContent();
                        registerActivity.registerDao.captcha = pwdEdit.getEditContent();
                        registerActivity.registerDao.inviteCode = inviteCodeEdit.getEditContent();
                        cacheNickName(nickNameEdit.getEditContentNotTrim().toString());
                        registerActivity.setStatusTheme(registerType);
                    }

                    @Override
                    public void onFailure(String errorMsg, BaseDao response) {
                        ToastUtils.showToast(registerActivity, errorMsg);
                        if (response != null && response.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), response.code, response.result.url, response.result.desctxt);
                        }
                    }
                });
    }

    /**
     * The nickname is kept in RegisterActivity, and ResetPayPwdFragment reads it back with
     * getInputText when it submits; blank names are not stored.
     */
    private void cacheNickName(String nickName) {
        if (StringUtils.isNotBlank(nickName) && getActivity() != null && getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).setInputText(nickName);
        }
    }

    /**
     * Checks run in order: phone, SMS code, invite code, disclaimer agreement, blank nickname,
     * then nickname characters. The first failure shows its toast and returns false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(accountEdit.getEditContent())) {
            ToastUtils.showToast(registerActivity, getString(R.string.phone_not_null));
            return false;
        }
        if (TextUtils.isEmpty(pwdEdit.getEditContent())) {
            ToastUtils.showToast(registerActivity, getString(R.string.msg_code_not_null));
            return false;
        }
        if (TextUtils.isEmpty(inviteCodeEdit.getEditContent())) {
            ToastUtils.showToast(registerActivity, getString(R.string.invite_code_not_null));
            return false;
        }
        if (!protocolChecked) {
            ToastUtils.showToast(registerActivity, getString(R.string.check_no_duty_statement_first));
            return false;
        }
        String nickName = nickNameEdit.getEditContentNotTrim().toString();
        if (StringUtils.isBlank(nickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.nick_name_not_null));
            return false;
        }
        // Same character rule as the nickname watcher, so text that shows the red hint cannot pass
        // here.
        if (!StringUtils.isAlphanumericOrChinese(nickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.err_nickname_format));
            return false;
        }
        return true;
    }

    /**
     * Shows the loading dialog and starts the slider check. A result with code 200 and a non-blank
     * requestId keeps the id, starts the countdown and requests the SMS.
     */
    private void verifySlider() {
        showLoadingDialog();
        ProtoBase.ResultCallback<AliCheckResultDao> listener = new ProtoBase.ResultCallback<AliCheckResultDao>() {

            @Override
            public void onSuccess(AliCheckResultDao data) {
                hideLoadingDialog();
                if (data != null && data.code == 200 && StringUtils.isNotBlank(data.allInfo.requestId)) {
                    requestId = data.allInfo.requestId;
                    LogUtils.d(TAG, "doAliValidationOp success");
                    // The timer starts before the SMS request, so the button is disabled at once;
                    // requestCaptcha's failure path resets it.
                    captchaTimer.start();
                    requestCaptcha();
                } else {
                    if (!StringUtils.isBlank(data.msg)) {
                        ToastUtils.showToast(getActivity(), data.msg);
                    } else {
                        ToastUtils.showToast(registerActivity, registerActivity.getString(R.string.try_later));
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, AliCheckResultDao response) {
                hideLoadingDialog();
                // A server message is shown if present; otherwise a generic text is posted on the
                // UI thread, but only while the fragment is still attached.
                if (response != null && !StringUtils.isBlank(response.msg)) {
                    ToastUtils.showToast(getApplicationContext(), response.msg);
                } else if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.op_later));
                        }
                    });
                }
                if (response != null && response.allInfo != null) {
                    DisplayUtil.handleErrorCode(getActivity(), response.code, response.allInfo.url, response.allInfo.desctxt);
                }
            }
        };

        // Cancelling the slider calls hideLoadingDialog() and nothing else, so neither the SMS request nor the
        // timer starts.
        AliValidationUtils validationUtils = new AliValidationUtils(getActivity(), listener, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                hideLoadingDialog();
            }
        });
        validationUtils.startValidation(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(TAG, "onActivityResult");
        // Only a RESULT_OK reply to the region request is handled.
        if (getActivity() != null && requestCode == REQUEST_REGION && getActivity() != null && resultCode == getActivity().RESULT_OK) {
            if (data != null) {
                LogUtils.i(TAG, "能获取到数据");
                // The region code is also passed to RegisterActivity, where ResetPayPwdFragment
                // reads it back for the final registration request.
                regionCode = data.getStringExtra("region_result");
                ((RegisterActivity) getActivity()).setCountryCode(regionCode);
                if (regionCode != null && !regionCode.equals("")) {
                    LogUtils.i(TAG, regionCode);
                    accountEdit.setRegionNumView(regionCode);
                    // The China code limits the phone field to 11 digits and turns on the format
                    // check; any other code allows 20 and turns it off.
                    if (regionCode.equals(getString(R.string.region_china))) {
                        isChinaRegion = true;
                        accountEdit.setMaxPhoneLengthLimitation(11);
                    } else {
                        isChinaRegion = false;
                        accountEdit.setMaxPhoneLengthLimitation(20);
                    }
                }
            }
        }
    }

    private RegisterActivity registerActivity;
    private Button nextStepBtn;
    private Button randomNickBtn;
    private GeneralMyCombinEdit accountEdit;
    private GeneralMyCombinEdit pwdEdit;
    private GeneralMyCombinEdit nickNameEdit;
    private GeneralMyCombinEdit inviteCodeEdit;
    private Button captchaBtn;
    private String captchaCode;
    private CaptchaCountDownTimer captchaTimer;
    private LinearLayout protocolLayout;
    private TextView protocolText;
    private TextView nickNameHintText;
    private ImageView protocolIcon;
    private String pendingText = "";

    private TextWatcher emptyWatcher = new TextWatcher() {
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

    /**
     * Shows the remaining seconds on the code button. For example, 59999 ms left gives 59999 /
     * 1000 = 59 in the label, through integer division.
     */
    class CaptchaCountDownTimer extends CountDownTimer {

        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks can arrive after detach, so the label is updated only while an activity is
            // attached.
            if (getActivity() != null) {
                captchaBtn.setEnabled(false);
                captchaBtn.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + getString(R.string.time_second) + ")");
            }
        }

        @Override
        public void onFinish() {
            // Besides the natural end of the countdown, onFinish is also called by hand after
            // cancel to restore the button.
            if (isAdded()) {
                captchaBtn.setText(getString(R.string.obtain_msg_code));
                captchaBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void onDetach() {
        // The timer is cancelled on detach so that no ticks touch the views after the fragment is
        // gone.
        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer.onFinish();
        }
        super.onDetach();
    }


    /**
     * Stays null until a fetch succeeds; the disclaimer link refetches while it is null.
     */
    private H5InfoBean disclaimerInfo = null;

    private void fetchDisclaimerInfo() {
        new WalletApi().getH5Info(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<H5InfoDao>() {
            @Override
            public void onSuccess(H5InfoDao data) {
                // Only a code 200 response with data is kept; failures are silent, and tapping the
                // disclaimer text retries.
                if (data == null || data.code != 200 || data.result == null || data.result.data == null) {
                    // 仅仅在操作成功的情况下才会展示
                    return;
                }
                disclaimerInfo = data.result.data;
            }

            @Override
            public void onFailure(String errorMsg, H5InfoDao response) {
            }
        });
    }
}
