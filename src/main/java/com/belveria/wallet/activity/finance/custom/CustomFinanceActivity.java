/*
 * Sets up a screen with the custom finance layout, an empty title and a visible back button.
 * Status bar styling is applied without the navigation bar, and setStatusTheme is overridden with
 * an empty body so a theme passed in has no effect.
 */
package com.belveria.wallet.activity.finance.custom;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;

public class CustomFinanceActivity extends BaseFragmentActivity {

    @Override
    protected void initData() {
        super.initData();

        setContentView(R.layout.activity_custom_finance);
        setTitle("");
        setBackVisible(true);
        UltimateBar.newImmersionBuilder()
                .applyNav(false)
                .build(getActivity())
                .apply();
    }

    @Override
    public void setStatusTheme(int theme) {

    }
}
