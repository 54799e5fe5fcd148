/*
 * Collects a six-digit payment password on an on-screen keypad and submits it with the pay details
 * from the host SdkPayActivity. The sixth keypad digit makes the text watcher call requestVerify,
 * which clears the field, reads a stored token, shows a loading layer and posts the
 * confirm-recharge request. The server reply either sends the user to login, opens the completion
 * screen and finishes the host, or shows a message and clears the field. The system keyboard is
 * suppressed, so input comes only from the keypad buttons.
 */
package com.belveria.wallet.open.pay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.open.pay.api.PayOrderInfo;
import com.belveria.wallet.open.pay.api.model.PayOrderResponse;
import com.belveria.wallet.open.pay.api.model.PayParams;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.PayPsdInputView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SdkPwdInputFragment extends Fragment {

    private static final String TAG = "SdkInputPwdFragment";
    private View rootView;
    private PayPsdInputView pwdInput;
    private TextView findPwdText;
    private ImageView backIcon;
    private LinearLayout loadingLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before initViews runs, because shuffleKeys finds the key buttons
        // through it.
        rootView = inflater.inflate(R.layout.fragment_pwd_sdk, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        pwdInput = (PayPsdInputView) view.findViewById(R.id.psi_re_pwd);
        findPwdText = (TextView) view.findViewById(R.id.findPwdTv);
        backIcon = (ImageView) view.findViewById(R.id.backIv);
        loadingLayout =  (LinearLayout) view.findViewById(R.id.loadingLl);
        // Listeners and digit labels are set before the user can type. shuffleKeys(false) gives
        // button i the label i, so buttonIds[3] shows 3.
        pwdInput.addTextChangedListener(textWatcher);
        bindKeypad(view);
        forbidSoftKeyboard();
        shuffleKeys(false);
        setClickListeners();
    }

    private void setClickListeners() {
        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof SdkPayActivity) {
                    SdkPayActivity activity = (SdkPayActivity) getActivity();
                    activity.gotoModifyFundPassword();
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof SdkPayActivity) {
                    SdkPayActivity activity = (SdkPayActivity) getActivity();
                    activity.showConfirmPage();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(TAG, "setUserVisibleHint——>" + isVisibleToUser);
        // pwdInput is null until onCreateView runs, so a hint that arrives earlier is ignored.
        // Otherwise any partial entry is wiped each time the page becomes visible.
        if(isVisibleToUser && pwdInput != null){
            pwdInput.clear();
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when the text reaches exactly six characters. requestVerify then clears
            // the field, which calls back here with length zero and so does not submit again.
            if (s != null && s.length() == 6) {
                requestVerify();//已输入密码,直接进行校验
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void requestVerify() {
        if (getActivity() != null && isAdded() && getActivity() instanceof SdkPayActivity) {
            LogUtils.debug(TAG, "requestServer");
            SdkPayActivity activity = (SdkPayActivity) getActivity();
            PayParams payParams = activity.getPayInfo();
            // The password is read before the field is cleared, so even a blank token leaves an
            // empty field.
            String password = pwdInput.getPasswordString().trim();
            pwdInput.clear();
            // Reads the token stored under "t_token", defaulting to empty. A blank value ends the
            // attempt silently, before the loading layer appears.
            String token = SpUtil.getString2(getContext(), "t_token", "");
            if(StringUtils.isBlank(token)){
                return;
            }
            showLoading(true);

            PayOrderInfo payOrderInfo = new PayOrderInfo();
            // Arguments fill PayRequest by position: pay way, amount, password, token, scheme and
            // app name go to its third_order_no, auth_code, fundpwd, token, app_sign and appid
            // fields.
            PayOrderInfo.PayRequest payRequest = new PayOrderInfo.PayRequest(payParams.getPayWay(), payParams.getAmount(), password, token, payParams.getScheme(), payParams.getAppName());
            payOrderInfo.confirmRecharge(payRequest, new ProtoBase.ResultCallback<PayOrderResponse>() {
                @Override
                public void onSuccess(PayOrderResponse response) {
                    LogUtils.debug(TAG, "onSuccess");
                    // Loading is hidden first on every reply; after that, a null response does
                    // nothing more.
                    showLoading(false);
                    if(response != null) {
                        // Code 40008 sends the user to login and 200 goes to the completion
                        // screen. Any other code shows response.msg, which reads "null" through
                        // the string concatenation when msg is null, and then clears the field.
                        if (response.code == 40008) { //返回登录页
                            if (isHostActivityReady()) {
                                ((SdkPayActivity) getActivity()).gotoLogin();
                            }
                        } else if(response.code == 200){
                            navigateToCompletion(response);
                        } else {
                            LogUtils.debug(TAG, "requestServer ，其它错误，执行清除密码功能");
                            ToastUtils.showLongToast(getContext(), response.msg + "");
                            if (pwdInput != null) {
                                pwdInput.clear();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String message, PayOrderResponse response) {
                    LogUtils.debug(TAG, "onFailure");
                    showLoading(false);
                    // On failure the field is cleared and the message is shown only if it is not
                    // blank. A failure with no message therefore ends silently, apart from the
                    // hidden loading layer.
                    if (pwdInput != null) {
                        pwdInput.clear();
                    }
                    if (StringUtils.isNotBlank(message)) {
                        ToastUtils.showShortToast(getContext(), message);
                    }
                }
            });
        }

    }

    private void navigateToCompletion(PayOrderResponse response){
        LogUtils.debug(TAG, "turnToSdkPayCompletionActivity");
        // Requires a non-null result and a ready host. The app name from the pay info is sent as
        // the "scheme" extra, and a blank one returns without leaving the page.
        if(response != null && isHostActivityReady() && response.getResult() != null) {
            String scheme = ((SdkPayActivity)getActivity()).getPayInfo().getAppName();
            if(StringUtils.isBlank(scheme)){
                LogUtils.debug(TAG, "scheme为空，进行了返回");
                return;
            }
            Intent successIntent = new Intent(getActivity(), SdkPayCompletionActivity.class);
            successIntent.putExtra("sdk_pay_result_entity", response.getResult());
            successIntent.putExtra("scheme", scheme);
            startActivity(successIntent);
            // The host is finished after the completion activity starts, so going back does not
            // return to the password page.
            getActivity().finish();
        }
    }

    /**
     * Repeats requestVerify's guard because network callbacks run later, when the fragment may
     * already be detached.
     */
    private boolean isHostActivityReady(){
        return getActivity() != null && isAdded() && getActivity() instanceof SdkPayActivity;
    }

    /**
     * 禁用软键盘
     */
    private void forbidSoftKeyboard() {
        if(pwdInput == null){
            return;
        }
        LogUtils.info(TAG, "forbidDefaultSoftKeyboard");
        int sdkInt = Build.VERSION.SDK_INT;
        // The method is looked up by reflection. On any SDK above 10, a missing or failing
        // setShowSoftInputOnFocus only prints a stack trace, and the field keeps the system
        // keyboard.
        if (sdkInt > 10) {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(pwdInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the digit order chosen by shuffleKeys(true); entry i is the digit shown on
     * buttonIds[i].
     */
    private List<Integer> keyOrder = new ArrayList<>();

    private int[] buttonIds = {R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04,
            R.id.button05, R.id.button06, R.id.button07, R.id.button08, R.id.button09};

    private void bindKeypad(View view) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // Appends the button's label rather than a value tied to its id, so the digit
                // entered matches what the key shows even after a shuffle.
                pwdInput.setText(pwdInput.getText().toString() + button.getText());
            }
        };

        // 数字按钮
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = (Button) view.findViewById(buttonIds[i]);
            button.setOnClickListener(listener);
        }

        // 定义DEL按钮
        View del = view.findViewById(R.id.buttonCross);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes one character from the end of the trimmed text; on an empty field it
                // does nothing.
                String text = pwdInput.getText().toString().trim();
                if (text.length() > 0) {
                    pwdInput.setText(text.substring(0, text.length() - 1));
                }
            }
        });
    }

    private void shuffleKeys(boolean shuffle) {
        if(!shuffle) {
            for (int i = 0; i < buttonIds.length; i++) {
                Button button = (Button) rootView.findViewById(buttonIds[i]);
                button.setText(i + "");
            }
        } else {
            keyOrder.clear();
            Random random = new Random();
            // Draws random digits 0 to 9 and keeps only unseen ones until all ten are present,
            // giving a permutation such as 7, 2, 9, 0 and so on.
            while (keyOrder.size() < buttonIds.length) {
                int key = random.nextInt(buttonIds.length);
                if (!keyOrder.contains(key)) {
                    keyOrder.add(key);
                }
            }
            for (int i = 0; i < buttonIds.length; i++) {
                Button button = (Button) rootView.findViewById(buttonIds[i]);
                button.setText(keyOrder.get(i) + "");
            }
        }
    }

    @Override
    public void onDestroy() {
        // After this, keyOrder is null, so the shuffle path must not run once the fragment is
        // destroyed.
        if (keyOrder != null) {
            keyOrder.clear();
            keyOrder = null;
        }
        super.onDestroy();
    }

    private void showLoading(boolean isShow) {
        // loadingLayout is null until initViews runs; before that the call is ignored.
        if (loadingLayout != null) {
            if (isShow) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

}
