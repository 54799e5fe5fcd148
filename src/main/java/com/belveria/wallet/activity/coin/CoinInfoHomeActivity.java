/*
 * Shows one coin's detail page: a header with the coin's name, balance, fiat value, profit and
 * deposit address, above a tabbed ViewPager fed by CoinDetailPagerAdapter. onCreate builds the
 * pager from the "coinBalance" and "position" intent extras. The header is filled later through
 * the public refreshTopView and setTotalProfit methods, which write to views bound in initViews.
 * coinSymbol is shared state: it starts as the intent's coin, is replaced on each refreshTopView,
 * and is read by the transfer buttons and the profit label when they run.
 */
package com.belveria.wallet.activity.coin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.adapter.CoinDetailPagerAdapter;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StatusBarUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.tablayout.TabLayoutPadding;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * 币种信息主页
 */

public class CoinInfoHomeActivity extends BaseFragmentActivity{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout statusBarSpace;
    private ImageView backImage2;
    private TextView coinNameTitle;
    private TextView coinAmount;
    private TextView coinName;
    private TextView coinUnit;
    private TextView coinAddress;
    private Button transferOutButton;
    private Button transferInButton;
    private TextView copyText;
    /**
     * Sent to the transfer screens as "coin_name" and appended to the profit text; it becomes
     * empty after a refreshTopView whose info has a blank coin.
     */
    private String coinSymbol;//币种
    private TextView totalProfit;

