/*
 * Runs the fund password change as three pager pages: GetCaptchaFragment at index 0,
 * SetFundPwdFragment at 1 and ConfirmFundPwdFragment at 2. setStatusTheme moves the pager to a
 * step and shows the back control on every step except the first. setTitleText replaces the title.
 * setupData creates a ModifyFundPwdDao in a public field, which onDestroy clears. isFromSdkPay
 * reports whether the launching intent set from_sdk_pay_page. The cancel text asks for
 * confirmation before the activity finishes.
 */
package com.belveria.wallet.activity;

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
import com.belveria.wallet.dao.local.ModifyFundPwdDao;
import com.belveria.wallet.fragment.fundpwd.ConfirmFundPwdFragment;
import com.belveria.wallet.fragment.fundpwd.GetCaptchaFragment;
import com.belveria.wallet.fragment.fundpwd.SetFundPwdFragment;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.shizhefei.view.viewpager.SViewPager;

/**
 * 描述：修改资金密码
 */
public class ModifyFundPwdActivity extends BaseFragmentActivity {
    private ImageView backIcon;
    private ImageView confirmIcon;
    private TextView titleView;
    private TextView cancelView;
    private SViewPager viewPager;
    private FundPwdPagerAdapter pagerAdapter;

    /**
     * These fields are set only when FragmentPagerAdapter builds a page, so a fragment the
     * FragmentManager already holds or restores leaves its field as it was. confirmFragment holds
     * the page at index 1 and setupFragment the one at index 2.
     */
    private GetCaptchaFragment inputFragment;//获取验证码
    private SetFundPwdFragment confirmFragment;//设置资金密码
    private ConfirmFundPwdFragment setupFragment;//确认资金密码

    //修改资金密码模型
    public ModifyFundPwdDao modifyFundPwdDao;

    /**
     * getItem matches positions against these indices. Any position it does not match gets null,
     * so pageCount must equal the number of branches there.
     */
    private final int stepOneIndex = 0;
    private final int stepTwoIndex = 1;
    private final int stepThreeIndex = 2;
    private final int pageCount = 3;

    /**
     * Stays false when there is no intent or the extra is absent.
     */
    private boolean fromSdkPay = false;//收银台

    public boolean isFromSdkPay() {
        return fromSdkPay;
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must come first, because setupData attaches the adapter to viewPager and
        // bindListeners hooks cancelView, and both views are found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_fund_pwd);
        initViews();
        setupData();
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setVisibility(View.GONE);
        confirmIcon = (ImageView) findViewById(R.id.iv_comfirm);
        confirmIcon.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView.setText(R.string.modify_pay_pass);

        viewPager = (SViewPager) findViewById(R.id.vp_modify_fund_pwd);

        setBackVisible(true);
    }


    private void setupData() {
        //是否来自sdk支付
        if (getIntent() != null) {
            fromSdkPay = getIntent().getBooleanExtra("from_sdk_pay_page",false);
        }
        // Created before the adapter is attached, so it is non-null whenever a page is built,
        // until onDestroy clears it.
        modifyFundPwdDao = new ModifyFundPwdDao();
        pagerAdapter = new FundPwdPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void setStatusTheme(int procIndex) {

        // Out-of-range steps fall back to the first page. For example, 3 or -1 become 0, which
        // hides the back control, while 1 or 2 keep it shown.
        if (procIndex > stepThreeIndex || procIndex < 0) {
            procIndex = 0;
        }

        //返回按钮
        if (procIndex == 0) setBackVisible(false);
        else setBackVisible(true);

        viewPager.setCurrentItem(procIndex);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }



    private class FundPwdPagerAdapter extends FragmentPagerAdapter {

        public FundPwdPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.errorWithLabel("BaseFragmentActivity","RegisterPagerAdapter "+position);
            if (position == stepOneIndex){
                inputFragment = new GetCaptchaFragment();
                return inputFragment;
            } else if (stepTwoIndex == position){
                confirmFragment = new SetFundPwdFragment();
                return confirmFragment;
            } else if (stepThreeIndex == position){
                setupFragment = new ConfirmFundPwdFragment();
                return setupFragment;
            }

            // Reached only for positions outside 0 to 2, and getCount never reports those.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the base teardown, so any later read of the field through this activity
        // sees null.
        modifyFundPwdDao = null;
        super.onDestroy();
    }

    private void showExitDialog(){
        final CommonDialog dialog = new CommonDialog();
        // The title is empty. The listener passed here dismisses the dialog and finishes the
        // activity, leaving whatever step the pager was on.
        dialog.showTwoButtonDialog(this,"",getString(R.string.exit_safe_op),getString(R.string.exit),getString(R.string.cancel),new BaseClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
