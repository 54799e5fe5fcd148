/*
 * Collects the pay password during registration through a PayPsdInputView and stores it on the
 * host RegisterActivity. submitFundPwd can be reached two ways: from the next button, or
 * automatically when the text watcher sees exactly six characters. It first rejects a value equal
 * to registerDao.loginPwd from the earlier step, then rejects anything not six long. Otherwise it
 * saves registerDao.fundPwd and advances the activity with step 3. When the view is destroyed, the
 * soft keyboard is hidden if the host is a BaseFragmentActivity.
 */
package com.belveria.wallet.fragment.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.RegisterActivity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.PayPsdInputView;
import com.shizhefei.fragment.LazyFragment;

public class SetPayPwdFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "SetPayPwdFragment";

    /**
     * Step index handed to RegisterActivity.setStatusTheme after the pay password is accepted.
     */
    private final int step = 3;
    /**
     * Six-character pay password input; its text is read through getPasswordString and its length
     * through length().
     */
    private PayPsdInputView payPsdInput;
    private Button nextButton;

    /**
     * Cast in initViews, so the host must be a RegisterActivity; its registerDao carries loginPwd
     * from the previous step and receives fundPwd here.
     */
    private RegisterActivity registerActivity;//因为有些值是从注册界面传入


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_set_pay_pwd);
        initViews();
        initListeners();
    }

    private void initViews() {
        registerActivity = (RegisterActivity) getActivity();
        registerActivity.setTitleText(getString(R.string.set_pay_pass));
        this.payPsdInput = (PayPsdInputView) findViewById(R.id.psi_password);
        this.nextButton = (Button) findViewById(R.id.tv_next_step);
    }

    private void initListeners() {
        LogUtils.debug(TAG, "initEventListener");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onclick) {
                // 下一步
                submitFundPwd();
            }
        });
        // The watcher submits automatically once six characters are present, so the button is only
        // needed to retry or to get the length warning.
        payPsdInput.addTextChangedListener(pwdWatcher);
    }

    private void submitFundPwd() {
        LogUtils.debug(TAG, "点击了下一步按钮");
        // The equality check runs before the length check, so its message wins whenever the input
        // equals the stored login password.
        if (payPsdInput.getPasswordString().equals(registerActivity.registerDao.loginPwd)) {
            ToastUtils.showToast(registerActivity, getString(R.string.pay_login_pass_need_different));
            return;
        }
        //验证资金密码
        if (payPsdInput.length() != 6) {
            // Anything other than exactly 6 characters lands here, for example 5 after a deletion;
            // the value is not stored and the step does not advance.
            ToastUtils.showToast(registerActivity, getString(R.string.complete_pass_hint));
            return;
        }
        // Reached only when both checks pass; step 3 then tells RegisterActivity to move on.
        registerActivity.registerDao.fundPwd = payPsdInput.getPasswordString();
        registerActivity.setStatusTheme(step);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        LogUtils.trace("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        LogUtils.trace("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        LogUtils.trace("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        LogUtils.trace("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    /**
     * 这时候，可以执行destroyView操作
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        LogUtils.trace("cccc", "Fragment View将被销毁 " + this);
        // Hides the soft keyboard as the view goes away, so it does not stay open over the next
        // page.
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every change that leaves exactly six characters, for example typing the
            // sixth digit; if submission is rejected, the input stays as typed.
            if (s != null && s.length() == 6) {
                submitFundPwd();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void dismissLoading() {
        // Keyboard hiding is only available through BaseFragmentActivity; any other host is left
        // as is.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideSoftKeyboard();
        }
    }
}
