/*
 * First entry of the six-digit transaction password. There is no network call: the digits are
 * stored as fundPwd in the host activity's modifyFundPwdDao, and the activity then moves to the
 * next step, where ConfirmFundPwdFragment compares its second entry with this value. Advancing
 * happens when the sixth digit is typed or when the finish button is pressed.
 */
package com.belveria.wallet.fragment.fundpwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.ModifyFundPwdActivity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.PayPsdInputView;
import com.shizhefei.fragment.LazyFragment;

/**
 * 输入交易密码，完成后进入二次确认。
 */

public class SetFundPwdFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "SetFundPwdFragment";
    /**
     * The value passed to activity.setStatusTheme after the first password entry is stored.
     */
    private final int STEP = 2;
    private ModifyFundPwdActivity activity;
    private PayPsdInputView pwdInput;
    private Button finishButton;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        LogUtils.debug(TAG, "onCreateViewLazy");
        setContentView(R.layout.fragment_set_fund_pwd);
        initViews();
        initListeners();
    }

    private void initViews() {
        // The host must be ModifyFundPwdActivity, because the cast throws otherwise; the field is
        // reused to store the password and to advance the step.
        activity = (ModifyFundPwdActivity) getActivity();
        activity.setTitleText(getString(R.string.set_pay_pass));
        pwdInput = (PayPsdInputView) findViewById(R.id.psi_fund_pwd);
        finishButton = (Button) findViewById(R.id.tv_finish);
    }

    private void initListeners() {
        pwdInput.addTextChangedListener(textWatcher);
        finishButton.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reaching exactly six characters advances automatically; shorter input waits for more
            // digits or for the button.
            if (s != null && s.length() == 6) {
                submitFundPwd();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 输入初始密码，跳转到二次确认
     */
    private void submitFundPwd() {
        // Checks the length again, because the auto-advance path reaches this method without
        // isPwdComplete.
        if (pwdInput.length() != 6) {
            ToastUtils.showToast(getActivity(), getString(R.string.complete_pass_hint));
            return;
        }
        // Storing fundPwd before advancing is needed, because the confirm step treats a blank
        // fundPwd as an error.
        activity.modifyFundPwdDao.fundPwd = pwdInput.getPasswordString();
        activity.setStatusTheme(STEP);
    }

    private void dismissLoading() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideSoftKeyboard();
        }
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
        // Hides the soft keyboard when the view is destroyed; this does nothing if the activity is
        // gone or is not a BaseFragmentActivity.
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                if (isPwdComplete()) {
                    submitFundPwd();
                }
                break;
        }
    }

    private boolean isPwdComplete() {
        // Exactly six characters are required; otherwise the completion hint is shown and nothing
        // advances.
        if (pwdInput.length() != 6) {
            ToastUtils.showToast(getActivity(), getString(R.string.complete_pass_hint));
            return false;
        }
        return true;
    }
}
