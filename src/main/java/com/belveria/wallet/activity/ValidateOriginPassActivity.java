/*
 * Asks the user for the current login password before it can be changed. After checkInput passes,
 * the input is MD5-hashed and sent with the cached session token through
 * WalletApi.checkOldLoginPwd. A reply with code 200 opens ModifyLoginPwdActivity; any other reply
 * or failure shows the server message or a generic retry toast.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.UserLoginDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

/**
 * 描述：验证原密码界面
 */

public class ValidateOriginPassActivity extends BaseActivity implements View.OnClickListener {


    public static final String logTag = "ValidateOriginPassActivity";
    private TextView titleTv;
    private GeneralMyCombinEdit captchaEdit;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_validate_origin_pass);
        setupViews();
        setupData();
        // Runs after setupViews so that nextButton is already bound when the listener is attached.
        startPush();
    }

    private void startPush() {
        nextButton.setOnClickListener(this);
    }

    private void setupViews() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(getString(R.string.modify_login_pass));
        captchaEdit = (GeneralMyCombinEdit) findViewById(R.id.gmce_captcha);
        nextButton = (Button) findViewById(R.id.tv_next_step);
        showBackButton(true);
        // 不输出token明文
        LogUtils.log(logTag,"token值为——>"+ (StringUtils.isBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token) ? "" : "******"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next_step:
                // Submits only when the input is non-blank and a login token exists.
                boolean isSpace = checkInput();
                if (isSpace) {
                    submitOriginPass();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 提交原密码，验证原密码是否正确
     */
    private void submitOriginPass() {
        // Only the MD5 hash of the typed password is sent, together with the cached token.
        String md5Pwd= new CryptoUtils().md5(captchaEdit.getEditContent());
        final String token= AppCache.getInstance().cacheDataRoot.userInfoDao.token;

        WalletApi walletApi=new WalletApi();
        WalletApi.CheckOldPwdRequest req=new WalletApi.CheckOldPwdRequest(md5Pwd,token);
        walletApi.checkOldLoginPwd(req,new ProtoBase.ResultCallback<UserLoginDao>() {
            @Override
            public void onSuccess(UserLoginDao dao) {
                // Even on the success callback the reply must carry code 200; any other code shows
                // the server message, or the generic retry text when that message is blank.
                if(dao!=null && dao.code==200){
                    goToModifyPwd();
                }else{
                    if(dao!=null && !StringUtils.isBlank(dao.msg)){
                        ToastUtils.showToast(ValidateOriginPassActivity.this, dao.msg);
                    }else{
                        ToastUtils.showToast(ValidateOriginPassActivity.this, getString(R.string.try_later));
                    }
                }
            }
            @Override
            public void onFailure(String errorMsg, UserLoginDao dao) {
                // With a server message, the message is shown and, when the reply has a result,
                // its code, url and description go to DisplayUtil.handleErrorCode.
                if(dao!=null && !StringUtils.isBlank(dao.msg)){
                    ToastUtils.showToast(ValidateOriginPassActivity.this, dao.msg);
                    if (dao != null && dao.result != null) {
                        DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                    }
                }else {
                    ToastUtils.showToast(ValidateOriginPassActivity.this, getString(R.string.try_later));
                }

            }
        });

    }

    /**
     * 跳转到修改登录密码界面
     */
    private void goToModifyPwd() {
        Intent intent = new Intent(this, ModifyLoginPwdActivity.class);
        // The next screen is opened with preFlag 1 and update_login_pass true; this screen is not
        // finished, so going back returns here.
        intent.putExtra("preFlag", 1);
        intent.putExtra("update_login_pass",true);
        startActivity(intent);
    }

    /**
     * 检验输入框是否为空，如果为空，提示不为空；并检查登录token是否存在
     */
    private boolean checkInput() {
        // Each failed check shows its own toast and returns false, so onClick needs no further
        // messaging.
        if (StringUtils.isBlank(captchaEdit.getEditContent())) {
            ToastUtils.showToast(ValidateOriginPassActivity.this, getString(R.string.input_not_null));
            return false;
        }
        if (StringUtils.isBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            ToastUtils.showToast(ValidateOriginPassActivity.this, getString(R.string.try_again_because_login_state_exception));
            return false;
        }
        return true;
    }

    private void setupData() {

    }
}
