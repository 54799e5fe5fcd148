/*
 * Fills one row per HomeCoinEntity with the coin's icon, name, unit price and fiat value in the
 * chosen currency, plus the coin amount. Tapping a row opens a BTC or ETH detail screen. The
 * currency string decides which price field of the coin's CoinPriceEntity is used. It matches when
 * it equals a CurrencySelectActivity constant or contains a code such as "USD", and the checks run
 * in the order RMB, USD, EUR, GBP, JPY, HKD, so the first match wins. getView writes the shared
 * fields rateValue and currencySymbol as it binds rows. The click handler calls resolveRate to
 * work out the rate again from the current currency. When assetsVisible is false, the amount and
 * fiat value are masked but the unit price stays visible.
 */
package com.belveria.wallet.hdmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.hdmodule.activity.btc.HDBtcCoinDetailActivity;
import com.belveria.wallet.hdmodule.activity.eth.HDEthCoinDetailActivity;
import com.belveria.wallet.hdmodule.http.data.entity.CoinPriceEntity;
import com.belveria.wallet.hdmodule.http.data.entity.HomeCoinEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.List;

public class CoinBalanceAdapter extends BaseAdapter {
	private static final String TAG = "HDCoinBalanceAdapter";
	private Context context;
	private String currency;
	/**
	 * The constructor overwrites this initial true, and it changes again only through
	 * setCoinBalances and setAssetsVisible.
	 */
	private boolean assetsVisible = true;
	private List<HomeCoinEntity> balances;
	/**
	 * Holds the symbol of the currency for the last row bound that had price data. The click
	 * handler sends this field, not a symbol taken from the tapped row.
	 */
	private String currencySymbol;
	/**
	 * Set by getView to the last non-blank price it showed, and reset by every resolveRate call.
	 * On a tap it is logged after resolveRate has already rewritten it.
	 */
	private String rateValue;

	public CoinBalanceAdapter(Context context, List<HomeCoinEntity> balances, String currency,boolean assetsVisible) {
		this.context = context;
		this.balances = balances;
		this.currency = currency;
		this.assetsVisible = assetsVisible;
		LogUtils.log(TAG, "currencySelect——>" + currency);
	}

	/**
	 * No notifyDataSetChanged here, so visible rows show the new currency only after the next
	 * refresh, for example setCoinBalances or setAssetsVisible. Taps use the new value straight
	 * away through resolveRate.
	 */
	public void setCurrency(String currencySelect) {
		this.currency = currencySelect;
	}

	public void setCoinBalances(List<HomeCoinEntity> balances,boolean assetsVisible) {
		// The whole list is turned into JSON with Gson for the log on each update.
		LogUtils.log(TAG, "setCoinBalances——>" + new Gson().toJson(balances));
		// The old list object is emptied before the field moves to the new list, so anyone else
		// holding the old list sees it cleared.
		this.balances.clear();
		this.balances = balances;
		this.assetsVisible = assetsVisible;
		this.notifyDataSetChanged();
	}


	public void setAssetsVisible(boolean assetsVisible) {
		LogUtils.logDebug(TAG, "setAssetsVisibleAndNotify——>" + assetsVisible);
		this.assetsVisible = assetsVisible;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return balances.size();
	}

