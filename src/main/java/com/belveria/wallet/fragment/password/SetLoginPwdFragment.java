/*
 * Collects the login password during registration and hands it to the host RegisterActivity. When
 * the view is created, it sets the activity title, opens the keyboard on the input, and wires an
 * eye icon that switches between masked and plain text. Pressing next runs three checks in order:
 * length 8 to 24, no spaces, then PasswordUtil.isPasswordComplex. The first failing check shows
 * its toast and stops. When all three pass, the password goes into
 * registerActivity.registerDao.loginPwd and the activity moves on with setStatusTheme. The host
 * must be a RegisterActivity, since initViews casts getActivity() to it and the cast throws
 * otherwise.
 */
package com.belveria.wallet.fragment.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.RegisterActivity;
import com.belveria.wallet.utils.InputMethodUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.shizhefei.fragment.LazyFragment;

/**
 * 注册时创建登录密码Fragment
 */
public class SetLoginPwdFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Step index passed to RegisterActivity.setStatusTheme once the password is accepted.
     * RegisterActivity decides which page it maps to.
     */
    private final int step = 2;
    private GeneralMyCombinEdit loginPwdInput;
    private Button nextButton;
    /**
     * Starts true, so the first tap on the eye icon flips it to false and masks the text; each
     * later tap alternates between the two states.
     */
    private boolean pwdVisible = true;// 密码输入框 是否眼睛 可视化
    /**
     * Set once in initViews and used by onClick for toast contexts, string lookup and storing the
     * accepted password.
     */
    private RegisterActivity registerActivity;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_set_login_pwd);
        initViews();
        initListeners();
    }

    private void initViews() {
        registerActivity = (RegisterActivity) getActivity();
        registerActivity.setTitleText(getString(R.string.set_login_pass));

        this.nextButton = (Button) findViewById(R.id.tv_next_step);
        loginPwdInput = (GeneralMyCombinEdit) findViewById(R.id.gce_login_pwd);
        // Posted so the keyboard request runs after the input has been attached and laid out, when
        // it can actually take focus.
        loginPwdInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showKeyboard(loginPwdInput.getTvEditHint());
            }
        });
    }

    private void initListeners() {
        nextButton.setOnClickListener(this);
        loginPwdInput.addTextWatcher(pwdWatcher);
        // 点击密码可视化
        loginPwdInput.getIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so each branch describes the new state: the open-eye
                // icon with plain text, or the closed-eye icon with dots.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    loginPwdInput.getIcon().setImageResource(R.mipmap.icon_eye_pass_open);
                    loginPwdInput.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Swapping the transformation method can move the cursor, so it is put back at
                    // the end of the current text.
                    loginPwdInput.setSelection(loginPwdInput.getEditContent().length());
                } else {
                    loginPwdInput.getIcon().setImageResource(R.mipmap.icon_eye_pass_close);
                    loginPwdInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    loginPwdInput.setSelection(loginPwdInput.getEditContent().length());
                }
            }
        });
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                // The bounds are inclusive: 7 characters are rejected, 8 and 24 are accepted, and
                // 25 is rejected.
                if (loginPwdInput.getEditContent().length() < 8 || loginPwdInput.getEditContent().length() > 24) {
                    ToastUtils.showToast(registerActivity, registerActivity.getResources().getString(R.string.warning_pwd_Illegal_length));
                    return;
                }
                // Any space is rejected, including a leading or trailing one, and this runs only
                // after the length check has passed.
                if (loginPwdInput.getEditContent().contains(" ")) {
                    ToastUtils.showToast(registerActivity, registerActivity.getResources().getString(R.string.warning_pwd_Illegal_not_contain_blank));
                    return;
                }
                if (!PasswordUtil.isPasswordComplex(loginPwdInput.getEditContent())) {
                    ToastUtils.showToast(registerActivity, registerActivity.getResources().getString(R.string.warning_pwd_Illegal));
                    return;
                }
                // Stored only after all three checks pass; SetPayPwdFragment later reads this
                // value to reject a pay password that equals it.
                registerActivity.registerDao.loginPwd = loginPwdInput.getEditContent();
                // Passes step 2; RegisterActivity decides which page that index shows.
                registerActivity.setStatusTheme(step);
                break;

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

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
