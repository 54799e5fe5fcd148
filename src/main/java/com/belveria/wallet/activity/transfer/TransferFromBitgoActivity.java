/*
 * Moves an amount of a chosen coin in, checking it first against that coin's queried balance. The
 * coin list is built from the current user's saved wallets. The coin named in the "coin_name"
 * extra (default "SAC") is chosen first, and each selection triggers WalletProto.queryOtcAmount.
 * The balance field and selectedCoin are shared between the balance query, the "put all" shortcut
 * and validateInput. A submit passes validation and then calls inGold; on success it opens the
 * order detail or the trade history, then closes. selectCoin writes to views, so initListeners
 * must have bound them before initViewModel or a picker selection runs.
 */
package com.belveria.wallet.activity.transfer;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.dao.HengXingBalanceDao;
import com.belveria.wallet.dao.TransferInOutDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.child.WalletListInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 从BitGo转入衡九
 */
public class TransferFromBitgoActivity extends BaseActivity {
    private static final String TAG = "TransferFromBitGoActivity";
    private GeneralSettingItem coinSetting;
    private CombineEditText noteInput;
    private CombineEditText amountInput;
    private Button submitButton;
    /**
     * Indices in this list are the positions passed to selectCoin and returned by the coin picker
     * dialog.
     */
    private List<SimpleCoinInfo> coinList = new ArrayList<>();
    /**
     * Balance string from the last successful query for the selected coin. It is cleared when a
     * coin is selected and stays blank until one arrives, and
     * validateInput rejects submits while it is blank.
     */
    private String balance;//可用余额
    /**
     * Set by selectCoin before the balance query, so a submit uses this coin even while its
     * balance is still blank.
     */
    private SimpleCoinInfo selectedCoin;
    private TextView balanceView;
    private TextView putAllView;

