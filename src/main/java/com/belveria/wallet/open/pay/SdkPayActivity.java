/*
 * Hosts the pay flow described by the extras of its launching intent, using a pager with a confirm
 * page and a completion page over a translucent, full-screen, screenshot-blocked window. On each
 * start before the order has loaded, it checks login, copies the extras into PayParams, fetches
 * the order and asks for gesture validation when needed. The order fetch first obtains a temporary
 * token whenever none is stored under "t_token". A successful order response fills PayParams and
 * refreshes the confirm fragment. Results from the login, gesture and phone screens decide whether
 * to finish, advance or recheck login.
 */
package com.belveria.wallet.open.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.ModifyFundPwdActivity;
import com.belveria.wallet.activity.ValidatePhoneMsgActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.open.pay.api.PayOrderInfo;
import com.belveria.wallet.open.pay.api.model.PayAuthResponse;
import com.belveria.wallet.open.pay.api.model.PayParams;
import com.belveria.wallet.open.pay.api.model.PayRequest;
import com.belveria.wallet.open.pay.api.model.PayRequestResponse;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.google.gson.Gson;

public class SdkPayActivity extends BaseFragmentActivity {

    /**
     * The three codes must stay distinct, since onActivityResult tells results apart only by
     * value: 1000 is sent with the phone-validation screen, 1001 with login and 1002 with the
     * gesture-password screen.
     */
    private int gestureRequestCode = 1000;
    private int loginRequestCode = 1001;
    private int validatePhoneRequestCode = 1002;

    /**
     * Set only when an order response carries a result; until then every onStart repeats loadData,
     * for example after returning from login.
     */
    private boolean dataLoaded = false;

    private NoScrollViewPager viewPager;
    private SdkPagerAdapter pagerAdapter;
    private LinearLayout loadingLayout;

    private static final String TAG76 = "SdkPayActivity";
    private PayParams payInfo;

    @Override
    public void setStatusTheme(int flag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.translucent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);


        setContentView(R.layout.activity_sdk_pay);
        viewPager = findViewById(R.id.contentVp);
        loadingLayout = findViewById(R.id.loadingLl);

