/*
 * Drives the phone-verification step that comes before a login password recovery or change. The
 * user can pick a region through RegionSelectActivity, enters a phone number and asks for an SMS
 * code. While that request is pending, a 60-second CaptchaCountDownTimer locks the request button;
 * it is reset when a request fails, when the code is accepted, or when the view is torn down. On
 * "next", the typed code is checked with the server. On success, the phone and code are written
 * into the hosting ModifyLoginPwdActivity's modifyLoginPwdDao and setStatusTheme(1) is called. The
 * activity's preFlag chooses the captcha purpose for both the request and the check, so it must
 * hold the same value for both calls.
 */
package com.belveria.wallet.fragment.pwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.ModifyLoginPwdActivity;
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

public class GetCaptchaFragment extends com.shizhefei.fragment.LazyFragment implements View.OnClickListener {

    private Button captchaButton;
    private GeneralMyCombinEdit accountEdit;
    private Button nextButton;
    private GeneralMyCombinEdit pwdEdit;

    /**
     * Host activity, cast once in initView; it supplies preFlag, shows the toasts and receives the
     * verified phone and code.
     */
    private ModifyLoginPwdActivity activity;

    public static final int MODE_DEFAULT = 1;
    private static final int REGION_REQUEST_CODE = 1000;
    /**
     * Sent with both captcha calls; it is replaced by the value returned from region selection.
     */
    private String regionCode = "+86";

