/*
 * First identity-verification step: collects the real name and ID number, prefilled and locked
 * from a UserInfoWholeDao passed in the intent, or fetched once from the server when none was
 * passed. If the intent carries a rejection reason, a dialog shows it on entry. The login button
 * goes straight to the ID-card step when the stored info already has both name and number;
 * otherwise it validates the fields and sends them with updateRealInfo, moving on only when that
 * call succeeds.
 */
package com.belveria.wallet.activity.authen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.UserInfoWholeDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.umeng.analytics.MobclickAgent;

/**实名认证第一步-验证姓名、身份证号
 *
 */
public class AuthenRegionActivity extends BaseActivity {
    private GeneralMyCombinEdit nameEdit;
    private GeneralMyCombinEdit idEdit;
    private TextView loginView;
    /**
     * Set before the user-info request is sent; fillUserInfo only fetches while it is false.
     */
    private boolean requested = false;//标记用户信息是否请求过

    /**
     * Comes from the "user_info_whole_dao" extra or the fetch reply; its result's realName and
     * cardNo drive both prefilling and the shortcut in the login click.
     */
    private UserInfoWholeDao userInfo;//所有的用户信息，在此页面有用的是身份号、姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentification);
        initToolbar();
        setupViews();
        showRejectionReason();//显示用户未实名认证的原因
        bindListeners();
    }

    /**显示实名认证失败的原因
     *
     */
    private void showRejectionReason() {
        if (getIntent() != null) {
            // Nothing is shown when the extra is absent or blank.
            String reason = getIntent().getStringExtra("validation_rejection_reason");
            if (StringUtils.isNotBlank(reason)) {
                DialogUtil.showRejectionDialog(getActivity(),
                        getString(R.string.authen_fail),
                        reason,
                        getString(R.string.i_know),
                        new ValidationCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The callback's data is the CommonDialog itself, cast here so its
                                // button can dismiss it.
                                super.onSuccess(data);
                                ((CommonDialog) data).dismiss();
                            }
                        });
            }
        }
    }

    private void initToolbar() {
        showBackButton(true);
        setTitleText(getString(R.string.id_authen));
    }

    private void setupViews() {
        nameEdit = (GeneralMyCombinEdit) findViewById(R.id.nameGmce);
        idEdit = (GeneralMyCombinEdit) findViewById(R.id.idGmce);
        loginView = (TextView) findViewById(R.id.loginTv);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A missing key leaves userInfo null, which makes fillUserInfo fetch from the server.
            userInfo = (UserInfoWholeDao) bundle.getSerializable("user_info_whole_dao");
        }
        fillUserInfo();
    }

    /**1——填充用户信息,进入此页面的时候会传过来用户信息
     *2——如果上一页面未传过来用户信息，向服务器请求用户信息
     */
    private void fillUserInfo() {
        //如果姓名和身份号不为空，则选择自动填充
        if (userInfo != null && StringUtils.isNotBlank(userInfo.result.realName)
                && StringUtils.isNotBlank(userInfo.result.cardNo)) {
            // With both values present the fields are filled and locked, matching the login click,
            // which then skips submission and opens the next step.
            nameEdit.setContent(userInfo.result.realName);
            idEdit.setContent(userInfo.result.cardNo);
            nameEdit.setEditable(false);
            idEdit.setEditable(false);
        } else if (userInfo == null && !requested) {
            //用户信息为空,则向服务器请求用户信息(未填充过来，向服务器请求)
            fetchUserInfo();
        }
    }

    /**
     * 向服务器请求用户信息
     */
    private void fetchUserInfo() {
        // The flag is set before sending, so even a failed fetch is not repeated by fillUserInfo.
        requested = true;
        WalletApi walletApi = new WalletApi();
        walletApi.getUserInfo(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<UserInfoWholeDao>() {
            @Override
            public void onSuccess(UserInfoWholeDao data) {
                if (data != null) {
                    userInfo = data;
                    // Running fillUserInfo again with the reply prefills and locks the fields only
                    // if both name and number are non-blank; otherwise the fields stay editable
                    // for the user to type.
                    fillUserInfo();
                }
            }

            @Override
            public void onFailure(String err, UserInfoWholeDao data) {
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    private void bindListeners() {
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortcut: when name and number are already known, no update request is made.
                if (userInfo != null && StringUtils.isNotBlank(userInfo.result.realName)
                        && StringUtils.isNotBlank(userInfo.result.cardNo)) {
                    startActivity(new Intent(getActivity(), AuthenIdCardActivity.class));
                } else if (validateInput()) {
                    submitAuthen();
                }
            }
        });
    }

    /**
     * 提交姓名、身份证号信息
     */
    private void submitAuthen() {
        String name = nameEdit.getEditContent().trim();
        String id = idEdit.getEditContent().trim();
        // Hidden again in both callbacks below.
        showLoadingDialog();
        WalletApi walletApi = new WalletApi();
        showLoadingDialog();
        //更新姓名、身份号
        walletApi.updateRealInfo(new WalletApi.UpdateRealInfoRequest(name, id),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {
                        hideLoadingDialog();
                        // Only a non-blank server message is shown, and the next step opens in
                        // either case.
                        if (StringUtils.isNotBlank(data.msg)) {
                            ToastUtils.showToast(getActivity(), data.msg);
                        }
                        //进入下一个页面
                        startActivity(new Intent(getActivity(), AuthenIdCardActivity.class));
                    }

                    @Override
                    public void onFailure(String err, BaseDao data) {
                        hideLoadingDialog();
                        // On failure the err string is shown rather than data.msg.
                        if (StringUtils.isNotBlank(err)) {
                            ToastUtils.showToast(getActivity(), err);
                        }
                        if (data != null && data.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                        }
                    }
                });
    }

    /**
     * 校验输入信息
     */
    private boolean validateInput() {
        // Both values are trimmed before checking, so surrounding spaces neither fail the blank
        // test nor count toward the length.
        String name = nameEdit.getEditContent().trim();
        String id = idEdit.getEditContent().trim();
        if (StringUtils.isBlank(name)) {
            ToastUtils.showToast(getActivity(), getString(R.string.err_name_not_null));
            return false;
        } else if (StringUtils.isBlank(id)) {
            ToastUtils.showToast(getActivity(), getString(R.string.err_id_card_not_null));
            return false;
        } else if (id.length() != 15 && id.length() != 18) {
            ToastUtils.showToast(getActivity(), getString(R.string.err_id_card_length));
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name.
        MobclickAgent.onPageStart("实名认证第一步");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("实名认证第一步");
        MobclickAgent.onPause(this);
    }
}
