/*
 * Runs the login password flow as pager pages: a captcha page (GetCaptchaFragment) and then
 * SetNewPwdFragment. When the intent sets update_login_pass, only the new-password page is shown.
 * The intent's preFlag picks between the find-password and modify-password titles. setupData
 * rewrites the page index fields before the adapter is attached, and both the adapter and
 * setStatusTheme read those fields. The activity also keeps a ModifyLoginPwdDao and a country code
 * in public members that survive page changes.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.local.ModifyLoginPwdDao;
import com.belveria.wallet.fragment.pwd.GetCaptchaFragment;
import com.belveria.wallet.fragment.pwd.SetNewPwdFragment;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.shizhefei.view.viewpager.SViewPager;

/**
 * 描述：修改登陆密码
 */
public class ModifyLoginPwdActivity extends BaseFragmentActivity {
    private ImageView backIcon;
    private ImageView confirmIcon;
    private TextView cancelView;
    private TextView titleView;
    private SViewPager viewPager;
    private LoginPwdPagerAdapter pagerAdapter;

    private GetCaptchaFragment passwordFragment;//获取验证码
    private SetNewPwdFragment confirmFragment;//设置新密码

    //修改登陆密码模型
    public ModifyLoginPwdDao modifyLoginPwdDao;

    /**
     * Read from the intent in setupData and 0 when absent. Only the values 0 and 1 set a title.
     */
    public int preFlag;

    /**
     * These are mutable on purpose. In single-page mode setupData makes them -1, 0 and 1, so
     * getItem never matches the captcha page and position 0 yields SetNewPwdFragment.
     */
    public int firstPageIndex = 0;//第一步索引
    public int secondPageIndex = 1;//二步索引
    public int pageCount = 2;//页面

    /**
     * Captured in initViews and read in setupData, so initViews must run before setupData.
     */
    private Intent intent;

    /**
     * Defaults to "+86". It is kept on the activity rather than in a page, so both steps see the
     * same value through the getter and setter.
     */
    private String countryCode = "+86";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_pwd);
        initViews();
        bindListeners();
        setupData();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void initViews() {
        intent = getIntent();
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setVisibility(View.GONE);
        confirmIcon = (ImageView) findViewById(R.id.iv_comfirm);
        confirmIcon.setVisibility(View.GONE);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        // The cancel text starts hidden, so the exit dialog bound in bindListeners can only open
        // if this view is made visible again.
        cancelView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (SViewPager) findViewById(R.id.vp_modify_pwd);

        setBackVisible(true);
    }



    private void setupData() {
        //preflag取不到则为0
        preFlag = intent.getIntExtra("preFlag", 0);
        // This must run before the adapter is created below, because getCount and getItem read
        // these fields on every call.
        if (intent.getBooleanExtra("update_login_pass",false)){
            firstPageIndex = -1;
            secondPageIndex = 0;
            pageCount = 1;
        }
        // Any other preFlag value leaves the title unchanged.
        if (preFlag == 0){
            titleView.setText(R.string.find_login_pass);
        } else if (preFlag == 1){
            titleView.setText(R.string.modify_login_pass);
        }

        modifyLoginPwdDao = new ModifyLoginPwdDao();
        pagerAdapter = new LoginPwdPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog dialog = new CommonDialog();
                // Confirming with the listener below dismisses the dialog and finishes the
                // activity, abandoning the change.
                dialog.showTwoButtonDialog(ModifyLoginPwdActivity.this,"",getString(R.string.exit_when_not_modified),getString(R.string.exit),getString(R.string.cancel),new BaseClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });

            }
        });


    }




    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setStatusTheme(int procIndex) {
        // Out-of-range values fall back to firstPageIndex. In two-page mode, 2 becomes 0. In
        // single-page mode secondPageIndex is 0, so 1 is out of range and becomes -1.
        if (procIndex > secondPageIndex || procIndex < 0) {
            procIndex = firstPageIndex;
        }

        viewPager.setCurrentItem(procIndex);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    private class LoginPwdPagerAdapter extends FragmentPagerAdapter {
        public LoginPwdPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (firstPageIndex == position){
                passwordFragment = new GetCaptchaFragment();
                return passwordFragment;
            } else if (secondPageIndex == position){
                confirmFragment = new SetNewPwdFragment();
                return confirmFragment;
            }

            // Returned for positions that match neither index, such as 1 in single-page mode,
            // which a count of 1 never asks for.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