    @Override
    protected void initListeners() {
        super.initListeners();
        // The layout is inflated here, and every view field is bound right after it.
        setContentView(R.layout.activity_transfer_from_bitgo);
        showBackButton(true);
        setTitleText(getString(R.string.transfer_in_from_hengjiu));
        coinSetting = findViewById(R.id.coinGsi);
        noteInput = findViewById(R.id.noteCet);
        amountInput = findViewById(R.id.amountCet);
        submitButton = findViewById(R.id.submitBtn);
        balanceView = findViewById(R.id.balanceTv);
        putAllView = findViewById(R.id.putAllTv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        // Matching is case-insensitive. For example, an extra of "sac" selects a wallet coin named
        // "SAC".
        String coinName = "SAC";
        if (getIntent() != null) {
            String coin = getIntent().getStringExtra("coin_name");
            if (StringUtils.isNotBlank(coin)) {
                coinName = coin;
            }

        }

        // Null means no wallet had both a coin name and an address; a retry-later toast is shown
        // instead.
        coinList = startPush();
        if (coinList != null) {
            int num = coinList.size();
            for (int i = 0; i < num; i ++) {
                if (coinList.get(i) != null
                        && StringUtils.isNotBlank(coinList.get(i).coin)
                        && coinList.get(i).coin.toLowerCase().equals(coinName.toLowerCase())) {
                    // Selects the first match and returns, so the code below runs only when no
                    // coin matched.
                    selectCoin(i);
                    return;
                }
            }

            // When nothing matched, this only shows a coin that was already selected; no balance
            // query is started.
            if (selectedCoin != null && selectedCoin.coin != null) {
                coinSetting.setSettingName(selectedCoin.coin);
                coinSetting.setSettingIcon(selectedCoin.icon == null ? "" : selectedCoin.icon);
            }

        } else {
            ToastUtils.showShortToast(getActivity(), getString(R.string.try_later));
        }
    }

    /**
     *  由钱包列表生成币种列表
     */
    private List<SimpleCoinInfo> startPush() {
        List<WalletListInfo> walletLists = LitePalHelper.getCurrentUserWalletList();
        // No wallets at all gives null rather than an empty list.
        if (walletLists == null || walletLists.size() == 0) return null;

        int size = walletLists.size();
        List<SimpleCoinInfo> list = new ArrayList<>();
        for (int i = 0; i < size; i ++) {
            WalletListInfo wallet = walletLists.get(i);
            // Wallets without a coin name or an address are left out of the picker.
            if (wallet == null || wallet.coinName == null || wallet.addr == null) {
                continue;
            }

            SimpleCoinInfo coinInfo = new SimpleCoinInfo(wallet.coinName, wallet.iconUrl, "");
            list.add(coinInfo);

        }
        // An empty result is also turned into null. For example, if every wallet lacks an address,
        // the caller gets null.
        if (!ClipboardUtils.isEmpty(list)) {
            return list;
        }

        return null;
    }

    @Override
    protected void loadData() {
        super.loadData();
        coinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet reports the chosen index, and selectCoin then clears the old
                // balance and queries the new one.
                new CoinListBottomSheetDialog(
                        getActivity(),coinList, false, new ValidationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer position) {
                        super.onSuccess(position);
                        LogUtils.log(TAG, "选定的position——>" + position);
                        selectCoin(position);
                    }
                }
                ).show();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a coin with a non-blank name is selected.
                if (selectedCoin != null && StringUtils.isNotBlank(selectedCoin.coin)) {
                    submitTransfer(selectedCoin.coin);
                }

            }
        });

        // The left icon works as a clear button: it is visible only while the amount has text, and
        // a click empties the field.
        amountInput.setLeftIconVisible(false);
        amountInput.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                if (charSequence != null && charSequence.length() > 0) {
                    amountInput.setLeftIconVisible(true);
                } else {
                    amountInput.setLeftIconVisible(false);
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                amountInput.setContent("");
            }
        });

        putAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only after a balance has arrived; before that, the click does nothing.
                if(StringUtils.isNotBlank(balance)) {
                    amountInput.setContent(balance);
                }
            }
        });
    }

    /**
     * 选定币种并查询余额
     */
    private void selectCoin(final int position) {
        WalletProto walletProto = new WalletProto();
        String coinName = "SAC";
        // An out-of-range position leaves selectedCoin and the balance untouched, and the query
        // still runs for the default "SAC".
        if (coinList != null && coinList.size() > position) {
            selectedCoin = coinList.get(position);
            balance = null;
            balanceView.setText("");
            if (selectedCoin != null && StringUtils.isNotBlank(selectedCoin.coin)) {
                coinName = selectedCoin.coin;
            }

        }

        // The loading dialog is hidden in both callbacks.
        showLoadingDialog();
        walletProto.queryOtcAmount(new WalletProto.OtcAmountRequest(coinName), new ProtoBase.ResultCallback<HengXingBalanceDao>() {
            @Override
            public void onSuccess(HengXingBalanceDao dao) {
                hideLoadingDialog();
                // A missing or empty balance shows an error and leaves the balance blank, so
                // submits stay rejected.
                if (dao == null
                        || dao.result == null
                        || TextUtils.isEmpty(dao.result.balance)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_hengjiu_info_fail));
                    return;
                }
                // isDestroyed exists only from API 17; on a destroyed activity the reply is
                // dropped rather than written into the views.
                if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) return;

                // Uses the position captured when the request was made.
                updateSelectedCoin(position, dao.result.balance);
            }

            @Override
            public void onFailure(String errMsg, HengXingBalanceDao hengXingBalanceDao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errMsg);
                if (hengXingBalanceDao != null && hengXingBalanceDao.result != null) {
                    // Passes the server's code, link and text to the shared error handler when the
                    // failure reply carries a result.
                    DisplayUtil.handleErrorCode(getActivity(), hengXingBalanceDao.code,
                            hengXingBalanceDao.result.url, hengXingBalanceDao.result.desctxt);
                }
            }
        });
    }

    /**
     * 转账
     * @param coin
     */
    private void submitTransfer(String coin) {
        // No request is sent unless the amount passes validation against the loaded balance.
        if (!validateInput()) return;

        showLoadingDialog();
        WalletProto walletProto = new WalletProto();
        // The trimmed text is sent as typed, not the parsed double used in validation.
        WalletProto.InGoldRequest request = new WalletProto.InGoldRequest(amountInput.getContent().toString().trim(), coin);
        walletProto.inGold(request, new ProtoBase.ResultCallback<TransferInOutDao>() {
            @Override
            public void onSuccess(TransferInOutDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), getString(R.string.transfer_success));
                // Opens the order's detail page when an order number comes back, or else the
                // history list; the screen finishes either way.
                if (StringUtils.isNotBlank(dao.result.orderNo)) {
                    startActivity(new Intent(getActivity(), TradeHistoryDetailActivity.class)
                            .putExtra("recdId", dao.result.orderNo));
                } else {
                    startActivity(new Intent(getActivity(), TradeHistoryActivity.class));
                }
                finish();
            }

            @Override
            public void onFailure(String errMsg, TransferInOutDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), errMsg);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code,
                            dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * 校验输入
     * @return
     */
    private boolean validateInput() {

        if (amountInput == null) {
            return false;
        }

        if (StringUtils.isBlank(amountInput.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));

            return false;
        }

        // A blank balance means the query for the current coin has not succeeded yet.
        if (StringUtils.isBlank(balance)) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
            return false;
        }

        try {
            // Non-numeric text throws NumberFormatException, which is caught below and reported as
            // an invalid amount. For example, "5" against a balance of "3.2" parses fine but fails
            // the bal < amount check.
            double amount = Double.parseDouble(amountInput.getContent().toString().trim());
            double bal = Double.parseDouble(balance);
            // A zero or negative amount counts as insufficient funds. For example, "0.00" parses to 0 and is
            // rejected, as is any negative balance.
            if (bal < 0 || amount <= 0) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.not_sufficient_funds));
                return false;

            }

            if (bal < amount) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.transfer_amount_no_bigger_than_balance));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }
        return true;
    }

    /**
     * 更新所选币种的显示和余额
     */
    private void updateSelectedCoin(int position, String balance){
        // Called only from a successful balance reply, with the position that was queried.
        LogUtils.log(TAG, "initSelectedView——>" + balance);
        if (coinList != null && coinList.size() > position) {
            SimpleCoinInfo coinInfo = coinList.get(position);
            // The icon and name are updated only when the coin, its icon and its name are all
            // present.
            if (coinInfo != null && coinInfo.icon != null && coinInfo.coin != null) {
                coinSetting.setSettingIcon(coinInfo.icon);
                coinSetting.setSettingName(coinInfo.coin);
            }
            // A blank balance leaves the field null, as selectCoin cleared it, so submits stay
            // rejected.
            if (StringUtils.isNotBlank(balance)) {
                this.balance = balance;
                balanceView.setText(balance);
            }
            if (amountInput != null) {
                // Shows the selected coin's name as the unit beside the amount.
                amountInput.setUnitText(coinInfo.coin);
            }
        }
    }
}
