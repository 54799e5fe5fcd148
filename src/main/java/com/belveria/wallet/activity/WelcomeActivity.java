/*
 * Splash screen that decides where the app goes at launch. A deep link whose mall_tag is from_mall
 * skips the splash and opens the main tabs or the login page, depending on the login check.
 * Otherwise, when offline or with no saved ad URL, it shows a bundled welcome image and a delayed
 * Handler message leads to jumpToMain. When an ad URL is saved, it loads the ad with Glide and
 * runs a countdown of splashDuration, with skip and tap-through. onDestroy clears both the pending
 * message and the timer.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.NetworkHelper;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;

public class WelcomeActivity extends BaseActivity {
    /**
     * Delay in ms before the bundled image leads on to jumpToMain; splashDuration is the length of
     * the ad countdown in ms.
     */
    private final int splashDelay = 1000;
    private final int splashDuration = 5000;
    private boolean finished = false;

    /**
     * Any message calls jumpToMain, whatever its what value; only showWelcomeImage posts one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            jumpToMain();
        }
    };

    private static final String TAG = "WelcomeActivity";
    private CountDownTimer countDownTimer;

    private FrameLayout skipFrame;
    private LinearLayout skipLayout;
    private TextView secondsText;
    private ImageView backgroundImage;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before bindViews looks up views, and handleIntent needs those
        // views already bound.
        initLayout();
        bindViews();
        handleIntent();
    }

    private void handleIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String mallTag = uri.getQueryParameter("mall_tag");
            LogUtils.log(TAG, "mallTag->" + mallTag);
            // The from_mall deep link finishes and returns here, so no splash image, timer or
            // delayed message is set up.
            if (StringUtils.isNotBlank(mallTag) && mallTag.equals("from_mall")) {
                //检测当前有没有登录，没登陆跳到登录页面，登录则跳到首页
                boolean loggedIn = isLoggedIn();
                if (loggedIn) {
                    startActivity(new Intent(getActivity(), TabMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("from_authen_page_and_auto_login", true));
                }
                finish();
                return;
            }
        }

        if (!NetworkHelper.getInstance(BaseApplication.getAppContext()).isNetworkAvailable()) {
            showWelcomeImage();
        } else {
            // The ad URL is read from preferences; a blank value falls back to the bundled welcome
            // image.
            String splashUrl = SpUtil.getString2(getApplicationContext(), "sp_splash_pic_url", "");
            if (StringUtils.isNotBlank(splashUrl)) {
                LogUtils.log(TAG, "广告图片的地址——>" + splashUrl);
                skipFrame.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this).load(splashUrl).crossFade().into(backgroundImage);
                startCountDown();
                backgroundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the ad does nothing unless a jump URL is saved. When one is, a
                        // pending gesture check takes precedence and the URL is not passed on;
                        // otherwise the main tabs receive it. The timer is cancelled so its
                        // onFinish cannot launch a second screen.
                        String jump = SpUtil.getString2(getApplicationContext(), "sp_splash_jump_url", "");
                        if (StringUtils.isNotBlank(jump)) {
                            if (GestureHelper.needGesturePwdValidation(getApplicationContext())) {
                                startActivity(new Intent(WelcomeActivity.this, ValidateOriginGesturePwdActivity.class).putExtra("gesture_validation_type", 0));
                            } else {
                                startActivity(new Intent(WelcomeActivity.this, TabMainActivity.class).putExtra("sp_splash_jump_url", jump));
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            finish();
                        }
                    }
                });
                skipFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls onFinish directly to jump now, then cancels so the timer's own
                        // onFinish does not run again. Setting the field to null makes later
                        // clicks and onDestroy skip the timer.
                        if (countDownTimer != null) {
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                });
            } else {
                showWelcomeImage();
            }
        }
    }

    private void startCountDown() {
        countDownTimer = new CountDownTimer(splashDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adds one so the label counts 5 down to 1 instead of 4 to 0: 4,300 ms left shows
                // 5, and 300 ms shows 1.
                secondsText.setText(((millisUntilFinished / 1000) + 1) + "");
            }

            @Override
            public void onFinish() {
                jumpToMain();
            }
        }.start();
    }

    private void showWelcomeImage() {
        String savedLanguage = SupportedLocales.getSavedLanguage(getApplicationContext());
        LogUtils.log(TAG, "language——>" + savedLanguage);
        if (savedLanguage.equals("")) {
            backgroundImage.setImageResource(R.drawable.welcome_en);
        } else if (savedLanguage.equals("")) {
            backgroundImage.setImageResource(R.drawable.welcome_ko);
        } else {
            backgroundImage.setImageResource(R.drawable.welcome);
        }
        // Posts message 0 after splashDelay; the handler then calls jumpToMain.
        handler.sendEmptyMessageDelayed(0, splashDelay);
    }

    public void startPush() {

    }

    private void bindViews() {
        skipFrame = (FrameLayout) findViewById(R.id.skipFl);
        skipLayout = (LinearLayout) findViewById(R.id.skipLl);
        secondsText = (TextView) findViewById(R.id.secondTv);
        backgroundImage = (ImageView) findViewById(R.id.bgIv);
    }

    private void initLayout() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on each focus gain, so UltimateBar's bar hiding is set up again whenever
            // the window gets focus back.
            com.github.zackratos.ultimatebar.UltimateBar.newHideBuilder().applyNav(true).build(this).apply();
        }
    }

    private void jumpToMain() {
        // Gesture validation comes before the new-version guide, which comes before the main tabs.
        // finish() then removes the splash from the back stack.
        if (GestureHelper.needGesturePwdValidation(getApplicationContext())) {
            startActivity(new Intent(WelcomeActivity.this, ValidateOriginGesturePwdActivity.class).putExtra("gesture_validation_type", 0));
        } else if (AppUtils.isNewVersion(getApplicationContext())) {
            // the first start of a new version shows the guide, whose last page opens the main tabs
            startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
        } else {
            startActivity(new Intent(WelcomeActivity.this, TabMainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        startPush();
        super.onDestroy();
        // Removing all handler messages and cancelling the timer keeps a delayed jump from
        // starting a screen after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
