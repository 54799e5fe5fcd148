/*
 * Hosts a four-step new-user registration flow in a paging view, each step a fragment created by
 * RegisterPagerAdapter. The steps share state held here: registerDao, the country code (defaulting
 * to "+86") and inputText, all exposed through public accessors. setStatusTheme moves the pager,
 * clamping out-of-range positions to the first page. Each page change shows the title back button
 * only on page 0 and, from page 1 onward, routes cancelling through an exit confirmation dialog.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.local.RegisterDao;
import com.belveria.wallet.fragment.password.NewUserRegisterFragment;
import com.belveria.wallet.fragment.password.ResetPayPwdFragment;
import com.belveria.wallet.fragment.password.SetLoginPwdFragment;
import com.belveria.wallet.fragment.password.SetPayPwdFragment;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.shizhefei.view.viewpager.SViewPager;

public class RegisterActivity extends BaseFragmentActivity {

    private TextView cancelTv;
    private ImageView confirmIv;
    private ImageView backIv;
    private TextView titleTv;
    private SViewPager viewPager;
    private RegisterPagerAdapter pagerAdapter;
    //步骤一
    private NewUserRegisterFragment stepOneFragment;
    //步骤二
    private SetLoginPwdFragment stepTwoFragment;
    //步骤三
    private SetPayPwdFragment stepThreeFragment;
    //步骤四
    private ResetPayPwdFragment stepFourFragment;

    private final int firstPage = 0;// 第一页
    private final int secondPage = 1;// 第2页
    private final int thirdPage = 2;// 第3页
    private final int fourthPage = 3;// 第4页
    private final int fifthPage = 4;// 第5页

    /**
     * Default dialling prefix until setCountryCode replaces it.
     */
    private String countryCode = "+86";
    private String inputText = "";
    public RegisterDao registerDao;//注册实体，用于传参
    /**
     * Stops the cancel callback from being registered again on every move between pages 1 to 3; it
     * is cleared on returning to page 0.
     */
    private boolean pendingConfirm = false;//是否已设置退出提示
    private boolean fromSdkPage = false;//是否从sdk页面进入

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initPager();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * 各项界面组件的初始化
     */
    private void initViews() {
        backIv = (ImageView) findViewById(R.id.iv_back);
        backIv.setVisibility(View.GONE);//隐藏返回按钮
        confirmIv = (ImageView) findViewById(R.id.iv_comfirm);
        confirmIv.setVisibility(View.GONE);//隐藏确定按钮
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        cancelTv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.register_for_new_user);
        viewPager = (SViewPager) findViewById(R.id.vp_register);
        // On the first page the back button finishes the activity directly, with no confirmation.
        setBackVisible(true);
    }

    /**
     * 实例化pager
     */
    private void initPager() {
        registerDao = new RegisterDao();
        pagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Recorded so that isFromSdkPage can report how the flow was entered.
        if (getIntent() != null && getIntent().getBooleanExtra("from_sdk_page", false)) {
            fromSdkPage = true;
        }
    }

    public boolean isFromSdkPage() {
        return fromSdkPage;
    }

    /**
     * 绑定各项事件响应
     */
    private void bindListeners() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // The right-hand cancel text stays hidden until a later page installs the cancel action.
        setRightTextCancelVisible(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //第二页及之后的页面设置退出提示
                if (position > 0 && position <= 3 && !pendingConfirm) {
                    setCancelAction(new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            showExitDialog();
                        }
                    });
                    pendingConfirm = true;
                } else if (position <= 0 || position > 3) {
                    setRightTextCancelVisible(false);
                    pendingConfirm = false;
                }
                LogUtils.errorWithLabel("BaseFragmentActivity", "当前选择的页位置是——>" + position);
                if (position == 0) {
                    setBackVisible(true);
                } else {
                    setBackVisible(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setBackVisible(boolean setNaviBackEnable) {
        LogUtils.errorWithLabel("BaseFragmentActivity", "setNaviBackEnable——>" + setNaviBackEnable);
        if (setNaviBackEnable) {
            findViewById(R.id.titleLayout).findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.titleLayout).findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            findViewById(R.id.titleLayout).findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }


    /**
     * 提示是否确认退出注册
     */
    private void showExitDialog() {
        final CommonDialog exitDialog = new CommonDialog();
        // The listener dismisses the dialog and finishes the activity, abandoning the
        // registration.
        exitDialog.showTwoButtonDialog(RegisterActivity.this, "", getString(R.string.register_not_yet), getString(R.string.exit), getString(R.string.cancel), new BaseClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 销毁时处理事项
     */
    @Override
    protected void onDestroy() {
        // Dropped before the base class tears down, so nothing reads the shared registration data
        // after destruction.
        registerDao = null;
        super.onDestroy();

    }

    @Override
    public void setStatusTheme(int position) {
        int index = 0;
        // Out-of-range positions fall back to page 0: setStatusTheme(5) and setStatusTheme(-1)
        // both show page 0, while setStatusTheme(2) shows page 2.
        if (position > fourthPage || position < firstPage) {
            index = firstPage;
        } else {
            index = position;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * 设置标题名称
     */
    public void setTitleText(String title) {
        this.titleTv.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.errorWithLabel("RegisterActivity", "onActivityResult");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String text) {
        this.inputText = text;
    }

    private class RegisterPagerAdapter extends FragmentPagerAdapter {

        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the page's fragment is not already in
            // the fragment manager; each call builds a new fragment and overwrites the matching
            // step field.
            if (position == firstPage) {
                stepOneFragment = new NewUserRegisterFragment();
                return stepOneFragment;
            } else if (secondPage == position) {
                stepTwoFragment = new SetLoginPwdFragment();
                return stepTwoFragment;
            } else if (thirdPage == position) {
                stepThreeFragment = new SetPayPwdFragment();
                return stepThreeFragment;
            } else if (fourthPage == position) {
                stepFourFragment = new ResetPayPwdFragment();
                return stepFourFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Four pages, positions 0 to 3, so setStatusTheme never gets past fourthPage.
            return 4;
        }
    }


}
