/*
 * Second entry of the transaction password: the user types six digits again, and the code checks
 * them against the first entry and the verified captcha, then submits the change. All three values
 * live in the host activity's shared modifyFundPwdDao. GetCaptchaFragment fills in captcha and
 * SetFundPwdFragment fills in fundPwd, so both steps must run before this one. Submission starts
 * either when the sixth digit is typed or when the finish button is pressed. On success the app
 * goes to TabMainActivity, unless the flow came from SDK pay, and then closes the host activity.
 */
package com.belveria.wallet.fragment.fundpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.ModifyFundPwdActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.local.ModifyFundPwdDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.PayPsdInputView;
import com.shizhefei.fragment.LazyFragment;

/*
 * 再次输入交易密码进行确认，并提交交易密码的设置（修改）。
 * */
public class ConfirmFundPwdFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "ConfirmFundPwdFragment";
    private Button finishButton;
    private PayPsdInputView pwdInput;
    private ModifyFundPwdActivity activity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_confirm_fund_pwd);
        LogUtils.debug(TAG, "onCreateViewLazy");
        initViews();
        initListeners();
    }

    private void initViews() {
        // The fragment must be hosted by ModifyFundPwdActivity, because this cast throws
        // ClassCastException otherwise.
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
            // Fires on each edit, so reaching exactly six characters submits without a button
            // press; deleting from 6 down to 5 does not submit.
            if (s != null && s.length() == 6) {
                submitFundPwd();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /*
   * 发送网络请求，验证验证码，设置交易密码。
   * */
    private void submitFundPwd() {
        final ModifyFundPwdDao modifyFundPwdDao = activity.modifyFundPwdDao;
        // The confirmation is written into the shared dao before validation, so it is stored even
        // when the checks below reject it.
        modifyFundPwdDao.ReFundPwd = pwdInput.getPasswordString();
        LogUtils.debug(TAG, "submitFundPwd");
        // 检查验证码、密码和确认密码是否为空
        if (StringUtils.isBlank(modifyFundPwdDao.captcha) || StringUtils.isBlank(modifyFundPwdDao.fundPwd) || StringUtils.isBlank(modifyFundPwdDao.ReFundPwd)) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }
        // This equals call cannot hit null, because the blank checks above already passed; for
        // example, 123456 against 123465 shows the mismatch toast and sends nothing.
        if (!modifyFundPwdDao.fundPwd.equals(modifyFundPwdDao.ReFundPwd)) {
            ToastUtils.showToast(getActivity(), getString(R.string.reset_when_two_times_pass_not_correspond));
            return;
        }
        // Hides the soft keyboard before the loading dialog appears over the input.
        dismissLoading();
        showLoadingDialog();
        WalletApi walletApi = new WalletApi();
        walletApi.changeFundPwd(new WalletApi.ChangeFundPwdRequest(modifyFundPwdDao.captcha, modifyFundPwdDao.fundPwd, modifyFundPwdDao.ReFundPwd), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao baseDao) {
                hideLoadingDialog();
                if (StringUtils.isNotBlank(baseDao.msg)) {
                    ToastUtils.showToast(getActivity(), baseDao.msg);
                }
                // The response can arrive after the fragment is detached, so navigation runs only
                // while it is still added to a ModifyFundPwdActivity.
                if (isAdded() && getActivity() != null && getActivity() instanceof ModifyFundPwdActivity) {
                    // When the flow came from SDK pay, only the activity is finished, which
                    // returns to the caller; otherwise the main tab screen is opened first.
                    if (!((ModifyFundPwdActivity) getActivity()).isFromSdkPay()) {
                        Intent intent = new Intent(getActivity(), TabMainActivity.class);
                        startActivity(intent);
                    }
                    activity.finish();
                }
            }

            @Override
            public void onFailure(String errorMsg, BaseDao baseDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
                // Server-driven error handling needs the result's url and desctxt, so it is
                // skipped when the failure carries no result.
                if (baseDao != null && baseDao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                }
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        LogUtils.info("cccc", "Fragment View将被销毁 " + this);
        // Hides the soft keyboard as the view goes away.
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

    private void dismissLoading() {
        // instanceof is false for a null activity, so this does nothing once the fragment is
        // detached.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideSoftKeyboard();
        }
    }

    private boolean isPwdComplete() {
        LogUtils.debug(TAG, "密码的长度是——>" + pwdInput.length());
        // The button path requires exactly six characters and toasts the completion hint
        // otherwise.
        if (pwdInput.length() != 6) {
            ToastUtils.showToast(getActivity(), getString(R.string.complete_pass_hint));
            return false;
        }
        return true;
    }
}
