/*
 * Shows each coin balance as a row with icon, name, unit price, value in the chosen currency, and
 * the coin amount. currencyUnit picks which price and value fields are shown. hideAmount makes the
 * amount and value texts invisible, while a false amountVisible replaces both with a mask.
 * updateData and setAmountVisible redraw the list at once, whereas setCurrency only stores the
 * code, so it shows at the next redraw. Tapping a row opens the coin's detail screen with the
 * balance and its position.
 */
package com.belveria.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.activity.coin.CoinInfoHomeActivity;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 代币余额列表
 */
public class CoinBalanceAdapter extends BaseAdapter {
    private static final String TAG = "CoinBalanceAdapter";

    private Context context;
    /**
     * Must not be null, since getCount calls size on it directly.
     */
    private List<CoinBalance> balances;
    /**
     * Must not be null: after the equality test each currency check calls contains on it.
     */
    private String currencyUnit;
    /**
     * When true, the amount and value texts are made INVISIBLE, whatever they contain.
     */
    private boolean hideAmount = false;
    /**
     * When false, the amount and value texts show the mask placeholder instead of numbers.
     */
    private boolean amountVisible = true;

    public CoinBalanceAdapter(Context context, List<CoinBalance> balances,
                              String currencyUnit, boolean canHide, boolean amountVisible) {
        this.context = context;
        this.balances = balances;
        this.currencyUnit = currencyUnit;
        this.hideAmount = canHide;
        this.amountVisible = amountVisible;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already shown keep the old currency until the
     * list redraws.
     */
    public void setCurrency(String code) {
        this.currencyUnit = code;
    }

    /**
     * Replaces the list and both flags, then redraws every row.
     */
    public void updateData(List<CoinBalance> balances, boolean canHide, boolean amountVisible) {
        this.hideAmount = canHide;
        this.balances = null;
        this.balances = balances;
        this.amountVisible = amountVisible;
        notifyDataSetChanged();
    }

    public void setAmountVisible(boolean amountVisible) {
        this.amountVisible = amountVisible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return balances.size();
    }

    @Override
    public Object getItem(int i) {
        return balances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_coin_balance, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon_coin);
            holder.coinNameText = (TextView) view.findViewById(R.id.tv_coin_name);
            holder.rateText = (TextView) view.findViewById(R.id.tv_coin_rate);
            holder.accountText = (TextView) view.findViewById(R.id.tv_account);
            holder.rmbText = (TextView) view.findViewById(R.id.tv_rmb);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Fetched again on every bind, so a recycled view always shows the balance at its current
        // position.
        CoinBalance coinBalance = (CoinBalance) getItem(position);

        // 代币名称
        if (StringUtils.isNotBlank(coinBalance.coin)) {
            holder.coinNameText.setText(coinBalance.coin);
        } else {
            holder.coinNameText.setText("");
        }

        // 代币Icon
        if (StringUtils.isNotBlank(coinBalance.icon)) {
            Glide.with(context).load(coinBalance.icon).placeholder(R.mipmap.logo_little).into(holder.iconView);
        } else {
            Glide.with(context).load(R.mipmap.logo_little).into(holder.iconView);
        }

        // The currency is tested in a fixed order, RMB, USD, EUR, GBP, JPY, HKD, and the first
        // match wins. A match is either equality with the selection code or the unit containing
        // the three letters. Example: a unit containing "RMB" fails this test and takes the final
        // else branch; "USD" passes this test and matches the next one.
        if (!CurrencySelectActivity.rmbSelect.equals(currencyUnit)
                && !this.currencyUnit.contains("RMB")) {
            // rmb的币种代码

            if (!CurrencySelectActivity.usdSelect.equals(currencyUnit)
                    && !this.currencyUnit.contains("USD")) {
                // USD的币种代码

                if (!CurrencySelectActivity.eurSelect.equals(currencyUnit)
                        && !this.currencyUnit.contains("EUR")) {
                    // EUR

                    if (!CurrencySelectActivity.gbpSelect.equals(currencyUnit)
                            && !this.currencyUnit.contains("GBP")) {
                        // GBP

                        if (!CurrencySelectActivity.jpySelect.equals(currencyUnit)
                                && !this.currencyUnit.contains("JPY")) {
                            // JPY

                            if (!CurrencySelectActivity.hkdSelect.equals(currencyUnit)
                                    && !this.currencyUnit.contains("HKD")) {
                                // HKD

                                holder.rateText.setText("");
                                // A unit that matches none of the six currencies leaves both price
                                // and value empty.
                                holder.rmbText.setText("");
                            } else {
                                // A missing rate map or blank price shows the currency prefix
                                // followed by "0 "; otherwise the price is passed with scale 4 to
                                // formatScaleTrimmed. The value below follows the same rule.
                                if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceHkd)) {
                                    holder.rateText.setText(context.getString(R.string.COIN_HKD) +
                                            StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceHkd, 4));
                                } else {
                                    holder.rateText.setText(context.getString(R.string.COIN_HKD) + "0 ");
                                }

                                if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.hkd)) {
                                    holder.rmbText.setText(context.getString(R.string.COIN_HKD) + StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.hkd, 4));
                                } else {
                                    holder.rmbText.setText(context.getString(R.string.COIN_HKD) + "0 ");
                                }
                            }
                        } else {
                            if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceJpy)) {
                                holder.rateText.setText(context.getString(R.string.COIN_JPY) +
                                        StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceJpy, 4));
                            } else {
                                holder.rateText.setText(context.getString(R.string.COIN_JPY) + "0 ");
                            }

                            if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.jpy)) {
                                holder.rmbText.setText(context.getString(R.string.COIN_JPY) +
                                        StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.jpy, 4));
                            } else {
                                holder.rmbText.setText(context.getString(R.string.COIN_JPY) + "0 ");
                            }
                        }
                    } else {
                        if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceGbp)) {
                            holder.rateText.setText(context.getString(R.string.COIN_GBP) +
                                    StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceGbp, 4));
                        } else {
                            holder.rateText.setText(context.getString(R.string.COIN_GBP) + "0 ");
                        }

                        if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.gbp)) {
                            holder.rmbText.setText(context.getString(R.string.COIN_GBP) +
                                    StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.gbp, 4));
                        } else {
                            holder.rmbText.setText(context.getString(R.string.COIN_GBP) + "0 ");
                        }
                    }
                } else {
                    if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceEur)) {
                        holder.rateText.setText(context.getString(R.string.COIN_EUR) +
                                StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceEur, 4));
                    } else {
                        holder.rateText.setText(context.getString(R.string.COIN_EUR) + "0 ");
                    }

                    if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.eur)) {
                        holder.rmbText.setText(context.getString(R.string.COIN_EUR) +
                                StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.eur, 4));
                    } else {
                        holder.rmbText.setText(context.getString(R.string.COIN_EUR) + "0 ");
                    }
                }
            } else {
                // USD puts the " U" suffix after the number instead of a currency string before
                // it.
                if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceUsd)) {
                    holder.rateText.setText(StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceUsd, 4) + " U");
                } else {
                    holder.rateText.setText("0 U ");
                }

                if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.usd)) {
                    holder.rmbText.setText(StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.usd, 4) + " U");
                } else {
                    holder.rmbText.setText("0 U ");
                }
            }
        } else {
            // The RMB branch uses the COIN_UNIT string as its prefix, and shows zero the same way
            // as the other currencies.
            if (coinBalance.rateMap != null && StringUtils.isNotBlank(coinBalance.rateMap.priceRmb)) {
                holder.rateText.setText(context.getString(R.string.COIN_UNIT) + StringUtils.formatScaleTrimmed(coinBalance.rateMap.priceRmb, 4));
            } else {
                holder.rateText.setText(context.getString(R.string.COIN_UNIT) + "0 ");
            }

            if (coinBalance.coinAmountMap != null && StringUtils.isNotBlank(coinBalance.coinAmountMap.rmb)) {
                holder.rmbText.setText(context.getString(R.string.COIN_UNIT) + StringUtils.formatScaleTrimmed(coinBalance.coinAmountMap.rmb, 4));
            } else {
                holder.rmbText.setText(context.getString(R.string.COIN_UNIT) + "0 ");
            }
        }

        // The DecimalFormat pattern writes plain digits with no grouping or exponent and up to 10
        // fractional digits, so 1.5E-7 becomes "0.00000015" before the precision helpers run. A
        // null or non-numeric amount throws and is caught, leaving accountText empty, or both
        // texts masked when amounts are not visible.
        try {
            DecimalFormat df = new DecimalFormat("##############.##########");
            String amountStr = df.format(Double.parseDouble(coinBalance.amount)).toString();
            if (amountVisible) {
                // 显示小数位
                amountStr = StringUtils.trimTrailingZeros(
                        StringUtils.formatWithPrecision(amountStr, 8));
                holder.accountText.setText(amountStr);
            } else {
                // Masking also overwrites the value text that the currency branch set above.
                holder.accountText.setText(StringUtils.maskPlaceholder());
                holder.rmbText.setText(StringUtils.maskPlaceholder());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When amounts are visible, the price and value texts set above stay as they are, and
            // only the amount is cleared.
            if (amountVisible) {
                holder.accountText.setText("");
            } else {
                holder.accountText.setText(StringUtils.maskPlaceholder());
                holder.rmbText.setText(StringUtils.maskPlaceholder());
            }
        }

        // Applied after the texts, so hideAmount hides both real and masked text; both states are
        // set because views are recycled.
        if (hideAmount) {
            holder.accountText.setVisibility(View.INVISIBLE);
            holder.rmbText.setVisibility(View.INVISIBLE);
        } else {
            holder.accountText.setVisibility(View.VISIBLE);
            holder.rmbText.setVisibility(View.VISIBLE);
        }

        // Set again on every bind so the listener holds this row's current position.
        view.setOnClickListener((view1) -> {
            this.onItemClick(position, view1);
        });

        return view;
    }

    private void onItemClick(int position, View view) {
        // The balance is read again at click time, so the detail screen gets the list's current
        // entry at that position.
        CoinBalance coinBalance = (CoinBalance) getItem(position);
        Intent intent = new Intent(context, CoinInfoHomeActivity.class)
                .putExtra("coinBalance", coinBalance)
                .putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * rmbText holds the value in whichever currency is selected, not only RMB.
     */
    public class ViewHolder{
        ImageView iconView;
        TextView coinNameText;
        TextView rateText;
        TextView accountText;
        TextView rmbText;
    }

}