	@Override
	public Object getItem(int position) {
		return balances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each new row view gets a holder with its five child views, stored as the view's tag.
		// Recycled views hand the holder back.
		CoinBalanceViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_coin_balance, null);
			viewHolder = new CoinBalanceViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon_coin);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_coin_name);
			viewHolder.rateText = (TextView) convertView.findViewById(R.id.tv_coin_rate);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_account);
			viewHolder.rmbText = (TextView) convertView.findViewById(R.id.tv_rmb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CoinBalanceViewHolder) convertView.getTag();
		}

		// 获取每个支持币种的金额
		final HomeCoinEntity coinBalanceEntity = (HomeCoinEntity) getItem(position);
		if (coinBalanceEntity == null) {
			return null;
		}

		// A blank coin name is written as "" so a recycled row does not keep the previous coin's
		// name.
		if (StringUtils.isNotBlank(coinBalanceEntity.getCoinName())) {
			viewHolder.nameText.setText(coinBalanceEntity.getCoinName());
		} else {
			viewHolder.nameText.setText("");
		}
		// The icon is chosen in this order: a BTC wallet type gets the bundled BTC icon; otherwise
		// a non-empty icon URL is loaded; otherwise an "ETH" coin name gets the ETH icon;
		// otherwise a match on one fixed contract address gets its bundled icon; anything else
		// gets the default coin icon.
		if ("BTC".equals(coinBalanceEntity.getWalletType())) {
			viewHolder.iconView.setVisibility(View.VISIBLE);
			com.bumptech.glide.Glide.with(context).load(R.mipmap.hd_icon_btc).into(viewHolder.iconView);
		} else {

			if(!TextUtils.isEmpty(coinBalanceEntity.getIconUrl())){
				viewHolder.iconView.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(coinBalanceEntity.getIconUrl()).into(viewHolder.iconView);
			}else {
				if ("ETH".equals(coinBalanceEntity.getCoinName())){
					viewHolder.iconView.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(context).load(R.mipmap.hd_icon_eth).into(viewHolder.iconView);
				} else if ("0xa0457edcf4cf27eca91b8a4d02ed9816689115fa".equals(coinBalanceEntity.getContractAddress())){
					viewHolder.iconView.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(context).load(R.mipmap.hd_icon_sac).into(viewHolder.iconView);
				} else {
					com.bumptech.glide.Glide.with(context).load(R.mipmap.hd_icon_coin_default).into(viewHolder.iconView);
				}
			}
		}

		// A row needs both a rate entity and its coinPrice to show prices. Without them both price
		// texts are cleared.
		if (coinBalanceEntity.getErc20BalanceRateEntity() != null && coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
			// Each of the six currency blocks sets the price text, then currencySymbol, then the
			// fiat total, each prefixed with that currency's string resource. Blank inputs become
			// the symbol followed by "0 ".
			if (CurrencySelectActivity.rmbSelect.equals(currency) || currency.contains("RMB")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceRmb)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceRmb;
					// The unit price goes through StringUtils.formatScaleTrimmed with scale 4
					// before the symbol is added in front.
					viewHolder.rateText.setText(context.getString(R.string.COIN_UNIT) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceRmb, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_UNIT) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_UNIT);

				// The fiat total uses the rate entity's balance, not getAmount() as the amount
				// text does. For example, balance "2" and priceRmb "3.5" go to
				// StringUtils.multiply, and its result is formatted with scale 4.
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						// Only the balance is checked for blankness, so a blank price still
						// reaches multiply in this and the other five blocks.
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceRmb);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_UNIT) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_UNIT) + "0 ");
				}

			} else if (CurrencySelectActivity.usdSelect.equals(currency) || currency.contains("USD")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceUsd)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceUsd;
					viewHolder.rateText.setText(context.getString(R.string.COIN_USD) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceUsd, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_USD) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_USD);

				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceUsd);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_USD) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_USD) + "0 ");
				}

			} else if (CurrencySelectActivity.eurSelect.equals(currency) || currency.contains("EUR")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceEur)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceEur;
					viewHolder.rateText.setText(context.getString(R.string.COIN_EUR) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceEur, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_EUR) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_EUR);

				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceEur);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_EUR) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_EUR) + "0 ");
				}

			} else if (CurrencySelectActivity.gbpSelect.equals(currency) || currency.contains("GBP")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceGbp)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceGbp;
					viewHolder.rateText.setText(context.getString(R.string.COIN_GBP) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceGbp, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_GBP) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_GBP);

				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceGbp);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_GBP) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_GBP) + "0 ");
				}

			} else if (CurrencySelectActivity.jpySelect.equals(currency) || currency.contains("JPY")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceJpy)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceJpy;
					viewHolder.rateText.setText(context.getString(R.string.COIN_JPY) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceJpy, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_JPY) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_JPY);

				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceJpy);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_JPY) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_JPY) + "0 ");
				}

			} else if (CurrencySelectActivity.hkdSelect.equals(currency) || currency.contains("HKD")) {
				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceHkd)) {
					rateValue = coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceHkd;
					viewHolder.rateText.setText(context.getString(R.string.COIN_HKD) + StringUtils.formatScaleTrimmed(coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceHkd, 4));
				} else {
					viewHolder.rateText.setText(context.getString(R.string.COIN_HKD) + "0 ");
				}
				currencySymbol = context.getString(R.string.COIN_HKD);

				if (StringUtils.isNotBlank(coinBalanceEntity.getErc20BalanceRateEntity().balance)) {
					String totalCurrency = "";
					if (coinBalanceEntity.getErc20BalanceRateEntity().coinPrice != null) {
						totalCurrency = StringUtils.multiply(coinBalanceEntity.getErc20BalanceRateEntity().balance, coinBalanceEntity.getErc20BalanceRateEntity().coinPrice.priceHkd);
					}
					viewHolder.rmbText.setText(context.getString(R.string.COIN_HKD) + StringUtils.formatScaleTrimmed(totalCurrency, 4));
				} else {
					viewHolder.rmbText.setText(context.getString(R.string.COIN_HKD) + "0 ");
				}
			} else {
				// A currency string that matches none of the six codes clears both texts.
				// currencySymbol keeps whatever an earlier row set.
				viewHolder.rateText.setText("");
				viewHolder.rmbText.setText("");
			}
		} else {
			viewHolder.rateText.setText("");
			viewHolder.rmbText.setText("");
		}

		// The pattern has no grouping and at most eight fraction digits, and trailing zeros are
		// dropped. For example, "12.3400" becomes "12.34" and "1.123456789" rounds to
		// "1.12345679".
		DecimalFormat decimalFormat = new DecimalFormat(
				"##############.########");// format 返回的是字符串

		// Stays "0" when parsing throws, which happens for a null or non-numeric amount, because
		// the catch below swallows the error.
		String amount = "0";
		try {
			amount = decimalFormat.format(Double.parseDouble(coinBalanceEntity.getAmount())).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (assetsVisible) {
			// The plain decimal string goes to StringUtils.formatWithPrecision with precision 8.
			viewHolder.amountText.setText(StringUtils.formatWithPrecision(amount, 8));
		} else {
			// Hiding assets masks the amount and the fiat total, but the unit price in rateText
			// stays visible.
			viewHolder.amountText.setText(StringUtils.maskPlaceholder());
			viewHolder.rmbText.setText(StringUtils.maskPlaceholder());
		}


		// 点击跳转到币种详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity is read again when tapped, so the detail screen gets whatever is at
				// this position in the current list.
				HomeCoinEntity coinBalanceEntity = (HomeCoinEntity) getItem(position);
				if (coinBalanceEntity == null) {
					return;
				}
				// BTC wallets open the BTC detail screen with address, name, rate, symbol and raw
				// amount. All other wallet types open the ETH detail screen, which also gets the
				// contract address.
				if ("BTC".equals(coinBalanceEntity.getWalletType())) {
					context.startActivity(new Intent(context, HDBtcCoinDetailActivity.class)
							.putExtra("wallet_address", coinBalanceEntity.getAddress())
							.putExtra("coin_name", coinBalanceEntity.getCoinName())
							.putExtra("coin_rate", resolveRate(coinBalanceEntity.getErc20BalanceRateEntity() != null ? coinBalanceEntity.getErc20BalanceRateEntity().coinPrice : null))
							.putExtra("coin_symbol", currencySymbol)
							.putExtra("coin_amount", coinBalanceEntity.getAmount()));
				} else {
					LogUtils.log(TAG, "要传输的合约地址——>" + coinBalanceEntity.getContractAddress()+" "+rateValue);
					Intent intent = new Intent(context, HDEthCoinDetailActivity.class)
							.putExtra("wallet_address", coinBalanceEntity.getAddress())
							.putExtra("contract_address", coinBalanceEntity.getContractAddress())
							.putExtra("coin_name", coinBalanceEntity.getCoinName())
							.putExtra("coin_rate", resolveRate(coinBalanceEntity.getErc20BalanceRateEntity() != null ? coinBalanceEntity.getErc20BalanceRateEntity().coinPrice : null))
							.putExtra("coin_symbol", currencySymbol)
							.putExtra("coin_amount", coinBalanceEntity.getAmount());
					// The decimal extra is added only when a rate entity exists. Otherwise the ETH
					// detail screen gets no "decimal" extra at all.
					if (coinBalanceEntity.getErc20BalanceRateEntity() != null) {
						intent.putExtra("decimal",coinBalanceEntity.getErc20BalanceRateEntity().decimal);
					}
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	// Updates rateValue for the selected currency and returns it; null when the price is blank
	private String resolveRate(CoinPriceEntity coinPrice) {
		// With a null price, null is returned, and the detail screen shows no value.
		rateValue = null;
		// With a price object present, a currency matching none of the six codes returns "0". A
		// matched currency with a blank price returns null. For example, "USD" with priceUsd ""
		// gives null, while "XYZ" gives "0".
		if (coinPrice != null) {
			if (CurrencySelectActivity.rmbSelect.equals(currency) || currency.contains("RMB")) {
				if (StringUtils.isNotBlank(coinPrice.priceRmb)) {
					rateValue = coinPrice.priceRmb;
				}
			} else if (CurrencySelectActivity.usdSelect.equals(currency) || currency.contains("USD")) {
				if (StringUtils.isNotBlank(coinPrice.priceUsd)) {
					rateValue = coinPrice.priceUsd;
				}
			} else if (CurrencySelectActivity.eurSelect.equals(currency) || currency.contains("EUR")) {
				if (StringUtils.isNotBlank(coinPrice.priceEur)) {
					rateValue = coinPrice.priceEur;
				}
			} else if (CurrencySelectActivity.gbpSelect.equals(currency) || currency.contains("GBP")) {
				if (StringUtils.isNotBlank(coinPrice.priceGbp)) {
					rateValue = coinPrice.priceGbp;
				}
			} else if (CurrencySelectActivity.jpySelect.equals(currency) || currency.contains("JPY")) {
				if (StringUtils.isNotBlank(coinPrice.priceJpy)) {
					rateValue = coinPrice.priceJpy;
				}
			} else if (CurrencySelectActivity.hkdSelect.equals(currency) || currency.contains("HKD")) {
				if (StringUtils.isNotBlank(coinPrice.priceHkd)) {
					rateValue = coinPrice.priceHkd;
				}
			} else {
				rateValue = "0";
			}
		}
		return rateValue;
	}


	/**
	 * Caches a row's child views so getView does not call findViewById again on recycled rows.
	 */
	public class CoinBalanceViewHolder {
		ImageView iconView;
		TextView nameText;
		TextView rateText;
		TextView amountText;
		TextView rmbText;
	}
}