        pagerAdapter = new SdkPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pages change only through showConfirmPage and showCompletionPage, because
        // NoScrollViewPager ignores swipes while its scroll flag stays false.
        viewPager.setEnabled(false);

    }


    @Override
    protected void onStart() {
        super.onStart();
        if (!dataLoaded)
            loadData();
    }


    /**
     * <p>
     * 加载数据
     * </p>
     */
    private void loadData() {
        LogUtils.i(TAG76, "initData");
        // The order matters. If the user is not logged in, checkLogin2 launches login, but parsing
        // still runs; fetchOrder then returns early, so the fetch happens on the next onStart
        // after login.
        checkLogin2();
        parseIntentData();
        checkGesturePassword();
    }


    private void checkGesturePassword() {
        // 检查有没有
        if (GestureHelper.needGesturePwdValidation(getApplicationContext())) {
            // Sent with validation type 3 and request code 1002; an OK result carrying
            // validate_fail_and_exit set to true finishes this activity.
            startActivityForResult(new Intent(this, ValidateOriginGesturePwdActivity.class).
                    putExtra("gesture_validation_type", 3), validatePhoneRequestCode);
        }
    }


    /**
     * <p>
     * 解析sdk传过来的参数
     * </p>
     */
    private void parseIntentData() {
        LogUtils.i(TAG76, "initSdkPayData");
        if (null != this.getIntent() && getIntent().getExtras() != null) {
            // PayParams is built only once, so later onStart calls reuse the values parsed the
            // first time.
            if (payInfo == null) {
                payInfo = new PayParams();
                try {
                    // Extras go into differently named fields: thirdOrderNo into payWay, authCode
                    // into amount, app_sign into scheme and scheme into appName. fetchOrder reads
                    // them back in the same pairing.
                    Intent intent = this.getIntent();
                    // 第三方平台订单号
                    payInfo.setPayWay(intent.getStringExtra("thirdOrderNo"));
                    payInfo.setAmount(intent.getStringExtra("authCode"));
                    // 签名
                    payInfo.setScheme(intent.getStringExtra("app_sign"));
                    payInfo.setAppName(intent.getStringExtra("scheme"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (payInfo != null) {
                LogUtils.i(TAG76, "获取到的第三方SDK传过来的支付的值——>" + new Gson().toJson(payInfo));
            }
        } else {
            LogUtils.i(TAG76, "getIntent()=null");
        }

        // Runs even when no extras arrived; in that case payInfo is null and fetchOrder sends
        // nothing.
        fetchOrder(payInfo);
    }

    /**
     * Limits recovery from an expired token to one new token per activity instance.
     */
    private boolean tokenRetried = false;

    /**
     * <p>
     * 初始化获取订单
     * </p>
     *
     * @param payInfo 代支付数据
     */
    private void fetchOrder(PayParams payInfo) {
        if (!isLogin()) {
            return;
        }

        // 判断合法性
        if (payInfo != null && !StringUtils.isBlank(payInfo.getPayWay()) && !StringUtils.isBlank(payInfo.getAmount())
                && !StringUtils.isBlank(payInfo.getScheme()) && !StringUtils.isBlank(payInfo.getAppName())) {
            // Reached only when all four fields are non-blank; for example, a missing app_sign
            // extra leaves scheme blank, and no request is sent.
            LogUtils.d(TAG76, "doFetchOrderInfoOp");
            String scheme = payInfo.getScheme();
            String appName = payInfo.getAppName();
            String authCode = payInfo.getPayWay();
            String amount = payInfo.getAmount();
            // An empty stored token routes through fetchToken, which saves a new token and then
            // calls fetchOrderInfo.
            String tToken = SpUtil.getString2(getApplicationContext(), "t_token", "");

            // Both calls pass the appName value third and the scheme value fourth; the callees
            // name those positions scheme and appSign, or scheme and appName, so this order must
            // stay consistent across all three methods.
            if (StringUtils.isNotBlank(tToken))
                // 有token获取order
                fetchOrderInfo(authCode, amount, appName, scheme, tToken);
            else
                // 获取token
                fetchToken(authCode, amount, appName, scheme);
        }
    }

    /**
     * <p>
     * 正式获取order信息
     * </p>
     */
    private void fetchOrderInfo(String authCode, String amount, String scheme, String appSign, String tToken) {
        LogUtils.d(TAG76, "fetchOrderInfo");
        // The loading overlay stays visible until one of the two callbacks hides it.
        showLoading(true);
        PayOrderInfo orderInfoModel = new PayOrderInfo();
        orderInfoModel.getOrderInfo(new PayOrderInfo.OrderInfoRequest(authCode, amount, tToken, scheme, appSign), new ProtoBase.ResultCallback<PayRequestResponse>() {
            @Override
            public void onSuccess(PayRequestResponse data) {
                showLoading(false);
                LogUtils.d(TAG76, "onSuccess");
                if (data != null && data.result != null) {
                    // Once set, later onStart calls no longer refetch; a success without a result
                    // leaves the flag false.
                    dataLoaded = true;
                    PayRequest result = data.result;

                    // Response fields are stored under other PayParams names, which
                    // SdkConfirmOrderFragment reads back: amount into orderInfo, appName into
                    // appSign, orderInfo into returnUrl, payWay into authCode and coinName into
                    // payAddress.
                    payInfo.setReturnUrl(result.orderInfo);
                    payInfo.setOrderInfo(result.amount);
                    payInfo.setAppSign(result.appName);
                    payInfo.setReturnUrl(result.orderInfo);
                    payInfo.setAuthCode(result.payWay);
                    payInfo.setPayAddress(result.coinName);
                    payInfo.setValidate(result.validate);
                    // When no info fragment is returned, the confirm page picks up payInfo later,
                    // because its bindData also runs when its view is created.
                    if (pagerAdapter != null && pagerAdapter.getInfoFragment() != null)
                        pagerAdapter.getInfoFragment().refresh();
                }
            }

            @Override
            public void onFailure(String errMsg, PayRequestResponse data) {
                LogUtils.d(TAG76, "onFailure");
                showLoading(false);
                // A failure without response data only hides the loading overlay.
                if (data != null) {
                    // Code 40008 is treated as an expired token. Example: the first 40008 blanks
                    // t_token and calls fetchToken, while a second 40008 shows errMsg and stops.
                    if (data.code == 40008) {
                        // token失效
                        if (tokenRetried) {
                            ToastUtils.showLongToast(getApplicationContext(), "" + errMsg);
                            return;
                        }
                        tokenRetried = true;
                        SpUtil.saveString(getApplicationContext(), "t_token", "");
                        // 获取token
                        fetchToken(authCode, amount, scheme, appSign);
                        return;
                    }
                    ToastUtils.showLongToast(getApplicationContext(), "" + errMsg);
                }
            }
        });
    }


    /**
     * <p>
     * 先获取token
     * </p>
     */
    private void fetchToken(final String authCode, final String amount, final String scheme, final String appName) {
        LogUtils.d(TAG76, "fetchTToken");

        // Stays null when the cached user info has no token; the request is sent with the null
        // value anyway.
        String token = null;
        // 本地是否有token
        if (AppCache.getInstance() != null && AppCache.getInstance().cacheDataRoot != null &&
                AppCache.getInstance().cacheDataRoot.userInfoDao != null &&
                StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        }

        PayOrderInfo orderModel = new PayOrderInfo();
        orderModel.createTempToken(new PayOrderInfo.AuthCodeRequest(token, scheme, appName), new ProtoBase.ResultCallback<PayAuthResponse>() {
            @Override
            public void onSuccess(PayAuthResponse data) {
                LogUtils.d(TAG76, "onSuccess");
                if (data != null && data.result != null) {
                    // A blank token in the response ends the flow without a message.
                    if (StringUtils.isNotBlank(data.result.token)) {
                        // Saved before the order request, so a later fetchOrder reuses this token
                        // instead of requesting a new one.
                        SpUtil.saveString(getApplicationContext(), "t_token", data.result.token);
                        // 获取订单
                        fetchOrderInfo(authCode, amount, scheme, appName, data.result.token);
                    }
                }
            }

            @Override
            public void onFailure(String errMsg, PayAuthResponse data) {
                LogUtils.d(TAG76, "onFailure");
                ToastUtils.showLongToast(getApplicationContext(), "" + errMsg);
                // Extra error handling runs only when the failure carries a result holding an
                // error title and message.
                if (data != null && data.result != null)
                    DisplayUtil.handleErrorCode(SdkPayActivity.this, data.code, data.result.errorTitle, data.result.errorMessage);


            }

        });
    }


    /**
     * <p>
     * 检查是否已经登录
     * </p>
     */
    private void checkLogin2() {
        // Called from loadData and for every unmatched activity result, so coming back from
        // another screen while logged out reopens login.
        if (!isLogin()) {
            gotoLogin();
        }
    }

    /**
     * <p>
     * 去登陆界面
     * </p>
     */
    public void gotoLogin() {
        // A canceled result from login finishes this activity; any other result leaves reloading
        // to the next onStart.
        startActivityForResult(new Intent(this, LoginActivity.class)
                .putExtra("from_sdk_pay_page", true), loginRequestCode);
    }

    /**
     * <p>
     * 展示完成界面
     * </p>
     */
    public void showCompletionPage() {
        // The current-item check avoids resetting the pager when the completion page is already
        // shown.
        if (viewPager != null && viewPager.getCurrentItem() != SdkPagerAdapter.PAGE_TWO)
            viewPager.setCurrentItem(SdkPagerAdapter.PAGE_TWO);
    }

    /**
     * <p>
     * 返回确认界面
     * </p>
     */
    public void showConfirmPage() {
        if (viewPager != null && viewPager.getCurrentItem() != SdkPagerAdapter.PAGE_ONE)
            viewPager.setCurrentItem(SdkPagerAdapter.PAGE_ONE);
    }

    /**
     * <p>
     * 去验证手机号
     * </p>
     */
    public void gotoValidatePhone() {
        // Its result arrives under 1000; RESULT_OK moves to the completion page.
        startActivityForResult(new Intent(this, ValidatePhoneMsgActivity.class)
                .putExtra("is_from_sdk_pay_page", true), gestureRequestCode);
    }


    /**
     * <p>
     * 去重置支付密码
     * </p>
     */
    public void gotoModifyFundPassword() {
        startActivity(new Intent(this, ModifyFundPwdActivity.class)
                .putExtra("from_sdk_pay_page", true));
    }

    /**
     * <p>
     * 关闭页面
     * </p>
     */
    public void closePage() {
        if (viewPager != null) {
            // The pager is emptied and dropped before finishing; after that, the page-switch
            // methods do nothing because of their null checks.
            viewPager.removeAllViews();
            viewPager = null;
        }

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 验证手机号回调
        if (requestCode == gestureRequestCode && resultCode == Activity.RESULT_OK) {
            // 进入完成界面
            showCompletionPage();
        } else if (requestCode == loginRequestCode) {
            // Backing out of login ends the payment, while a successful login leaves reloading to
            // onStart, since dataLoaded is still false.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == validatePhoneRequestCode && resultCode == Activity.RESULT_OK) {
            // data is read without a null check, so this branch needs the gesture screen to return
            // an Intent with its OK result.
            boolean isExit = data.getBooleanExtra("validate_fail_and_exit", false);
            if (isExit)
                finish();
        } else {
            // Every other result, including a non-OK result from phone or gesture validation,
            // rechecks login.
            checkLogin2();
        }
    }

    public PayParams getPayInfo() {
        return payInfo;
    }

    /**
     * BACK is swallowed, so within this class the activity finishes only through closePage, a
     * canceled login or the gesture exit flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽回退键
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }


    /**
     * <p>
     * 展示loading
     * </p>
     */
    private void showLoading(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        if (loadingLayout != null) {
            if (isShow)
                loadingLayout.setVisibility(View.VISIBLE);
            else
                loadingLayout.setVisibility(View.GONE);
        }
    }


}
