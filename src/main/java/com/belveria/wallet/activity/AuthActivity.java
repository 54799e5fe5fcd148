/*
 * Handles an authorization request launched from another app or from a mall entry, and asks the
 * logged-in user to approve it. onCreate binds the views in startPush, then handleIntent either
 * forwards mall launches to the main tab or the login screen and finishes, or reads the
 * third-party parameters, shows the app's icon and name, and routes the user through login or
 * gesture checks. The auth button then takes one of two routes. With complete parameters it
 * requests an auth code, exchanges it for openid data, and starts an activity whose action is the
 * caller's scheme. Otherwise it calls authThirdAppWithConsent and opens the returned callback URL
 * in BrowserActivity.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AuthThirdAppDao;
import com.belveria.wallet.dao.OpenIdInfoDao;
import com.belveria.wallet.open.pay.api.PayOrderInfo;
import com.belveria.wallet.open.pay.api.model.PayAuthResponse;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ThirdAppProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;

public class AuthActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG9 = "AuthActivity";

    private Button authButton;
    private LayoutInflater layoutInflater;
    private ImageView backIv;
    private ImageView confirmIv;
    private Intent authIntent;
    /**
     * appId (extra "appId") is used only by the consent route, while appIdLower (extra "appid")
     * drives the auth-code route and the parameter check.
     */
    private String appId = "";
    private String appIdLower = "";
    private String appSign = "";
    /**
     * Set to true only by showAppInfo when appid, action, scheme and state are all non-blank; it
     * gates the gesture check and picks the route in onClick.
     */
    private boolean hasValidParams = false;
    private String action = "";
    private String scheme = "";
    private String state = "";
    private ImageView appIconIv;
    private TextView thirdPlatformNameTv;
    private TextView alarmTv;
    private TextView titleTv;
    /**
     * These two codes tell login results from gesture-validation results in onActivityResult.
     */
    private int loginRequestCode = 1000;
    private int gestureRequestCode = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Views must be bound before handleIntent, because showAppInfo writes into them.
        startPush();
        handleIntent();
        setListeners();
    }

    private void startPush() {
        layoutInflater = LayoutInflater.from(getApplicationContext());
        backIv = findViewById(R.id.iv_back);
        backIv.setVisibility(View.GONE);
        confirmIv = findViewById(R.id.iv_comfirm);
        confirmIv.setVisibility(View.GONE);
        titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.justtoken_accredit);
        authButton = findViewById(R.id.btn_auth);
        showBackButton(true);
        appIconIv = findViewById(R.id.authIv);
        thirdPlatformNameTv = findViewById(R.id.thirdPlatformNameTv);
        alarmTv = findViewById(R.id.alarmTv);
    }

    private void handleIntent() {
        authIntent = getIntent();
        if (authIntent != null) {
            String mallTag = authIntent.getStringExtra("mall_tag");
            // A mall launch never shows this screen: it goes to the main tab if logged in,
            // otherwise to auto-login with the mall credentials, and it finishes in both cases.
            if (StringUtils.isNotBlank(mallTag) && mallTag.equals("from_mall")) {
                if (isLoggedIn()) {
                    startActivity(new Intent(getActivity(), TabMainActivity.class));
                } else {
                    String mallUserI = authIntent.getStringExtra("mall_user_i");
                    // Blank or missing credentials become "", so LoginActivity always receives a
                    // string extra.
                    if (StringUtils.isBlank(mallUserI)) {
                        mallUserI = "";
                    }


                    String mallUserP = authIntent.getStringExtra("mall_user_p");
                    if (StringUtils.isBlank(mallUserP)) {
                        mallUserP = "";
                    }


                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("from_authen_page_and_auto_login", true).putExtra("mall_user_i", mallUserI).putExtra("mall_user_p", mallUserP));
                }
                finish();
                return;
            }
        }
        if (authIntent != null) {
            appId = authIntent.getStringExtra("appId");
            appIdLower = authIntent.getStringExtra("appid");
            action = authIntent.getStringExtra("action");
            state = authIntent.getStringExtra("state");
            appSign = authIntent.getStringExtra("app_sign");
            scheme = authIntent.getStringExtra("scheme");


            LogUtils.errorWithLabel(TAG9, "appid——>" + appIdLower + "  action——>" + action + "  schema——>" + scheme + "  state——>" + state + "  appSign——>" + appSign);
            // showAppInfo must run first, because it sets hasValidParams, which
            // checkGestureValidation reads.
            showAppInfo();
            if (!isLoggedIn()) {
                startLogin();
            } else {
                checkGestureValidation();
            }
        }
    }

    private void checkGestureValidation() {
        // Without a complete parameter set no gesture check is made, and the button falls back to
        // the consent route.
        if (!hasValidParams) {
            return;
        }


        if (GestureHelper.needGesturePwdValidation(getApplicationContext())) {
            // The outcome comes back through gestureRequestCode, where a failed validation closes
            // this screen.
            startActivityForResult(new Intent(this, ValidateOriginGesturePwdActivity.class).putExtra("gesture_validation_type", 3), gestureRequestCode);
        }
    }

    private void showAppInfo() {
        //如果过有一个为空
        if (StringUtils.isBlank(appIdLower) || StringUtils.isBlank(action) || StringUtils.isBlank(scheme) || StringUtils.isBlank(state)) {

            // An early return leaves hasValidParams false and the layout's default icon, name and
            // warning text in place.
            return;
        }
        hasValidParams = true;
        String iconUrlStr = authIntent.getStringExtra("iconUrl");
        String appNameStr = authIntent.getStringExtra("appName");
        String alarmTextStr = authIntent.getStringExtra("alamtext");


        // The startsWith("http") test accepts both http and https URLs; the 16dp padding is
        // converted to pixels for this screen before loading, with the logo as placeholder.
        if (StringUtils.isNotBlank(iconUrlStr) && iconUrlStr.startsWith("http")) {
            int padding = DisplayUtil.dpToPx(getApplicationContext(), 16.0F);
            appIconIv.setPadding(padding, padding, padding, padding);
            com.bumptech.glide.Glide.with(getActivity()).load(iconUrlStr).placeholder(R.mipmap.logo).crossFade().into(appIconIv);
        }

        if (StringUtils.isNotBlank(appNameStr)) {
            thirdPlatformNameTv.setText(appNameStr);
        } else {
            // INVISIBLE rather than GONE keeps the name's space, so the layout does not shift.
            thirdPlatformNameTv.setVisibility(View.INVISIBLE);
        }

        if (StringUtils.isNotBlank(alarmTextStr)) {
            alarmTv.setText(alarmTextStr);
        }
    }

    private void startLogin() {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("from_authen_page", true), loginRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.errorWithLabel(TAG9, "onActivityResult");
        if (requestCode == loginRequestCode) {
            // Only a cancelled login closes the screen; any other login result leaves it open for
            // the user to press the auth button.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == gestureRequestCode && resultCode == RESULT_OK && data.getBooleanExtra("validate_fail_and_exit", false)) {
            finish();
        }
    }

    private void requestAuthCode() {
        // Needs the session token, appid and signature; state is checked only for null, but valid
        // parameters already mean it is non-blank.
        if (StringUtils.isBlank(getToken2()) || StringUtils.isBlank(appIdLower) || StringUtils.isBlank(appSign) || state == null) {
            return;
        }


        showLoadingDialog();
        PayOrderInfo info = new PayOrderInfo();
        PayOrderInfo.AuthCodeRequest request = new PayOrderInfo.AuthCodeRequest(getToken2(), appIdLower, appSign);


        info.createTempToken(request, new ProtoBase.ResultCallback<PayAuthResponse>() {
            @Override
            public void onSuccess(PayAuthResponse result) {
                // A blank auth code counts as failure with a try-later toast; on success the
                // loading dialog stays up until fetchAuthInfo's callbacks hide it.
                if (result == null || result.result == null || !StringUtils.isNotBlank(result.result.authCode)) {
                    hideLoadingDialog();
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                    return;
                }
                fetchAuthInfo(result.result.authCode);
            }

            @Override
            public void onFailure(String msg, PayAuthResponse data) {
                hideLoadingDialog();
                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showShortToast(getApplicationContext(), msg);
                }
            }
        });
    }

    private void fetchAuthInfo(String authCode) {
        LogUtils.errorWithLabel(TAG9, "fetchAuthInfoAndOP");
        PayOrderInfo info = new PayOrderInfo();
        // The state from the launching intent goes into this request and is echoed back to the
        // caller in sendAuthResultToSdk.
        PayOrderInfo.OpenIdRequest request = new PayOrderInfo.OpenIdRequest(authCode, appIdLower, appSign, state);


        info.getAuthKey(request, new ProtoBase.ResultCallback<OpenIdInfoDao>() {
            @Override
            public void onSuccess(OpenIdInfoDao result) {
                hideLoadingDialog();
                if (result == null || result.result == null) {
                    return;
                }


                // A null result returns after hiding the dialog, with no message, and the screen
                // stays open.
                sendAuthResultToSdk(result.result, state);
            }

            @Override
            public void onFailure(String msg, OpenIdInfoDao data) {
                hideLoadingDialog();
                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showShortToast(getApplicationContext(), msg);
                }
            }
        });
    }

    private void sendAuthResultToSdk(OpenIdInfoDao.Result result, String state) {
        if (result == null || state == null) {
            return;
        }


        LogUtils.errorWithLabel(TAG9, "turnAuthenInfoToSdk");
        LogUtils.errorWithLabel(TAG9, scheme + " " + result.openid + "  " + result.nickName + " " + result.iconUrl + " " + state);
        try {
            Intent authIntent = new Intent();
            //替换成第三方来源的
            authIntent.setAction(scheme);
            authIntent.putExtra("auth_key", result.auth_key);
            authIntent.putExtra("action", action);
            // Concatenation with "" turns a null value into the text "null", e.g. a missing
            // nickName is sent as "null".
            authIntent.putExtra("nickName", "" + result.nickName);
            authIntent.putExtra("iconUrl", "" + result.iconUrl);
            authIntent.putExtra("state", "" + state);
            startActivity(authIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(AuthActivity.this, getString(R.string.accredit_fail));
        }


    }

    private void setListeners() {
        authButton.setOnClickListener(this);
    }

    private void authThirdApp() {
        ThirdAppProto thirdAppProto = new ThirdAppProto();
        // The cached user token is sent as the third request argument together with appId and the
        // consent flag true.
        String phoneNumber = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        thirdAppProto.authThirdAppWithConsent(new ThirdAppProto.AuthThirdAppConsentRequest(appId, true, phoneNumber), new ProtoBase.ResultCallback<AuthThirdAppDao>() {
            @Override
            public void onSuccess(AuthThirdAppDao result) {
                // A non-empty callback URL opens in the browser with third_app=true, and this
                // screen is not finished; an empty URL shows the failure toast and closes the
                // screen.
                if (!TextUtils.isEmpty(result.callBack.callBackUrl)) {
                    Intent intent = new Intent(AuthActivity.this, BrowserActivity.class);
                    intent.putExtra("url", result.callBack.callBackUrl);
                    LogUtils.errorWithLabel(TAG9, "进行第三方来源应用的标志设置");
                    intent.putExtra("third_app", true);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(AuthActivity.this, getString(R.string.accredit_fail));
                    finish();
                }
            }

            @Override
            public void onFailure(String msg, AuthThirdAppDao data) {
                // The screen is finished before the error code is handled, and the handler
                // receives the activity with the code and the callback's URL and text.
                ToastUtils.showToast(AuthActivity.this, msg);
                finish();
                //处理错误码
                if (data != null && data.callBack != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.callBack.url, data.callBack.desctxt);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A user who is not logged in is sent to login again instead of being authorized.
        if (view.getId() == R.id.btn_auth) {
            if (!isLoggedIn()) {
                startLogin();
                return;
            }


            if (hasValidParams) {
                requestAuthCode();
            } else {
                authThirdApp();
            }
        }
    }
}
