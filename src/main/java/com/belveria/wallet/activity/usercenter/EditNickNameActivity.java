/*
 * Changes the user's nickname in two server steps: checkNickName first, then setNickName only when
 * the name is free. initViewModel fills the field and the phone label from intent extras. loadData
 * wires the submit button and a 12-character cap on the field. A click runs validateNickName
 * before startPush. The loading dialog opened in startPush stays up across both requests and is
 * closed by whichever step ends the flow.
 */
package com.belveria.wallet.activity.usercenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CheckNickNameDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

/**
 * 修改使用昵称的界面
 */
public class EditNickNameActivity extends BaseActivity {
    private TextView submitTv, phoneTv;
    private GeneralMyCombinEdit nickNameEdit;
    /**
     * Nickname from the launching intent; submitting a name equal to it finishes the screen
     * without any request.
     */
    private String originalNickName;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_edit_user_name);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.edit_username));
        phoneTv = (TextView) findViewById(R.id.phoneNumTv);
        submitTv = (TextView) findViewById(R.id.submitTv);
        nickNameEdit = (GeneralMyCombinEdit) findViewById(R.id.nickNameGmce);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // 获取电话号码和原来的昵称
        if (getIntent() != null) {
            originalNickName = getIntent().getStringExtra("nick_name");
            if (StringUtils.isNotBlank(originalNickName)) {
                // Places the cursor after the prefilled text so typing continues at the end.
                nickNameEdit.setContent(originalNickName);
                nickNameEdit.setSelection(originalNickName.length());
            }
            // The phone label keeps its layout text when no non-blank phone extra is passed.
            String phoneNum = getIntent().getStringExtra("phone");
            if (StringUtils.isNotBlank(phoneNum)) {
                phoneTv.setText(phoneNum);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateNickName()) {
                    startPush();
                }
            }
        });
        nickNameEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Longer text is cut to its first 12 characters, with the cursor at the end; for
                // example, pasting 15 characters keeps characters 0 to 11. If setContent fires
                // this watcher again, the 12-character text fails the length test and the loop
                // ends.
                if (StringUtils.isNotBlank(editable.toString()) && editable.toString().length() > 12) {
                    nickNameEdit.setContent(editable.toString().substring(0, 12));
                    nickNameEdit.setSelection(12);
                }
            }
        });
    }

    /**
     * 请求接口，检查昵称后修改昵称
     */
    private void startPush() {
        // validateNickName checked the trimmed text, and the same trimmed text is what gets
        // sent.
        final String newNickName = nickNameEdit.getEditContent().toString().trim();
        showLoadingDialog();
        WalletApi api = new WalletApi();
        api.checkNickName(new WalletApi.CheckNickNameRequest(newNickName),
                new ProtoBase.ResultCallback<CheckNickNameDao>() {
                    @Override
                    public void onSuccess(CheckNickNameDao resultData) {
                        if (resultData != null && resultData.result != null) {
                            // exist being false means the name is free, and the dialog stays up
                            // for updateNickName. A taken name closes the dialog here.
                            if (!resultData.result.exist) {
                                // 昵称未被使用
                                updateNickName(newNickName);
                            } else {
                                hideLoadingDialog();
                                ToastUtils.showToast(getActivity(), getString(R.string.nickname_already_used));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, CheckNickNameDao resultData) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), errorMsg);
                        // Error-code handling runs only when the response includes its result
                        // payload.
                        if (resultData != null && resultData.result != null)
                            DisplayUtil.handleErrorCode(getActivity(), resultData.code, resultData.result.url,
                                    resultData.result.desctxt);
                    }
                });
    }

    /**
     * 实际更新昵称
     *
     * @param newNickName 新的昵称
     */
    private void updateNickName(final String newNickName) {
        // Closes the loading dialog from startPush in both outcomes. On success it finishes the
        // screen with no toast and no result set.
        new WalletApi().setNickName(new WalletApi.SetNickNameRequest(newNickName), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao resultData) {
                hideLoadingDialog();
                finish();
            }

            @Override
            public void onFailure(String errorMsg, BaseDao resultData) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errorMsg);
                if (resultData != null && resultData.result != null)
                    DisplayUtil.handleErrorCode(getActivity(), resultData.code, resultData.result.url,
                            resultData.result.desctxt);
            }
        });
    }

    /**
     * 验证昵称的有效性
     *
     * @return 是否通过昵称的验证
     */
    private boolean validateNickName() {
        // The checks run on the trimmed text in a fixed order: blank first, then allowed
        // characters, then unchanged.
        String nickName = nickNameEdit.getEditContent().toString().trim();
        if (StringUtils.isBlank(nickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.nick_name_not_null));
            return false;
        }
        // Characters are limited to what StringUtils.isAlphanumericOrChinese accepts; on a failure
        // the screen stays open for editing.
        if (!StringUtils.isAlphanumericOrChinese(nickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.err_nickname_format));
            return false;
        }
        // An unchanged name is reported as success and the screen closes. The method returns false
        // so that startPush never runs.
        if (nickName.equals(originalNickName)) {
            ToastUtils.showToast(getActivity(), getString(R.string.op_success));
            finish();
            return false;
        }
        return true;
    }
}
