/*
 * Final registration step, where the user enters the 6-digit payment password again, which must
 * equal registerDao.fundPwd from the earlier step. Typing the sixth digit or tapping finish runs
 * the check, stores reFundPwd and hides the keyboard. The phone registration request is then built
 * from registerDao, the nickname and country code kept in RegisterActivity, and a device uuid. On
 * success the token and phone are saved to AppCache, a game-init query is fired, and the flow
 * either finishes the activity for SDK entry or opens TabMainActivity.
 */
package com.belveria.wallet.fragment.password;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.RegisterActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.local.RegisterDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.PayPsdInputView;
import com.shizhefei.fragment.LazyFragment;

import java.util.HashMap;

/**
 * 重置支付密码
 *
 * 归属activity：
 * RegisterActivity
 *
 * 需要的数据
 * 1. 两次的支付密码
 * 2. 手机号取自Activity使用的数据对象
 * 3. 验证码取自Activity使用的数据对象
 *
 */

public class ResetPayPwdFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "ReSetPayPwdFragment";
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_reset_pay_pwd);
        initViews();
        bindListeners();
    }
    private RegisterActivity registerActivity;
    private PayPsdInputView payPwdInput;
    private Button finishBtn;

    private void initViews() {
        registerActivity = (RegisterActivity) getActivity();
        // Sets the host activity's title for this step.
        registerActivity.setTitleText(getString(R.string.input_pay_pass_again));
        payPwdInput = (PayPsdInputView) findViewById(R.id.psi_re_pwd);
        finishBtn = (Button) findViewById(R.id.tv_finish);
        finishBtn.setEnabled(true);
    }

    private void bindListeners() {
        payPwdInput.addTextChangedListener(pwdWatcher);
        finishBtn.setOnClickListener(this);
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s != null) {
                // Reaching six characters runs the same check as the finish button, so
                // registration can start without a tap.
                if(s.length() == 6) {
                    //最后一个密码之后。没必要继续显示软键盘

                    checkPwdMatch();
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                checkPwdMatch();
                break;
        }
    }

    private void checkPwdMatch() {
        // Fewer than six digits, or a value that differs from fundPwd, shows a toast and stops
        // before anything is stored or sent.
        if(payPwdInput.length() != 6) {
            ToastUtils.showToast(registerActivity, getString(R.string.input_pass_first));
            return;
        }
        if(!payPwdInput.getPasswordString().equals(registerActivity.registerDao.fundPwd)) {
            ToastUtils.showToast(registerActivity, registerActivity.getResources().getString(R.string.warning_fund_pwd_not_same));
            return;
        }
        registerActivity.registerDao.reFundPwd = payPwdInput.getPasswordString();
        // dismissLoading hides the soft keyboard before the request starts.
        dismissLoading();
        submitRegister();
    }

    private void submitRegister() {
        String nickName = "";
        // The nickname was stored by cacheNickName in the first step; a blank one stops here
        // before the loading dialog or any request.
        if (getActivity() != null && getActivity() instanceof RegisterActivity) {
            nickName = ((RegisterActivity) getActivity()).getInputText();
        }
        if (StringUtils.isBlank(nickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.complete_nickname));
            return;
        }
        showLoadingDialog();
        RegisterDao registerDao = registerActivity.registerDao;
        String phone = registerDao.phone;
        String captcha = registerDao.captcha;
        String loginPwd = registerDao.loginPwd;
        String fundPwd = registerDao.fundPwd;
        String reFundPwd = registerDao.reFundPwd;
        String inviteCode = registerDao.inviteCode;
        // The pushToken field is filled with a device uuid that SpUtil reads or creates.
        String pushToken = SpUtil.getOrCreateUuid(getApplicationContext());
        String region = ((RegisterActivity) getActivity()).getCountryCode() ;

        WalletApi api = new WalletApi();
        api.phoneRegister(new WalletApi.RegisterRequest(phone, captcha, loginPwd, fundPwd, "1", reFundPwd, pushToken, region, nickName, inviteCode),
                new ProtoBase.ResultCallback<com.belveria.wallet.dao.RegisterDao>() {
                    @Override
                    public void onSuccess(com.belveria.wallet.dao.RegisterDao data) {
                        hideLoadingDialog();
                        // Only a non-empty token counts as registered; any other successful reply
                        // just hides the dialog.
                        if(!TextUtils.isEmpty(data.token.token)) {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.register_success));
                            LogUtils.d(TAG, "注册成功，开始跳转至TabMainActivity");
                            // Token and phone are written to the cache and saved before the token
                            // is flagged as valid in SpUtil.
                            AppCache.getInstance().cacheDataRoot.userInfoDao.token = data.token.token;
                            if(registerActivity != null && registerActivity.registerDao != null && registerActivity.registerDao.phone != null) {
                                AppCache.getInstance().cacheDataRoot.userInfoDao.phone = registerActivity.registerDao.phone;
                            }
                            AppCache.getInstance().save(BaseApplication.getAppInstance());
                            SpUtil.saveBoolean(getActivity(), "is_token_validate", true);
                            WalletProto proto = new WalletProto();
                            proto.queryGameInit(new HashMap<String, String>(), null);
                            // When registration was opened from an SDK page, finishing the
                            // activity returns there; otherwise TabMainActivity opens with the
                            // gesture-password and donateCoinFlag extras.
                            if (getActivity() != null && getActivity() instanceof RegisterActivity && ((RegisterActivity) getActivity()).isFromSdkPage()) {
                                getActivity().finish();
                            } else {
                                Intent intent = new Intent(registerActivity, TabMainActivity.class).putExtra("need_fetch_gesture_pwd", true);
                                intent.putExtra("donateCoinFlag", 1);
                                startActivity(intent);
                                LogUtils.d(TAG, "设置了donateCoinFlag为1");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, com.belveria.wallet.dao.RegisterDao response) {
                        hideLoadingDialog();
                        ToastUtils.showToast(registerActivity, errorMsg);
                        if (response != null && response.token != null) {
                            DisplayUtil.handleErrorCode(getActivity(), response.code, response.token.url, response.token.desctxt);
                        }
                    }
        });
    }

    /**
     * Hides the soft keyboard when the host is a BaseFragmentActivity; other hosts are left alone.
     */
    private void dismissLoading() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideSoftKeyboard();
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        LogUtils.i("cccc", "Fragment View将被销毁 " + this);
        // The keyboard is also hidden when the view is destroyed.
        dismissLoading();
    }
}
