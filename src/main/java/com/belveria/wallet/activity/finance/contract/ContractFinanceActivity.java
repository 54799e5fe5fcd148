/*
 * Sets up a contract finance screen: its layout, an empty title and a visible back button, then an
 * immersive bar style that leaves the navigation bar untouched.
 */
package com.belveria.wallet.activity.finance.contract;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;

/**
 * 合约理财
 */
public class ContractFinanceActivity extends BaseFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_contract_finance);
        setTitle("");
        setBackVisible(true);
        UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
    }



    @Override
    public void setStatusTheme(int theme) {

    }


}