    @Override
    public void setStatusTheme(int mode) {
        // Suppresses the base class behaviour.
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_info_home);
        statusBarSpace = (LinearLayout) findViewById(R.id.statusBarSpaceLl);
        // Sizes the top spacer to the status bar height; if the height cannot be read it is 0 and
        // the spacer takes no room.
        adjustStatusBar();
        com.github.zackratos.ultimatebar.UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
        StatusBarUtil.init(this);
        // The "coinBalance" extra is required here: its coin field seeds coinSymbol, and the whole
        // object goes to the pager adapter with the "position" extra (0 when absent).
        final CoinBalance coinBalance = (CoinBalance) getIntent().getSerializableExtra("coinBalance");
        coinSymbol = coinBalance.coin;
        int position = getIntent().getIntExtra("position", 0);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.homeVp);
        // Keeps one page on each side of the current one, so switching to a neighbouring tab keeps
        // that page instead of recreating it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new CoinDetailPagerAdapter(this, getSupportFragmentManager(), coinBalance, position));
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager, which creates the tabs that this padding applies to.
        TabLayoutPadding.setTabPadding(tabLayout, 62);
        initViews();
    }

    /**
     * Binds the header views and then wires their listeners; setListeners needs these fields
     * assigned first.
     */
    private void initViews() {
        backImage2 = (ImageView) findViewById(R.id.backIv);
        coinNameTitle = (TextView) findViewById(R.id.coinNameTitleTv);
        coinAmount = (TextView) findViewById(R.id.coinAmountTv);
        coinName = (TextView) findViewById(R.id.coinNameTv);
        coinUnit = (TextView) findViewById(R.id.coinUnitTv);
        coinAddress = (TextView) findViewById(R.id.coinAddressTv);
        copyText = (TextView) findViewById(R.id.copyTv);
        transferOutButton = (Button) findViewById(R.id.transferOutBtn);
        transferInButton = (Button) findViewById(R.id.transferInBtn);
        totalProfit = (TextView) findViewById(R.id.totalProfitTv);
        setListeners();
    }

    private void setListeners(){
        backImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both transfer buttons read coinSymbol at click time, so they use the symbol from the
        // latest refreshTopView rather than the one from the intent.
        transferOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoinInfoHomeActivity.this, TransferAccountActivity.class).putExtra("coin_name", coinSymbol));
            }
        });
        transferInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoinInfoHomeActivity.this, ReceiptMoneyActivity.class).putExtra("coin_name", coinSymbol));
            }
        });
    }

    /**
     * Blank profit hides the label with INVISIBLE, which keeps its space so the header does not
     * shift; the text is still set and ends with the current coinSymbol.
     */
    public void setTotalProfit(String profit) {
        totalProfit.setVisibility(StringUtils.isNotBlank(profit) ? View.VISIBLE : View.INVISIBLE);
        totalProfit.setText(getString(R.string.total_profit) + "：" + profit + " " + coinSymbol);
    }

    /**
     * A null info returns at once and leaves the header as it was. Otherwise the name, amount,
     * fiat value and address are rewritten, the click handlers are registered again, and the pager
     * adapter is told to filter profit by the new coin and coinId.
     */
    public void refreshTopView(SimpleCoinInfo simpleCoinInfo, String addressStr) {
        LogUtils.debug("BaseFragmentActivity", "refreshTopView——>" + addressStr);
        if (simpleCoinInfo == null) {
            return;
        }
        if (StringUtils.isNotBlank(simpleCoinInfo.coin)) {
            coinSymbol = simpleCoinInfo.coin;
        } else {
            coinSymbol = "";
        }
        // The fiat currency stored in preferences decides which branch below formats coinUnit.
        String coinUnitStr = SpUtil.getString2(getApplicationContext(), "currency_select",
                CurrencySelectActivity.rmbSelect);//取出存在sp中的币种单位
        if (StringUtils.isNotBlank(simpleCoinInfo.coin)) {
            coinName.setText(simpleCoinInfo.coin);
            coinNameTitle.setText(simpleCoinInfo.coin);
        } else {
            coinName.setText("");
        }
        //精度处理
        try {
            // No grouping and up to 10 fraction digits, so 1234567.125 becomes "1234567.125" with
            // no separators or exponent before it goes to formatWithPrecision with 8 and
            // trimTrailingZeros.
            DecimalFormat decimalFormat = new DecimalFormat("##############.##########");
            String coinCount = decimalFormat.format(Double.parseDouble(simpleCoinInfo.amount)).toString();
            coinAmount.setText(StringUtils.trimTrailingZeros(StringUtils.formatWithPrecision(coinCount, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            coinAmount.setText("");
        }
        // Branches are tried in order and the first match wins: a stored value equal to a
        // CurrencySelectActivity constant or containing its code. Each shows "≈" plus the
        // coinAmountMap value formatted with scale 4 when present, or a zero amount when the map
        // or that entry is blank; an unknown unit blanks the line.
        if (CurrencySelectActivity.rmbSelect.equals(coinUnitStr) || coinUnitStr.contains("RMB")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.rmb)) {
                coinUnit.setText("\u2248 " + getString(R.string.COIN_UNIT) + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.rmb, 4));
            } else {
                coinUnit.setText(getString(R.string.COIN_UNIT) + "0 ");
            }
        } else if (CurrencySelectActivity.usdSelect.equals(coinUnitStr) || coinUnitStr.contains("USD")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.usd)) {
                // USD puts a literal " U" after the number instead of a string-resource prefix as
                // the other currencies do.
                coinUnit.setText("\u2248 " + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.usd, 4) + " U");
            } else {
                coinUnit.setText("0 U");
            }
        } else if (CurrencySelectActivity.eurSelect.equals(coinUnitStr) || coinUnitStr.contains("EUR")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.eur)) {
                coinUnit.setText("\u2248 " + getString(R.string.COIN_EUR) + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.eur, 4));
            } else {
                coinUnit.setText(getString(R.string.COIN_EUR) + "0 ");
            }
        } else if (CurrencySelectActivity.gbpSelect.equals(coinUnitStr) || coinUnitStr.contains("GBP")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.gbp)) {
                coinUnit.setText("\u2248 " + getString(R.string.COIN_GBP) + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.gbp, 4));
            } else {
                coinUnit.setText(getString(R.string.COIN_GBP) + "0 ");
            }
        } else if (CurrencySelectActivity.jpySelect.equals(coinUnitStr) || coinUnitStr.contains("JPY")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.jpy)) {
                coinUnit.setText("\u2248 " + getString(R.string.COIN_JPY) + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.jpy, 4));
            } else {
                coinUnit.setText(getString(R.string.COIN_JPY) + "0 ");
            }

        } else if (CurrencySelectActivity.hkdSelect.equals(coinUnitStr) || coinUnitStr.contains("HKD")) {
            if (simpleCoinInfo.coinAmountMap != null && StringUtils.isNotBlank(simpleCoinInfo.coinAmountMap.hkd)) {
                coinUnit.setText("\u2248 " + getString(R.string.COIN_HKD) + StringUtils.formatScaleTrimmed(simpleCoinInfo.coinAmountMap.hkd, 4));
            } else {
                coinUnit.setText(getString(R.string.COIN_HKD) + "0 ");
            }
        } else {
            coinUnit.setText("");
        }
        // A blank address hides the view with INVISIBLE but does not clear its text.
        if (StringUtils.isNotBlank(addressStr)) {
            coinAddress.setVisibility(View.VISIBLE);
            coinAddress.setText(addressStr);
        } else {
            coinAddress.setVisibility(View.INVISIBLE);
        }
        // Replaces the back listener from setListeners with one that does the same; all four
        // listeners here are registered again on every refresh.
        backImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both copy handlers read coinAddress at click time, so they copy whatever text it holds
        // then.
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyAndOpenUrl(getApplicationContext(), coinAddress.getText().toString(), getString(R.string.copy_success));
            }
        });
        coinAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyAndOpenUrl(getApplicationContext(), coinAddress.getText().toString(), getString(R.string.copy_success));
            }
        });

        coinNameTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instanceof is false for null, so this test also covers a pager with no adapter.
                if (viewPager != null && viewPager.getAdapter() instanceof CoinDetailPagerAdapter) {
                    ((CoinDetailPagerAdapter) viewPager.getAdapter()).refreshTrades();
                }
            }
        });

        // Tells the adapter which coin and coinId to filter profit by on every header refresh.
        if (viewPager != null && viewPager.getAdapter() instanceof CoinDetailPagerAdapter) {
            ((CoinDetailPagerAdapter) viewPager.getAdapter()).filterProfit(simpleCoinInfo.coin, simpleCoinInfo.coinId);
        }
    }

    private void adjustStatusBar() {
        // On API levels below 19 the spacer keeps the visibility and size from the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarSpace.setVisibility(View.VISIBLE);
            int sw = getStatusBarHeight();
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            mLayoutParams.height = sw;
            statusBarSpace.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Reads the platform's hidden status_bar_height resource id by reflection and converts it to
     * pixels; any exception, such as the class or field being unavailable, is caught and 0 is
     * returned.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
