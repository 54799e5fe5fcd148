/*
 * Drives the sign-in screen: it sends the account and password from two combined edit widgets
 * through WalletApi.userLogin, running an AliValidationUtils check first unless LogUtils.enabled
 * is set. Server failure codes send the user to follow-up screens (SMS validation, two-step
 * validation, phone binding) or to an upgrade dialog. Those screens report back through
 * onActivityResult, which either stores a returned token or replays the login through
 * continueLogin. A successful login is persisted by saveLoginResult, which then returns a result
 * to the caller or opens TabMainActivity. The fields phone, aliRequestId, upgradeUrl,
 * autoJumpEnabled and the two google flags carry state between the asynchronous callbacks, the
 * result handlers and onStart.
 */
package com.belveria.wallet.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.usercenter.BindPhoneActivity;
import com.belveria.wallet.activity.validation.GoogleDoValidationActivity;
import com.belveria.wallet.dao.AliCheckResultDao;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.UserLoginDao;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.receiver.ApkInstallReceiver;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.NetworkHelper;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.download.AppAutoUpdater;
import com.belveria.wallet.utils.locale.LanguageUtil;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.utils.validation.AliValidationUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import java.util.HashMap;
import java.util.Locale;

/**
 * Every clickable view on this screen is routed to the single onClick switch, so a new button
 * needs both a listener in bindListeners and a case there.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private GeneralMyCombinEdit mGmceAccount;
    private GeneralMyCombinEdit passwordEdit;
    private TextView loginTv;


    private static final String TAG = "LoginActivity";


    private TextView versionNameTv;
    private TextView forgetPwdTv;
    private TextView registerTv;

    private TextView cancelTv;



    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning screens
     * apart only by these values, so they must stay distinct from one another and from
     * REQUEST_GOOGLE_VALIDATION (1002).
     */
    private static final int REQUEST_VALIDATE_PHONE = 1000;
    private static final int REQUEST_REGION_SELECT = 1001;
    private static final int REQUEST_BIND_PHONE = 1003;
    private int REQUEST_GOOGLE_VALIDATION = 1002;
    /**
     * Passed to requestPermissions in startPush and matched in onRequestPermissionsResult to start
     * the pending update.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    private UserLoginDao loginDao;
    /**
     * Request id from the last successful AliValidationUtils check; continueLogin resends it when
     * replaying a login, and it stays empty when the check is skipped.
     */
    private String aliRequestId = "";
    /**
     * Set before startPush runs, so the update started after a later permission grant still knows
     * which URL to download.
     */
    private String upgradeUrl = "";
    /**
     * Cleared as soon as an update starts, so that onStart, which runs again whenever the screen
     * returns to the foreground (for example after the permission prompt), does not launch the
     * download a second time.
     */
    private boolean autoJumpEnabled = true;
    private boolean downloadReady = true;
    /**
     * Becomes false only when the launch intent carries manual_logout=true; the cancel button then
     * opens TabMainActivity before finishing.
     */
    private boolean notManualLogout = true;
    /**
     * Set when the two-step validation screen is opened for codes 13012/13013 and cleared when
     * that screen returns RESULT_OK.
     */
    private boolean googleValidating = false;
    /**
     * Set only for code 13013; when the two-step screen returns OK, this flag sends the user on to
     * SMS validation instead of saving a token.
     */
    private boolean googleOnlyValidation = false;
    /**
     * Written by doLogin before the request, so onActivityResult can still reach the account after
     * the two-step screen returns; a blank value makes that result be ignored.
     */
    private String phone = "";//最终登录的手机号码

    private ImageView iconIv;
    private ImageView langIv;

    private ApkInstallReceiver apkInstallReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        LogUtils.errorWithLabel(TAG, "onCreate");


        // Must run first: initAccountAndVersion and bindListeners dereference the view fields that
        // setupViews assigns.
        setupViews();

        initAccountAndVersion();


        bindListeners();

        // The download-complete receiver lives for the whole activity and is unregistered in
        // onDestroy; both calls must stay paired.
        registerDownloadReceiver();

        // Clears the static HdWalletFragment.hasInitialized flag each time this screen is created,
        // as changeLanguage also does.
        HdWalletFragment.hasInitialized = false;

    }


    /**
     * 初始化页面
     */
    private void initAccountAndVersion() {


        if (getIntent() != null) {

            // Unless the caller set manual_logout=true, the account is prefilled from the "phone"
            // preference that saveLoginResult writes, and focus jumps to the password field.
            if (!getIntent().getBooleanExtra("manual_logout", false)) {
                LogUtils.errorWithLabel(TAG, "不是手动退出登陆状态的，需要将手机号码显示出来");
                // This local shadows the phone field, which is left unchanged here.
                String phone = SpUtil.getString(getApplicationContext(), "phone", "");
                if (StringUtils.isNotBlank(phone)) {
                    mGmceAccount.setContent(phone);
                    LogUtils.errorWithLabel(TAG,"当前的手机号是——>" + phone);
                    passwordEdit.requestFocus();
                    LogUtils.errorWithLabel(TAG,"mGmcePassword 获取focus,此时mGmceAccount的值——>" + mGmceAccount.getEditContent());
                }
            } else {
                notManualLogout = false;
            }
        }


        //格式为 版本号：***
        versionNameTv.setText(getString(R.string.current_version_name) + AppUtils.getVersionName(getApplicationContext()) + "    ");

        placeholder();
    }

    private void placeholder() {

    }

    private void setupViews() {


        iconIv = (ImageView) findViewById(R.id.iconIv);
        langIv = (ImageView) findViewById(R.id.iv_lang);
        registerTv = (TextView) findViewById(R.id.tv_register);
        forgetPwdTv = (TextView) findViewById(R.id.tv_forget_pwd);
        mGmceAccount = (GeneralMyCombinEdit) findViewById(R.id.gce_account);
        mGmceAccount.showRegionLayout();
        passwordEdit = (GeneralMyCombinEdit) findViewById(R.id.gce_password);
        loginTv = (TextView) findViewById(R.id.tv_login);
        // The callback's onCancel is overridden to open RegionSelectActivity; the picked region
        // comes back under REQUEST_REGION_SELECT and is written into the account widget.
        mGmceAccount.setRegionLlClickListener(new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this.getActivity(),
                        RegionSelectActivity.class), REQUEST_REGION_SELECT);
            }
        });

        versionNameTv = (TextView)findViewById(R.id.versionNameTv);
        cancelTv = (TextView)findViewById(R.id.cancelTv);

        // The icon shows the language the tap switches to: an English locale shows the Chinese
        // icon, and any other locale shows the English one, matching the toggle in onClick.
        langIv.setImageResource(SupportedLocales.isEnglish(getApplicationContext()) ? R.mipmap.ic_login_lang_cn :
                R.mipmap.ic_login_lang_en);

    }

    private void bindListeners() {
        iconIv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        langIv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        LogUtils.errorWithLabel(TAG,"mGmceAccount.addTextChangedListener");
        mGmceAccount.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        LogUtils.errorWithLabel(TAG,"mGmcePassword.addTextChangedListener");
        passwordEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Records the account in the phone field, then sends it, the password, the given aliRequestId
     * and a persisted UUID from SpUtil.getOrCreateUuid as the request's token argument. Success
     * and failure each clear the loading dialog and button state before branching, so any new
     * branch inherits a usable button.
     */
    private void doLogin(final String Account,String password,String aliRequestId) {
        LogUtils.errorWithLabel(TAG, "login");
        phone = Account;
        WalletApi walletApi = new WalletApi();
        String token = SpUtil.getOrCreateUuid(getApplicationContext());

        // Also reached from doAliValidation and continueLogin, so the button and dialog are set
        // again even if a caller already did so.
        setLoginLoading(true);
        showLoadingDialog();
        walletApi.userLogin(new WalletApi.UserLoginRequest(Account, password, aliRequestId,
                token), new ProtoBase.ResultCallback<UserLoginDao>() {
            @Override
            public void onSuccess(UserLoginDao record) {
                hideLoadingDialog();
                setLoginLoading(false);
                loginDao = record;
                // 返回结果中含有token，只记录code
                LogUtils.errorWithLabel(TAG,"登录返回的结果——>"+(record == null ? "null" : String.valueOf(record.code)));
                //保存本次登录的结果
                if (record != null && record.code == 200 && StringUtils.isNotBlank(loginDao.result.token)) {
                    saveLoginResult(loginDao.result.token,Account);
                } else if (record != null && !StringUtils.isBlank(record.msg)) {
                    ToastUtils.showToast(LoginActivity.this, record.msg);
                } else {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.try_later));
                }
            }

            @Override
            public void onFailure(String status, UserLoginDao record) {
                LogUtils.errorWithLabel(TAG, "onFailure");
                hideLoadingDialog();
                setLoginLoading(false);
                // With no record there is no code to branch on, so only the generic message is
                // shown.
                if (record == null) {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                    return;
                }
                LogUtils.errorWithLabel(TAG,"登录返回的结果code——>"+record.code);
                // 13009 opens ValidatePhoneMsgActivity; its OK result goes through continueLogin.
                if (record.code == 13009) {
                    openPhoneValidation(Account);
                } else if (record.code == 13008) {//如果13008的情况，要靠aliRequestId来进行校验
                    // Runs the check again and calls doLogin with the new request id, so the login
                    // is resent automatically after it passes.
                    doAliValidation(Account,password);
                } else if (record.code == 13010) {
                    // The dialog appears only when a non-blank url is present and the activity is
                    // available; a non-blank desctxt replaces the default new_version_upgrade
                    // text. Confirming stores the url and goes through startPush.
                    if (record.result != null && StringUtils.isNotBlank(record.result.url) && getActivity() != null) {
                        String content = getString(R.string.new_version_upgrade);
                        if (StringUtils.isNotBlank(record.result.desctxt)) {
                            content = record.result.desctxt;
                        }
                        DialogUtil.showUpgradeDialogWithCallback(getActivity(), record.result.url,
                                content, getString(R.string.dailog_button_right_text),
                                getString(R.string.dialog_button_left_text),
                                new ValidationCallback() {
                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                        upgradeUrl = record.result.url;
                                        startPush();
                                    }
                                });
                    }

                } else if (record.code == 13012 || record.code == 13013) {//两步验证
                    // Both codes open GoogleDoValidationActivity with op and type "login" and the
                    // account (empty when null); only 13013 also sets googleOnlyValidation.
                    googleValidating = true;
                    if (record.code == 13013) {
                        googleOnlyValidation = true;
                    }
                    startActivityForResult(new Intent(getActivity(), GoogleDoValidationActivity.class).putExtra("google_validation_op", "login")
                            .putExtra("type", "login").putExtra("phone", (Account==null?"":Account)), REQUEST_GOOGLE_VALIDATION);

                } else if (record.code == 13014) {//未绑定手机号码的情况

                    // The failure status string becomes the dialog text; when it is blank,
                    // need_bind_phone is used instead.
                    if (!StringUtils.isNotBlank(status)) {
                        status = getString(R.string.need_bind_phone);
                    }
                    //跳转到绑定手机号码
                    String content = status;
                    DialogUtil.showConfirmDialog(getActivity(), "",
                            content, getString(R.string.bind_now),
                            getString((R.string.cancel)), new ValidationCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    // The binding screen receives the trimmed account text; its OK
                                    // result with check_msg_ok goes through continueLogin.
                                    startActivityForResult(new Intent(getActivity(), BindPhoneActivity.class)
                                                    .putExtra("user_name", mGmceAccount.getEditContent().trim())
                                            , REQUEST_BIND_PHONE);
                                }
                            });

                } else if (record != null && StringUtils.isNotBlank(record.msg)) {
                    ToastUtils.showToast(getApplicationContext(), record.msg);
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                }

            }
        });

    }

    /** 保存本次登录的结果
     *
     * @param token
     * @param phone
     */
    private void saveLoginResult(String token,String phone) {
        if (StringUtils.isNotBlank(token)) {
            LogUtils.errorWithLabel(TAG,"saveLoginResult token不为空");
            AppCache.getInstance().cacheDataRoot.userInfoDao.token = token;
        }

        // The static BaseApplication.appContext field is assigned the phone string, alongside the
        // cached user info, before AppCache.save is called with the application instance.
        BaseApplication.appContext = phone;
        AppCache.getInstance().cacheDataRoot.userInfoDao.phone = phone;
        AppCache.getInstance().save(BaseApplication.getAppInstance());


        SpUtil.saveBoolean(getApplicationContext(), "is_token_validate", true);
        // This "phone" preference is what initAccountAndVersion reads to prefill the account on
        // the next launch.
        SpUtil.saveString(getApplicationContext(), "phone", phone);

        // The launch extras decide the exit, checked in this order: need_login returns RESULT_OK
        // with need_fetch_gesture_pwd; from_authen_page or from_sdk_pay_page returns a plain
        // RESULT_OK; finish_login_page equal to "1" just finishes; any other launch opens
        // TabMainActivity with need_fetch_gesture_pwd.
        if (getIntent() != null && getIntent().getBooleanExtra("need_login", false)) {

            Intent intent = new Intent();

            intent.putExtra("need_fetch_gesture_pwd", true);
            setResult(Activity.RESULT_OK, intent);
        } else if (getIntent() != null && (getIntent().getBooleanExtra("from_authen_page", false) ||
                getIntent().getBooleanExtra("from_sdk_pay_page", false))) {
            setResult(Activity.RESULT_OK);
        } else if (getIntent() != null && "1".equals(getIntent().getStringExtra("finish_login_page"))) {

        } else {//跳转到首页

            Intent intentTemp = new Intent(this, TabMainActivity.class);
            intentTemp.putExtra("need_fetch_gesture_pwd", true);
            startActivity(intentTemp);
        }

        // Every branch above then issues queryGameInit with an empty map and a null callback and
        // closes this screen.
        new WalletProto().queryGameInit(new HashMap<>(), null);
        finish();
    }

    /**
     * On success with code 200 and a non-blank allInfo.requestId, the id is stored and doLogin
     * takes over, leaving the loading dialog open for doLogin to close. Every other outcome,
     * including the user cancelling, hides the dialog and restores the login button itself.
     */
    private void doAliValidation(String phone,String password) {
        LogUtils.errorWithLabel(TAG, "doAliValidationOp");

        showLoadingDialog();
        new AliValidationUtils(getApplicationContext(), new ProtoBase.ResultCallback<AliCheckResultDao>() {
            @Override
            public void onSuccess(AliCheckResultDao record) {
                if (record != null && record.code == 200 && record.allInfo != null && StringUtils.isNotBlank(record.allInfo.requestId)) {
                    aliRequestId = record.allInfo.requestId;
                    LogUtils.errorWithLabel(TAG, "doAliValidationOp success");
                    doLogin(phone,password,aliRequestId);
                } else if (record != null && !StringUtils.isBlank(record.msg)) {
                    hideLoadingDialog();
                    setLoginLoading(false);
                    ToastUtils.showToast(LoginActivity.this, record.msg);
                } else {
                    hideLoadingDialog();
                    setLoginLoading(false);
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.try_later));
                }
            }

            @Override
            public void onFailure(String status, AliCheckResultDao record) {
                hideLoadingDialog();
                setLoginLoading(false);
                if (record != null && !StringUtils.isBlank(record.msg)) {
                    ToastUtils.showToast(LoginActivity.this, record.msg);
                } else {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.op_later));
                }

                // When allInfo is present, its code, url and desctxt are also handed to
                // DisplayUtil.handleErrorCode after the toast.
                if (record != null && record.allInfo != null) {
                    DisplayUtil.handleErrorCode(getActivity(), record.code, record.allInfo.url,
                            record.allInfo.desctxt);
                }
            }
        },new ValidationCallback(){
            @Override
            public void onCancel() {
                super.onCancel();
                setLoginLoading(false);
                hideLoadingDialog();
            }
        }).startValidation(this);
    }

    private void openPhoneValidation(String Account) {
        startActivityForResult(new Intent(this,
                ValidatePhoneMsgActivity.class).putExtra("phone", Account), REQUEST_VALIDATE_PHONE);
    }

    /**
     * Both branches post through runOnUiThread, so network callbacks can call this from any
     * thread; on the UI thread the change runs immediately.
     */
    private void setLoginLoading(boolean loading) {
        if (loading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginTv.setText(R.string.loging);
                    loginTv.setEnabled(false);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginTv.setText(R.string.login);
                    loginTv.setEnabled(true);
                }
            });
        }
    }

    /**
     * Applies the locale, then starts a fresh LoginActivity in a new, cleared task so every view
     * is inflated again under the new language. The new instance gets no extras, so, for example,
     * manual_logout reads false and the saved phone is prefilled.
     */
    private void changeLanguage(String locale) {
        LogUtils.errorWithLabel(TAG, "手动要设置的语言——>" + locale);
        HdWalletFragment.hasInitialized = false;
        LanguageUtil.setLanguage(getApplicationContext(),
                locale);

        Intent intent2 = new Intent(this, LoginActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent2);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:


                LogUtils.errorWithLabel(TAG,"点击了登录按钮");
                final String account = mGmceAccount.getEditContent();
                final String pass = passwordEdit.getEditContent();

                // Checks run in this order (blank account, blank password, no network), and each
                // returns before the button enters its loading state.
                if (StringUtils.isBlank(account)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.account_not_null));
                    return;
                } else if (StringUtils.isBlank(pass)) {
                    ToastUtils.showToast(this, getString(R.string.pass_not_null));
                    return;
                }

                if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
                    String content = getString(R.string.net_unavailable);
                    ToastUtils.showToast(getActivity(), content);
                    return;
                }

                setLoginLoading(true);

                // When true, doLogin gets an empty aliRequestId; otherwise the check runs first
                // and doLogin receives the id it returns.
                if (LogUtils.enabled) {//测试环境不需要阿里校验
                    doLogin(account,pass,"");
                } else {
                    doAliValidation(account,pass);
                }
                break;
            case R.id.iconIv:
                DialogUtil.checkRapidClick(this);
                break;
            case R.id.tv_forget_pwd:
                // The password screen is opened with preFlag 0 and from_login_page true, and this
                // screen stays open underneath it.
                Intent intentTemp2 = new Intent(BaseApplication.getAppContext(), ModifyLoginPwdActivity.class);
                intentTemp2.putExtra("preFlag", 0);
                intentTemp2.putExtra("from_login_page", true);


                startActivity(intentTemp2);

                break;
            case R.id.tv_register:


                // This branch checks from_sdk_page, while cancel and saveLoginResult check
                // from_sdk_pay_page; either key or from_authen_page adds from_sdk_page to the
                // register intent.
                if (getIntent() != null && (getIntent().getBooleanExtra("from_authen_page", false) || getIntent().getBooleanExtra("from_sdk_page", false))) {

                    startActivity(new Intent(BaseApplication.getAppContext(), RegisterActivity.class).putExtra("from_sdk_page", true));
                } else {
                    startActivity(new Intent(BaseApplication.getAppContext(), RegisterActivity.class));
                }
                break;
            case R.id.iv_lang:

                // Toggles between exactly two languages: English switches to simplified Chinese,
                // and any other locale switches to English.
                if (SupportedLocales.isEnglish(getApplicationContext())) {
                    changeLanguage(Locale.SIMPLIFIED_CHINESE.getLanguage());
                } else {
                    changeLanguage(Locale.ENGLISH.getLanguage());
                }

                break;
            case R.id.cancelTv:
                // Callers that passed from_authen_page or from_sdk_pay_page get RESULT_CANCELED;
                // otherwise, after a manual logout, TabMainActivity is opened before this screen
                // closes.
                if (getIntent() != null && (getIntent().getBooleanExtra("from_authen_page", false) ||
                        getIntent().getBooleanExtra("from_sdk_pay_page", false))) {
                    LogUtils.errorWithLabel(TAG,"点击了cancel，判断是SDK调起的页面");
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                if (!notManualLogout) {
                    startActivity(new Intent(getActivity(), TabMainActivity.class));
                }
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen only when need_login was passed; in every other case the whole
        // task goes to the background and this activity stays alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent() != null && getIntent().getBooleanExtra("need_login", false)) {
                finish();
            } else {
                moveTaskToBack(true);
            }

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The phone-validation and bind-phone results are handled the same way: with check_msg_ok
        // true, continueLogin either saves the returned token or replays the login.
        if (REQUEST_VALIDATE_PHONE == requestCode && resultCode == Activity.RESULT_OK) {
            boolean result = data.getBooleanExtra("check_msg_ok", false);
            String token = data.getStringExtra("token");
            if (result) {//验证短信通过，需要执行原来登录过程中没有完成的操作
                continueLogin(token);
            }
        } else if (REQUEST_BIND_PHONE == requestCode && resultCode == Activity.RESULT_OK) {
            boolean result = data.getBooleanExtra("check_msg_ok", false);
            String token = data.getStringExtra("token");
            if (result) {//绑定短信成功，需要执行原来登录过程中没有完成的操作
                continueLogin(token);
            }
        } else if (requestCode == REQUEST_REGION_SELECT&&  resultCode == Activity.RESULT_OK){
            // Only a non-null, non-empty region_result updates the account widget's region; a
            // missing value keeps the current region.
            if (data != null) {
                Log.d("NewUserRegisterFragment", "能获取到数据");
                String region = data.getStringExtra("region_result");
                if (region != null && !region.equals("")) {
                    Log.d("NewUserRegisterFragment", region);
                    mGmceAccount.setRegionNumView(region);
                }
            }
        } else if (requestCode == REQUEST_GOOGLE_VALIDATION && resultCode == Activity.RESULT_OK) {
            // With a blank phone there is no account to continue with, so the result is dropped
            // after the flag is cleared.
            googleValidating = false;

            if (StringUtils.isBlank(phone)) {
                return;
            }

            if (googleOnlyValidation) {//谷歌验证之后，进入短信验证环节
                openPhoneValidation(phone);


            } else {

                LogUtils.errorWithLabel(TAG,"进入谷歌判断流程");

                // A non-blank returned token finishes the login directly; without one,
                // continueLogin("") resends the login.
                if (data != null && StringUtils.isNotBlank(data.getStringExtra("token"))) {
                    LogUtils.errorWithLabel(TAG,"传回来的token——>"+"***");
                    saveLoginResult(data.getStringExtra("token"), phone);
                } else {
                    continueLogin("");
                }
            }
        }
    }


    /**
     * 继续登录过程，如果用户还有绑定其他信息，进一步操作
     *
     * @param token
     */
    private void continueLogin(String token) {
        String account = mGmceAccount.getEditContent();
        String pass = passwordEdit.getEditContent();
        if (StringUtils.isNotBlank(token)) {
            saveLoginResult(token, account);
        } else {
            if (StringUtils.isBlank(account) || StringUtils.isBlank(pass)) {
                ToastUtils.showToast(this, getString(R.string.account_or_pass_not_null));
                return;
            }

            doLogin(account,pass,aliRequestId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // need_upgrade hides the cancel button; an automatic download also needs a non-blank url
        // and autoJumpEnabled, which stops it from repeating on later onStart calls.
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("url");

            boolean autoUpgrade = getIntent().getBooleanExtra("need_upgrade", false);
            if (autoUpgrade) {//如果需要自动升级，那么cancel不显示
                cancelTv.setVisibility(View.GONE);
            } else {
                cancelTv.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotBlank(url) && autoUpgrade && autoJumpEnabled) {
                LogUtils.errorWithLabel(TAG,"需要跳转的url是——>" + url);

                upgradeUrl = url;
                startPush();//需要判断是否有该权限
            }

        }

    }

    /**
     * 根据权限调用相应操作
     */
    public void startPush() {
        LogUtils.errorWithLabel(TAG, "askPermission");
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            LogUtils.errorWithLabel(TAG, "askPermission——>未有该权限");
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                LogUtils.errorWithLabel(TAG, "askPermission——>未有该权限是因为之前用户拒绝了该权限");
                DialogUtil.showConfirmDialog(
                        LoginActivity.this,
                        getString(R.string.permission_ask_hint),
                        getString(R.string.upgrade_when_authen_permission),
                        getString(R.string.approval_and_upgrade),
                        getString(R.string.cancel),
                        new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_STORAGE_PERMISSION);
                            }
                        });
            } else {
                LogUtils.errorWithLabel(TAG, "askPermission——>之前未申请过该权限");
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);

            }
        } else {//已经有该权限,直接调用相应操作
            LogUtils.errorWithLabel(TAG, "askPermission——>已有该权限");
            // Cleared before the download starts so that onStart does not trigger a second one.
            autoJumpEnabled = false;
            new AppAutoUpdater(LoginActivity.this).startUpdate(upgradeUrl, "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.errorWithLabel(TAG, "onRequestPermissionsResult");


        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {

                // Only WRITE_EXTERNAL_STORAGE is requested with this code, so one granted entry
                // starts one update; an empty array, which an interrupted request yields, starts
                // none.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LogUtils.errorWithLabel(TAG, "onRequestPermissionsResult——>获取权限成功");
                        autoJumpEnabled = false;
                        new AppAutoUpdater(LoginActivity.this).startUpdate(upgradeUrl, "");
                    } else {
                        LogUtils.errorWithLabel(TAG, "onRequestPermissionsResult——>获取权限成功");
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, before the base class tears the
        // activity down.
        unregisterReceiver(apkInstallReceiver);
        super.onDestroy();
    }

    /**
     * 注册下载完成后广播
     */
    private void registerDownloadReceiver() {
        LogUtils.errorWithLabel(TAG, "initDownloadApkReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        apkInstallReceiver = new ApkInstallReceiver();
        registerReceiver(apkInstallReceiver, intentFilter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle is emptied before the base class sees it, so saved widget state such as typed
        // text is not restored on recreation.
        if (null != savedInstanceState) {
            savedInstanceState.clear();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
