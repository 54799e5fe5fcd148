/*
 * Collects an invite code typed twice, checks it locally and sends the first copy to the wallet
 * API through WalletApi.setInviteCode. The Next button runs checkInput and only submits when it
 * passes. Both edit fields report typing back to this activity, which hides the mismatch warning.
 * A server code of 200 shows a toast and closes the screen; any other outcome only shows a toast
 * and leaves the screen open.
 */
package com.belveria.wallet.activity.pet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

/**
 * The activity is its own TextWatcher for both fields and its own click listener for the Next
 * button.
 */
public class SaveInviteActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    public static final String TAG = "ValidateOriginPassActivity";

    private GeneralMyCombinEdit captchaEdit;
    private GeneralMyCombinEdit codeAgainEdit;
    private Button nextButton;
    private LinearLayout warningLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_save_invite);
        // setupViews must run before setupListeners, because setupListeners attaches listeners to
        // the fields bound here and would hit null references otherwise.
        setupViews();
        setupData();
        setupListeners();
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        captchaEdit.addTextWatcher(this);
        codeAgainEdit.addTextWatcher(this);
    }

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.save_invite));

        warningLayout = (LinearLayout) this.findViewById(R.id.ll_warring);
        captchaEdit = (GeneralMyCombinEdit) this.findViewById(R.id.gmce_captcha);
        codeAgainEdit = (GeneralMyCombinEdit) this.findViewById(R.id.gmce_code_again);
        nextButton = (Button) this.findViewById(R.id.tv_next_step);

        showBackButton(true);
    }

    private void setupData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                if (checkInput()) {
                    submitInvite();
                }
                break;
        }
    }

    private void submitInvite() {
        // Only the first field's text is sent; the second field is used only for the match check
        // in checkInput.
        new WalletApi().setInviteCode(new WalletApi.SetInviteCodeRequest(captchaEdit.getEditContent()), new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onSuccess(BaseDao baseDao) {
                // A null result in onSuccess shows nothing and leaves the screen as it is.
                if (baseDao != null) {
                    // Only code 200 counts as success. The server's message is preferred over the
                    // built-in text in both branches.
                    if (baseDao.code == 200) {
                        ToastUtils.showToast(SaveInviteActivity.this, TextUtils.isEmpty(baseDao.msg) ?
                                getString(R.string.status_success) : baseDao.msg);
                        finish();
                    } else {
                        ToastUtils.showToast(SaveInviteActivity.this, TextUtils.isEmpty(baseDao.msg) ?
                                getString(R.string.try_later) : baseDao.msg);
                    }
                }
            }

            @Override
            public void onFailure(String msg, BaseDao baseDao) {
                // The error code is handled only when the message is non-blank and a result is
                // present. With no usable message, a generic retry prompt is shown instead.
                if (baseDao != null && !StringUtils.isBlank(baseDao.msg)) {
                    ToastUtils.showToast(SaveInviteActivity.this, baseDao.msg);
                    if (baseDao != null && baseDao.result != null) {
                        DisplayUtil.handleErrorCode(SaveInviteActivity.this.getActivity(), baseDao.code,
                                baseDao.result.url, baseDao.result.desctxt);
                    }
                } else {
                    ToastUtils.showToast(SaveInviteActivity.this, getString(R.string.try_later));
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure wins. For example, entering "ab" and "ac" passes
     * both blank checks and then fails the match, so the warning row appears with no toast. The
     * login token is checked last, so field errors are reported before a login-state problem.
     */
    private boolean checkInput() {
        if (StringUtils.isBlank(captchaEdit.getEditContent())) {
            ToastUtils.showToast(SaveInviteActivity.this, getString(R.string.input_invite_code));
            return false;
        }

        if (StringUtils.isBlank(codeAgainEdit.getEditContent())) {
            ToastUtils.showToast(SaveInviteActivity.this, getString(R.string.input_invite_again));
            return false;
        }

        // equals compares the exact text, so "abc" and "ABC" count as a mismatch. This step shows
        // the inline warning instead of a toast.
        if (!captchaEdit.getEditContent().equals(codeAgainEdit.getEditContent())) {
            warningLayout.setVisibility(View.VISIBLE);
            return false;
        }

        // A blank cached login token stops submission, because the request would have no valid
        // session.
        if (StringUtils.isBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            ToastUtils.showToast(SaveInviteActivity.this, getString(R.string.try_again_because_login_state_exception));
            return false;
        }
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit in either field hides the mismatch warning, so the warning stays only until the
        // user types again after a failed check.
        warningLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
