package com.belveria.wallet.activity.finance.custom;

import com.b.a.a.c_2;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;

public class CustomFinanceActivity extends BaseFragmentActivity {

    @Override
    protected void initData() {
        super.initData();

        setContentView(R.layout.activity_custom_finance);
        setTitle("");
        setBackVisible(true);
        c_2.c()
                .a(false)
                .a(getActivity())
                .f();
    }

    /**
     * The body is empty, so no status theme is applied on this screen.
     */
    @Override
    public void setStatusTheme(int theme) {

    }
}
