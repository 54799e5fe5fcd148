/*
 * Shows a fixed list of six pricing currencies, checks the one whose title was last saved under
 * the "currency_select" preference key, and saves a new choice when a row is tapped. initViewModel
 * first reloads the static display names, then builds one entity per currency and compares the
 * saved value with those names to choose the checked row. If nothing matches, the first row is
 * checked. The saved value is the display title rather than the currency code, so the match
 * follows the current resource strings. selectedPosition is shared between loading and the view
 * holder's click handler, which moves the check from the old row to the new one and redraws the
 * list.
 */
package com.belveria.wallet.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.helper.CurrencySelectEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

/**
 * 计价币种选择页面
 */
public class CurrencySelectActivity extends BaseListActivity<CurrencySelectEntity> {

    private final static String TAG = "CurrencySelectActivity";
    /**
     * These static names are first filled when the class loads, from the application instance.
     * They are used both as row titles and as the value written to preferences.
     */
    public static String rmbSelect = BaseApplication.getAppInstance().getString(R.string.rmb_select);//人民币
    public static String usdSelect = BaseApplication.getAppInstance().getString(R.string.usd_select);//美元
    public static String eurSelect = BaseApplication.getAppInstance().getString(R.string.eur_select);//欧元
    public static String gbpSelect = BaseApplication.getAppInstance().getString(R.string.gbp_select);//英镑
    public static String jpySelect = BaseApplication.getAppInstance().getString(R.string.jpy_select);//日元
    public static String hkdSelect = BaseApplication.getAppInstance().getString(R.string.hkd_select);//港币
    /**
     * Index in items of the checked row. The click handler uses it to uncheck the previous row, so
     * it must stay within the six-row range built in loadCurrencyList.
     */
    private int selectedPosition = 0;

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.count_coin_compare));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        // A new list is needed on each call, because loadCurrencyList appends all six rows and
        // would otherwise add them again.
        items = new ArrayList<>();
        // The names must be refreshed before the list is built, because the row titles and the
        // comparison with the saved value both read these fields.
        initCurrencyNames();
        loadCurrencyList();
    }

    /**
     * Overwrites the values taken at class load with strings from the activity's own getString, so
     * the titles and the saved-value match use the activity's resources.
     */
    private void initCurrencyNames() {
        //币种名称
        rmbSelect = getString(R.string.rmb_select);//人民币
        usdSelect = getString(R.string.usd_select);//美元
        eurSelect = getString(R.string.eur_select);//欧元
        gbpSelect = getString(R.string.gbp_select);//英镑
        jpySelect = getString(R.string.jpy_select);//日元
        hkdSelect = getString(R.string.hkd_select);//港币

        LogUtils.debug(TAG, "initCurrencySelectData——>" + hkdSelect);
    }

    private void loadCurrencyList() {
        // The saved value is a display title, not a currency code; a missing or unknown value
        // matches no branch below.
        String currentCurrency = SpUtil.getString2(getApplicationContext(), "currency_select", "");
        // Each entity pairs a display title with a currency code string and starts unchecked;
        // exactly one of the six is checked below.
        CurrencySelectEntity rmbCSEntity = new CurrencySelectEntity(rmbSelect, getString(R.string.RMB), false);
        CurrencySelectEntity usdCSEntity = new CurrencySelectEntity(usdSelect, getString(R.string.USD), false);
        CurrencySelectEntity eurCSEntity = new CurrencySelectEntity(eurSelect, getString(R.string.EUR), false);
        CurrencySelectEntity gbpEntity = new CurrencySelectEntity(gbpSelect, getString(R.string.GBP), false);
        CurrencySelectEntity jpyEntity = new CurrencySelectEntity(jpySelect, getString(R.string.JPY), false);
        CurrencySelectEntity hkdEntity = new CurrencySelectEntity(hkdSelect, getString(R.string.HKD), false);

        // The order of these additions fixes each row's index (RMB 0, USD 1, EUR 2, GBP 3, JPY 4,
        // HKD 5), and the selectedPosition values below must follow it.
        items.add(rmbCSEntity);
        items.add(usdCSEntity);
        items.add(eurCSEntity);
        items.add(gbpEntity);
        items.add(jpyEntity);
        items.add(hkdEntity);

        //标记选中的位置
        if (currentCurrency.equals(rmbSelect)) {
            rmbCSEntity.setSelected(true);
            selectedPosition = 0;
        } else if (currentCurrency.equals(usdSelect)) {
            usdCSEntity.setSelected(true);
            selectedPosition = 1;
        } else if (currentCurrency.equals(eurSelect)) {
            eurCSEntity.setSelected(true);
            selectedPosition = 2;
        } else if (currentCurrency.equals(gbpSelect)) {
            gbpEntity.setSelected(true);
            selectedPosition = 3;
        } else if (currentCurrency.equals(jpySelect)) {
            jpyEntity.setSelected(true);
            selectedPosition = 4;
        } else if (currentCurrency.equals(hkdSelect)) {
            hkdEntity.setSelected(true);
            selectedPosition = 5;
        } else {
            // Fallback for an empty or unrecognised saved title: the RMB row is checked and index
            // 0 is used. For example, a saved USD title takes the second branch instead and sets
            // index 1.
            rmbCSEntity.setSelected(true);
            selectedPosition = 0;
        }
        // The list is redrawn once all entities exist and the check flag is set.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void loadData2() {
        // Nothing is fetched for this fixed list, so a pull-to-refresh only needs to stop the
        // refresh indicator.
        recycler.onRefreshCompleted();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.item_currency_count_select, parent, false);
        return new CurrencyViewHolder(view);
    }

    class CurrencyViewHolder extends BaseViewHolder {

        TextView titleTv;
        TextView hintTv;
        ImageView selectionIv;

        public CurrencyViewHolder(View itemView) {
            super(itemView);

            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            hintTv = (TextView) itemView.findViewById(R.id.hintTv);
            selectionIv = (ImageView) itemView.findViewById(R.id.selectionIv);
        }

        @Override
        public void bindData(final int position) {
            CurrencySelectEntity currencySelectEntity = items.get(position);
            if (StringUtils.isNotBlank(currencySelectEntity.getCurrencyTitle())) {
                titleTv.setText(currencySelectEntity.getCurrencyTitle());
            } else {
                titleTv.setText("");
            }
            if (StringUtils.isNotBlank(currencySelectEntity.getCurrencyName())) {
                // The hint is a prefix, then the currency code, then a suffix. It is filled for
                // every row but shown only on the checked row.
                hintTv.setText(getString(R.string.asset_replacement_rely_on)
                        + currencySelectEntity.getCurrencyName()
                        + getString(R.string.valuation));
            } else {
                hintTv.setText("");
            }
            //选中时显示提示，否则隐藏
            if (currencySelectEntity.isSelected()) {
                // The radio icon and the hint's visibility both follow the entity's selected flag,
                // so a redraw after a click updates both rows.
                selectionIv.setImageResource(R.mipmap.radio_button_check);
                hintTv.setVisibility(View.VISIBLE);
            } else {
                selectionIv.setImageResource(R.mipmap.radio_button_uncheck);
                hintTv.setVisibility(View.GONE);
            }

        }

        @Override
        public void onItemClick(View v, int position) {

            // The old row is cleared before the new one is set. Tapping the row that is already
            // checked clears it and then sets it again, so it stays checked.
            CurrencySelectEntity entity = items.get(position);
            if (entity != null) {
                items.get(selectedPosition).setSelected(false);
                items.get(position).setSelected(true);
                selectedPosition = position;

                //存储本地最后的选择
                SpUtil.saveString(getApplicationContext(), "currency_select", items.get(position).getCurrencyTitle());

                // The whole list is redrawn because two rows change: the one being unchecked and
                // the one being checked.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
