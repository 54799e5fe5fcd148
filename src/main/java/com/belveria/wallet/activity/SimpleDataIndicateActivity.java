package com.belveria.wallet.activity;

import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;

/**
 * 显示一条通知的标题和内容的页面 (a notice without a link, opened from MessageListActivity with the
 * extras "title" and "details")
 */
public class SimpleDataIndicateActivity extends BaseActivity {

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_simple_data_indicate);
        showBackButton(true);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            setTitleText(getIntent().getStringExtra("title"));
            ((TextView) findViewById(R.id.detailsTv)).setText(getIntent().getStringExtra("details"));
        }
    }
}
