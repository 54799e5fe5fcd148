/*
 * Sets a new gesture password by having the user draw it twice, then saves it on the server and,
 * after that succeeds, locally. The gesture listener accepts a first pattern of at least 4
 * characters into firstGesturePwd. The unlock listener compares a later pattern against it, and on
 * a match startPush sends the update. When the screen is launched with reset_gesture_pwd, the
 * stored pattern is kept as originalGesturePwd and a validation screen runs first; its result can
 * close this screen. Listeners are attached in loadData, using the unlockView found in
 * initListeners.
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.SettingActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.widget.gestrueindicator.GestureIndicator;
import com.belveria.wallet.widget.unlockview.UnlockView;

/**
 * 编辑手势密码的页面
 */
public class EditGesturePwdActivity extends BaseActivity {
    private static final String logTag = "EditGesturePwdActivity";
    private static final int validateRequestCode = 10001;
    private GestureIndicator gestureIndicator;
    private TextView hintTv;
    private UnlockView unlockView;
    /**
     * firstGesturePwd holds the pending new pattern and is cleared by the reset action.
     * originalGesturePwd stays empty unless this is a reset.
     */
    private String firstGesturePwd = "", originalGesturePwd = "";

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_edit_gesture_pwd);
        setTitleText(getString(R.string.set_gesture_pwd));
        showBackButton(true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        gestureIndicator = (GestureIndicator) findViewById(R.id.gestureIndicatorView);
        hintTv = (TextView) findViewById(R.id.hintTv);
        unlockView = (UnlockView) findViewById(R.id.unlockView);
        // Mode 22 is the starting mode and the one the reset action restores; mode 33 is set once
        // a first pattern is accepted.
        unlockView.setMode(22);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        if (getIntent() != null) {
            // Only the reset path reads the saved pattern and asks
            // ValidateOriginGesturePwdActivity, with validation type 2, to check it first.
            if (getIntent().getBooleanExtra("reset_gesture_pwd", false)) { // 重置手势密码
                originalGesturePwd = GestureHelper.getGesturePwd(getApplicationContext());
                Intent intent = new Intent(getActivity(), ValidateOriginGesturePwdActivity.class);
                intent.putExtra("gesture_validation_type", 2);
                startActivityForResult(intent, validateRequestCode);
            }
        }
    }

    /**
     * 开始网络请求
     */
    private void startPush() {
        WalletApi api = new WalletApi();
        showLoadingDialog();
        // Sends the new pattern together with the original one, which is empty outside the reset
        // path.
        api.updateGesturePwd(new WalletApi.UpdateGesturePwdRequest(firstGesturePwd, originalGesturePwd),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao resultData) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), getString(R.string.set_success));
                        // The caller receives the new pattern under gesture_pwd. The local copy is
                        // written only after the server succeeds, so a failed request leaves the
                        // stored pattern unchanged.
                        setResult(RESULT_OK, new Intent(getActivity(), SettingActivity.class).
                                putExtra("gesture_pwd", firstGesturePwd));

                        // 保存手势密码到本地
                        GestureHelper.saveGesturePwd(getApplicationContext(), firstGesturePwd);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg, BaseDao resultData) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), errorMsg);
                        // A failure only shows the error and keeps firstGesturePwd as it was.
                        if (resultData != null && resultData.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), resultData.code, resultData.result.url,
                                    resultData.result.desctxt);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == validateRequestCode && resultCode == RESULT_OK) {
            // Only an OK result carrying validate_fail_and_exit set to true closes this screen.
            // Any other result leaves it open for drawing.
            if (data != null && data.getBooleanExtra("validate_fail_and_exit", false)) {
                finish();
            }
        }
    }


    @Override
    protected void loadData() {
        super.loadData();
        unlockView.setGestureListener(new UnlockView.GestureListener() {
            @Override
            public void onGestureDrawn(String gesture) {
                // Patterns shorter than 4 characters are rejected with a red hint and leave
                // firstGesturePwd unchanged. For example, a 3-character gesture keeps the screen
                // waiting for a valid first draw.
                if (gesture != null && gesture.length() < 4) {
                    hintTv.setText(R.string.draw_again_for_at_least_four_point);
                    hintTv.setTextColor(ContextCompat.getColor(EditGesturePwdActivity.this.getActivity(),R.color.red));
                    return;
                }
                firstGesturePwd = gesture;
                gestureIndicator.setSelectedIndicatorView(firstGesturePwd);
                hintTv.setText(R.string.draw_gesture_pwd_again);
                hintTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.FONT_GRAY));
                // The reset action undoes the first step: it puts the mode back to 22, clears the
                // pending pattern and the indicator, restores the prompt, and hides itself again.
                showCancelText(true, getString(R.string.reset), new ValidationCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        unlockView.setMode(22);
                        firstGesturePwd = "";
                        gestureIndicator.setSelectedIndicatorView(firstGesturePwd);
                        hintTv.setText(R.string.draw_gesture_pwd);
                        hintTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.FONT_GRAY));

                        showCancelText(false, "", null);
                    }
                });
                unlockView.setMode(33);
            }
        });
        unlockView.setOnUnlockListener(new UnlockView.OnUnlockListener() {
            @Override
            public boolean checkPassword(String gesture) {
                // The confirming draw succeeds only when it equals the first pattern exactly.
                if (gesture.equals(firstGesturePwd)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onUnlockSuccess() {
                startPush();
            }

            @Override
            public void onUnlockFail() {
                // On a mismatch firstGesturePwd is kept, so the user can retry the confirmation or
                // use reset to start over.
                hintTv.setText(R.string.draw_again_because_different_with_last_time);
                hintTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
            }
        });
    }

}
