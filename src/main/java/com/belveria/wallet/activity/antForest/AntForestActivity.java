package com.belveria.wallet.activity.antForest;

import android.support.v4.view.ViewPager;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.adapter.AntForestTabAdapter;

/**
 * The daily treasures (fragment/antForest/TreasureFragment) in the pager of AntForestTabAdapter,
 * opened by a web page's interfaceJump.
 */
public class AntForestActivity extends BaseFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_ant_forest);
        setTitle(getString(R.string.dig_treasure));
        setBackVisible(true);
        ViewPager pager = findViewById(R.id.antForestVp);
        pager.setAdapter(new AntForestTabAdapter(getSupportFragmentManager()));
    }

    /**
     * Left empty, so the base class's white status bar stays.
     */
    @Override
    public void setStatusTheme(int theme) {

    }
}
