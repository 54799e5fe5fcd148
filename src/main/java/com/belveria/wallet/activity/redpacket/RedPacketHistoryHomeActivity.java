/*
 * Hosts the red packet history screen: a tab strip bound to a ViewPager whose pages come from
 * RedPacketHistoryAdapter, plus two counters for received and sent packets that showRedPacketNum
 * fills in.
 */
package com.belveria.wallet.activity.redpacket;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.redpacket.history.RedPacketHistoryAdapter;
import com.belveria.wallet.dao.RedPacketHistoryDao;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.tablayout.TabLayoutPadding;

public class RedPacketHistoryHomeActivity extends BaseFragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView receiveNumTv;
    private TextView sendNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_history_home);
        setTitle(getString(R.string.red_packet_history));
        setBackVisible(true);
        receiveNumTv = (TextView) findViewById(R.id.receiveNumTv);
        sendNumTv = (TextView) findViewById(R.id.sendNumTv);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.homeVp);
        // Keeps up to two pages on each side alive, so the tab fragments are not rebuilt when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new RedPacketHistoryAdapter(this, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutPadding.setTabPadding(tabLayout, 72);
    }

    /**
     * Updates each counter only when its value is non-blank, so a missing count keeps the text
     * already shown; a null entity changes nothing.
     */
    public void showRedPacketNum(RedPacketHistoryDao.RedPacketNumEntity redPacketNumEntity) {
        if (redPacketNumEntity == null) {
            return;
        }

        if (StringUtils.isNotBlank(redPacketNumEntity.receiveNum)) {
            receiveNumTv.setText(redPacketNumEntity.receiveNum);
        }

        if (StringUtils.isNotBlank(redPacketNumEntity.sendNum)) {
            sendNumTv.setText(redPacketNumEntity.sendNum);
        }
    }

    /**
     * Overridden with an empty body, so any call made by the base class does nothing here.
     */
    @Override
    public void setStatusTheme(int statusTheme) {
    }
}
