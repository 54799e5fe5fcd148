package com.belveria.wallet.activity.pos;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;

/**
 * The POS pool's overview (fragment/PosFragment) on a screen of its own, opened by a web page's
 * interfaceJump; the page's deposit, withdraw and records taps open the POS screens.
 */
public class POSActivity extends BaseFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_pos);
        UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
    }

    /**
     * Left empty: the page draws its own header under a see-through status bar.
     */
    @Override
    public void setStatusTheme(int theme) {

    }
}
