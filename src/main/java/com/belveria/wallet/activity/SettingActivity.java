/*
 * Settings screen where each row opens another screen. The three gesture flows start with one
 * request code, and the gesture hint is refreshed when they come back. onResume rereads the saved
 * currency and gesture state each time the screen shows, so changes made on the opened screens
 * appear without a reload. Logout first calls the server. Only on success does it clear the local
 * session and the stored pattern, start TabMainActivity and close this screen. On failure the user
 * stays logged in and sees the server's message.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.view.View;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.address.AddressListActivity;
import com.belveria.wallet.activity.usercenter.ContactUsActivity;
import com.belveria.wallet.activity.usercenter.EditGesturePwdActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralSettingItem;

/**
 * 设置页面：登录密码、资金密码、手势密码（设置、重置、关闭）、计价货币、联系我们、关于、地址簿、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * Shared by the gesture switch and the reset row, so onActivityResult can't tell them apart
     * and simply rereads the gesture state.
     */
    private static final int gestureRequestCode = 10002;
    private GeneralSettingItem loginPwdItem, fundPwdItem, gestureItem, resetGestureItem, currencyItem, contactItem, aboutItem, addressItem;

    @Override
    protected void initData() {
        super.initData();
        // initListeners looks up its views in this layout, so the layout must be set before that
        // runs.
        setContentView(R.layout.activity_setting);
        setTitleText(getString(R.string.setting));
        showBackButton(true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // These fields are read in onResume and showGestureState, so they must be assigned before
        // the screen first resumes.
        loginPwdItem = (GeneralSettingItem) findViewById(R.id.gsi_login_pwd);
        fundPwdItem = (GeneralSettingItem) findViewById(R.id.gsi_fund_pwd);
        gestureItem = (GeneralSettingItem) findViewById(R.id.gsi_gesture_pwd);
        resetGestureItem = (GeneralSettingItem) findViewById(R.id.gsi_reset_gesture_pwd);
        currencyItem = (GeneralSettingItem) findViewById(R.id.gsi_currency);
        contactItem = (GeneralSettingItem) findViewById(R.id.gsi_contact_us);
        aboutItem = (GeneralSettingItem) findViewById(R.id.gsi_about);
        addressItem = (GeneralSettingItem) findViewById(R.id.gsi_address_book);
        loginPwdItem.setOnClickListener(this);
        fundPwdItem.setOnClickListener(this);
        gestureItem.setOnClickListener(this);
        resetGestureItem.setOnClickListener(this);
        currencyItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The currency and the gesture state may have changed on the screens opened from here.
        currencyItem.rightHintView.setText(SpUtil.getString2(getApplicationContext(), "currency_select", CurrencySelectActivity.usdSelect));
        showGestureState();
    }

    private void showGestureState() {
        // The gesture counts as on only when the stored pattern is not blank, so the empty string
        // that logout stores reads as off.
        boolean gestureSet = StringUtils.isNotBlank(GestureHelper.getGesturePwd(getApplicationContext()));
        gestureItem.rightHintView.setText(gestureSet ? R.string.gesture_pwd_on : R.string.gesture_pwd_off);
        // A set pattern can be replaced: the old one is drawn first.
        resetGestureItem.setVisibility(gestureSet ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gsi_login_pwd:
                startActivity(new Intent(getActivity(), ValidateOriginPassActivity.class));
                break;
            case R.id.gsi_fund_pwd:
                startActivity(new Intent(getActivity(), ModifyFundPwdActivity.class));
                break;
            case R.id.gsi_gesture_pwd:
                // A set pattern is turned off after drawing it (type 1); otherwise a new one is set.
                if (StringUtils.isNotBlank(GestureHelper.getGesturePwd(getApplicationContext()))) {
                    // Type 1 is the value this screen passes to the validation screen for the
                    // switch-off path.
                    startActivityForResult(new Intent(getActivity(), ValidateOriginGesturePwdActivity.class)
                            .putExtra("gesture_validation_type", 1), gestureRequestCode);
                } else {
                    startActivityForResult(new Intent(getActivity(), EditGesturePwdActivity.class), gestureRequestCode);
                }
                break;
            case R.id.gsi_reset_gesture_pwd:
                // The flag tells the edit screen this is a replacement of an existing pattern,
                // unlike the plain set path above.
                startActivityForResult(new Intent(getActivity(), EditGesturePwdActivity.class)
                        .putExtra("reset_gesture_pwd", true), gestureRequestCode);
                break;
            case R.id.gsi_currency:
                startActivity(new Intent(getActivity(), CurrencySelectActivity.class));
                break;
            case R.id.gsi_contact_us:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            case R.id.gsi_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.gsi_address_book:
                startActivity(new Intent(getActivity(), AddressListActivity.class));
                break;
            case R.id.logoutBtn:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled flow leaves the hint as it is. Because onResume also runs after the return
        // and calls showGestureState, the state is redrawn either way.
        if (requestCode == gestureRequestCode && resultCode == RESULT_OK) {
            showGestureState();
        }
    }

    /**
     * 退出登录：通知服务器，清除本地会话和手势密码，回到首页后打开登录页
     */
    private void logout() {
        showLoadingDialog();
        // The token comes from the cached session, which is cleared only after the server confirms
        // the logout.
        new WalletApi().logout(new WalletApi.LogoutRequest(AppCache.getInstance().cacheDataRoot.userInfoDao.token),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao baseDao) {
                        hideLoadingDialog();
                        LogUtils.d(TAG, "logout success");
                        // The session and the stored pattern are wiped before TabMainActivity
                        // starts, and the two extras go to it as flags for this manual logout.
                        AppUtils.clearUserSession(getApplicationContext());
                        GestureHelper.saveGesturePwd(getApplicationContext(), "");
                        startActivity(new Intent(getActivity(), TabMainActivity.class)
                                .putExtra("force_logout", true).putExtra("manual_logout", true));
                        // Removes the settings screen so that Back can't return to a screen that
                        // belonged to the ended session.
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, BaseDao baseDao) {
                        // The message is shown exactly as the server returned it; the session and
                        // the gesture pattern stay untouched.
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), msg);
                    }
                });
    }
}