    /**
     * Created in initView. Each stop path calls cancel() and then onFinish() by hand, because
     * cancel alone would leave the button disabled and showing the countdown text.
     */
    private CaptchaCountDownTimer countDownTimer;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_get_captcha);
        initView();
        initListener();
    }


    private void initView() {
        activity = (ModifyLoginPwdActivity) getActivity();
        captchaButton = (Button) findViewById(R.id.tv_get_captcha);
        accountEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_account);
        nextButton = (Button) findViewById(R.id.tv_next_step);
        pwdEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_pwd);
        // 60 000 ms in total with a tick every 1 000 ms, so the button label counts down from
        // about 60 seconds.
        countDownTimer = new CaptchaCountDownTimer( 60 * 1000 ,  1000 );
        accountEdit.showRegionLayout();


    }


    private void initListener() {



        captchaButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        accountEdit.addTextWatcher(textWatcher);
        accountEdit.setRegionLlClickListener(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                // Clicks on the region row arrive through the callback's onCancel; the chosen code
                // comes back in onActivityResult under REGION_REQUEST_CODE.
                startActivityForResult(new Intent(getActivity(), RegionSelectActivity.class), REGION_REQUEST_CODE);
            }
        });

    }

    /**
     * Requests an SMS code for the current phone field and regionCode. Both outcomes are reported
     * as toasts, and a failure unlocks the captcha button again.
     */
    private void requestCaptcha() {
        WalletApi walletApi = new WalletApi();
        String phone = accountEdit.getEditContent();
        WalletApi.CaptchaType captchaType = null;
        // preFlag 0 asks for a password-recovery code and 1 for a login-password-change code; any
        // other value leaves the type null.
        if (activity.preFlag == 0){
            captchaType = WalletApi.CaptchaType.PWDFIND;
        }
        else if (activity.preFlag == 1){
            captchaType = WalletApi.CaptchaType.LOGINPWDCHANGE;

        }

        walletApi.sendPhoneCaptcha(new WalletApi.GetCaptchaRequest(phone, regionCode, captchaType, ""), new ProtoBase.ResultCallback<GetCaptchaDao>() {
            @Override
            public void onSuccess(GetCaptchaDao getCaptchaDao) {
                // A success reply whose msg is missing or blank is still shown to the user as a
                // failed request.
                if(getCaptchaDao != null && StringUtils.isNotBlank(getCaptchaDao.msg)){
                    ToastUtils.showToast(activity,getCaptchaDao.msg);
                }else{
                    ToastUtils.showToast(activity , activity.getString(R.string.obtain_msg_code_fail));
                }
            }

            @Override
            public void onFailure( String msg ,  GetCaptchaDao getCaptchaDao) {

                ToastUtils.showToast(activity , msg);
                // cancel() stops further ticks, and the direct onFinish() call restores the label
                // and re-enables the button so the user can retry at once.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                // Only replies that carry a captcha block are passed to
                // DisplayUtil.handleErrorCode, along with its code, url and desctxt.
                if(getCaptchaDao != null && getCaptchaDao.captcha != null){
                    DisplayUtil.handleErrorCode(getActivity() , getCaptchaDao.code , getCaptchaDao.captcha.url , getCaptchaDao.captcha.desctxt);
                }

            }
        });
    }



    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.debug("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        LogUtils.debug("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        LogUtils.debug("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        LogUtils.debug("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Stops the timer before the view goes away, so no further ticks update the button.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        LogUtils.debug("cccc", "Fragment View将被销毁 " + this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next_step:
                // Both fields are checked with TextUtils.isEmpty, so input made only of spaces
                // passes here. The captcha button uses isBlank and rejects it.
                if (TextUtils.isEmpty(accountEdit.getEditContent())){
                    ToastUtils.showToast(activity ,getString(R.string.account_not_null));
                    return;
                }
                if (TextUtils.isEmpty(pwdEdit.getEditContent())){
                    ToastUtils.showToast(activity ,getString(R.string.msg_code_not_null));
                    return;
                }


                WalletApi walletApi = new WalletApi();
                String captcha = pwdEdit.getEditContent();
                String phone = accountEdit.getEditContent();
                // This must choose the same purpose requestCaptcha chose, since both read the same
                // preFlag.
                WalletApi.CaptchaType captchaType = null;
                if (activity.preFlag == 0){
                    captchaType = WalletApi.CaptchaType.PWDFIND;
                }
                else if (activity.preFlag == 1){
                    captchaType = WalletApi.CaptchaType.LOGINPWDCHANGE;
                }
                WalletApi.ValidateCaptchaRequest validateCaptchaRequest = new WalletApi.ValidateCaptchaRequest( captcha,captchaType, phone, regionCode);
                walletApi.validateCaptcha(validateCaptchaRequest, new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao baseDao) {
                        // A verified code ends the lockout at once instead of letting the
                        // countdown run out.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }

                        // The next step reads these two values from the shared modifyLoginPwdDao,
                        // so they are stored before setStatusTheme(1) is called.
                        activity.modifyLoginPwdDao.phone = accountEdit.getEditContent();
                        activity.modifyLoginPwdDao.captcha = pwdEdit.getEditContent();

                        activity.setStatusTheme(1);
                    }

                    @Override
                    public void onFailure(String message,  BaseDao baseDao ) {
                        ToastUtils.showToast(activity , message);
                        if(baseDao != null && baseDao.result != null){
                            DisplayUtil.handleErrorCode(getActivity() , baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                        }

                    }
                });

                break;

            case R.id.tv_get_captcha:
                if(StringUtils.isBlank(accountEdit.getEditContent())){
                    ToastUtils.showToast(activity , getString(R.string.account_not_null));
                    return;
                }
                // The timer starts before the request is sent, so the button stays locked while
                // the reply is pending; requestCaptcha unlocks it on failure.
                countDownTimer.start();
                requestCaptcha();
                break;


            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("NewUserRegisterFragment", "onActivityResult");
        // Returns early for any other request code, a cancelled pick, missing data or a detached
        // fragment.
        if (getActivity() == null || requestCode != REGION_REQUEST_CODE || getActivity() == null || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }
        LogUtils.debug("NewUserRegisterFragment","能获取到数据");

        regionCode = data.getStringExtra("region_result");

        // The activity's country code is updated whenever the fragment is attached, but the region
        // label changes only when the returned value is non-empty.
        if(getActivity() != null && isAdded())
        {
            ((ModifyLoginPwdActivity) getActivity()).setCountryCode(regionCode);
        }
        if (regionCode != null && !regionCode.equals("")) {
            LogUtils.debug("NewUserRegisterFragment", regionCode);
            accountEdit.setRegionNumView(regionCode);
        }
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

    /**
     * Locks the captcha button and shows the seconds remaining; onFinish is also called directly
     * by the stop paths to unlock it.
     */
    class CaptchaCountDownTimer extends CountDownTimer {

        public CaptchaCountDownTimer(long millisInFuture , long countDownInterval) {

            super(millisInFuture , countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setEnabled(false);
            // Shows whole seconds, truncated: a tick at 42 700 ms shows 42.
            captchaButton.setText(getString(R.string.obtain_again)+"("+ (millisUntilFinished/1000L)+ getString(R.string.time_second)+")");
        }

        @Override
        public void onFinish() {
            // Posts the reset so it runs on the UI thread, whichever code calls onFinish. It is
            // skipped once the fragment has no activity.
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captchaButton.setText("获取验证码");
                        captchaButton.setEnabled(true);
                    }
                });
            }
        }
    }

}
