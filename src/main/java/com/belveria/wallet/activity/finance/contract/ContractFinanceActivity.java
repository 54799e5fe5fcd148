package com.belveria.wallet.activity.finance.contract;

import com.b.a.a.c_2;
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
        c_2.c().a(false).a(this).f();
    }



    /**
     * Left empty, so this screen skips the base class's status bar theme handling.
     */
    @Override
    public void setStatusTheme(int theme) {

    }


}
