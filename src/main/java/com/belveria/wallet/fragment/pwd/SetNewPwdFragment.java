/*
 * Final step of the password flow. It checks a new password typed twice and submits it, using
 * state the earlier step left in the hosting ModifyLoginPwdActivity. onClick checks length,
 * spaces, matching entries and complexity, then copies both entries into the activity's
 * modifyLoginPwdDao. submitNewPwd reads them back along with the stored phone and SMS code. With
 * preFlag 0 it sends a recovery request that includes the phone and code; with preFlag 1 it sends
 * a change request with the cached user token. On success it either opens TabMainActivity or just
 * closes; on failure it shows the server message. The eye icon switches the new-password field
 * between plain and masked text.
 */
package com.belveria.wallet.fragment.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.ModifyLoginPwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PasswordUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

public class SetNewPwdFragment extends com.shizhefei.fragment.LazyFragment implements View.OnClickListener {


    private static final String TAG = "SetNewPwdFragment";
    private GeneralMyCombinEdit newPwdEdit;
    private GeneralMyCombinEdit rePwdEdit;
    private Button finishButton;
    /**
     * The first tap on the eye icon sets this to false, which switches the field to masked input
     * and the closed-eye icon.
     */
    private boolean passwordVisible = true;

    private ModifyLoginPwdActivity activity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_set_new_pwd);
        initView();
        initTitle();
        initListener();
    }


    private void initView() {
        activity = (ModifyLoginPwdActivity) getActivity();
        newPwdEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_new_pwd);
        rePwdEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_re_pwd);
        finishButton = (Button) findViewById(R.id.tv_finish);
    }

    private void initTitle() {
        // Only the recovery flow (preFlag 0) sets a title here; for any other value the activity
        // keeps its current title.
        if (activity.preFlag == 0){
            activity.setTitleText(getString(R.string.reset_pass));
        }

    }

    private void initListener() {
        finishButton.setOnClickListener(this);

        newPwdEdit.getIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                // HideReturnsTransformationMethod shows the characters in plain text and
                // PasswordTransformationMethod masks them. Both branches put the selection back at
                // the end of the text.
                if (passwordVisible) {
                    newPwdEdit.getIcon().setImageResource(R.mipmap.icon_eye_pass_open);
                    newPwdEdit.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdEdit.setSelection(newPwdEdit.getEditContent().length());
                } else {
                    newPwdEdit.getIcon().setImageResource(R.mipmap.icon_eye_pass_close);
                    newPwdEdit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdEdit.setSelection(newPwdEdit.getEditContent().length());
                }
            }

        });
    }


    /**
     * Combines the values onClick has just stored with those saved by the captcha step, and picks
     * the request by preFlag; any other flag value sends nothing.
     */
    private void submitNewPwd() {
        WalletApi walletApi = new WalletApi();

        String captcha = activity.modifyLoginPwdDao.captcha;
        // Despite its name, this holds loginPwd, which onClick fills with the new password.
        String oldPwd = activity.modifyLoginPwdDao.loginPwd;
        String reLoginPwd = activity.modifyLoginPwdDao.ReLoginPwd;

        // Read from the app cache for both flows, but only sent by the change request.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        if(activity.preFlag == 0){

            // The verification step stored this phone and captcha after the server accepted the
            // code.
            String phone = activity.modifyLoginPwdDao.phone;
            walletApi.findPwd(new WalletApi.FindPwdRequest(phone, captcha, oldPwd ,reLoginPwd), new ProtoBase.ResultCallback<BaseDao>() {
                @Override
                public void onSuccess(BaseDao baseResponse) {
                    if (StringUtils.isNotBlank(baseResponse.msg)){
                        ToastUtils.showToast(activity, baseResponse.msg);
                    }
                    LogUtils.info(TAG, "找回密码成功，进入首页");
                    // If the hosting intent has from_login_page set to true, this screen simply
                    // closes. Otherwise, or when there is no activity, the main tab screen is
                    // opened first.
                    if (getActivity() == null || !getActivity().getIntent().getBooleanExtra("from_login_page", false)) {
                        activity.startActivity(new Intent(activity, TabMainActivity.class));

                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                    activity.finish();
                }

                @Override
                public void onFailure(String message, BaseDao baseDao) {
                    ToastUtils.showToast(activity, message);
                    if(baseDao != null && baseDao.result != null){
                        DisplayUtil.handleErrorCode(getActivity() , baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                    }

                }
            });
        }
        else if (activity.preFlag == 1){
            // The change request carries the new password, its re-entry and the session token, but
            // no phone or SMS code.
            walletApi.changeLoginPwd(new WalletApi.ChangeLoginPwdRequest(oldPwd, reLoginPwd ,token), new ProtoBase.ResultCallback<BaseDao>() {
                @Override
                public void onSuccess(BaseDao baseResponse) {
                    if (StringUtils.isNotBlank(baseResponse.msg)){
                        ToastUtils.showToast(activity, baseResponse.msg);
                    }
                    activity.startActivity(new Intent(activity, TabMainActivity.class));
                    activity.finish();
                }

                @Override
                public void onFailure(String message, BaseDao baseDao) {
                    ToastUtils.showToast(activity, message);
                    if(baseDao != null && baseDao.result != null){
                        DisplayUtil.handleErrorCode(getActivity() , baseDao.code, baseDao.result.url, baseDao.result.desctxt);
                    }
                }
            });
        }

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
        LogUtils.debug("cccc", "Fragment View将被销毁 " + this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:

                // Checks run in order and the first failure shows its toast and stops. Lengths 8
                // to 24 inclusive pass: 7 characters is rejected, 24 is accepted.
                if (newPwdEdit.getEditContent().length() < 8 || newPwdEdit.getEditContent().length() > 24) {

                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.warning_pwd_Illegal_length));
                    return;
                }
                if (newPwdEdit.getEditContent().contains(" ")) {


                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.warning_pwd_Illegal_not_contain_blank));
                    return;
                }

                // An exact string comparison, so case differences fail; complexity is only checked
                // after the two entries match.
                if(!newPwdEdit.getEditContent().equals(rePwdEdit.getEditContent())){
                    ToastUtils.showToast(activity , getString(R.string.two_times_pass_not_correspond));
                    return;
                }
                if (!PasswordUtil.isPasswordComplex(newPwdEdit.getEditContent())) {

                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.warning_pwd_Illegal));

                    return;
                }



                // submitNewPwd reads these fields back from the shared dao, so they must be set
                // before it is called.
                activity.modifyLoginPwdDao.loginPwd = newPwdEdit.getEditContent();
                activity.modifyLoginPwdDao.ReLoginPwd = rePwdEdit.getEditContent();

                submitNewPwd();

                break;

        }
    }

}
