/*
 * Collects a coin and an amount for a transfer to the destination labelled by the hengjiu string,
 * shows the total to pay and the fee while the user types, and then hands a filled
 * TransferAccountDao to TransferAccountActivity. The coin list and the starting index come from
 * the intent; a later pick from the coin dialog is applied by index to that same list. Pressing
 * next runs local checks, then a server authentication check (submitTransfer). On success,
 * checkBalanceAndTransfer compares the amount with the balance, and prepareTransfer works out the
 * fee, checks the minimum and amount plus fee against the balance, sets the static rateToRmb and
 * starts the next screen. selectedCoin, balance and transferAccountDao are shared by these steps.
 * getFee writes the dao's charge as a side effect.
 */
package com.belveria.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.dao.local.TransferAccountDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 审核转账
 */

public class HengJiuTransferActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "HengJiuTransferActivity";
    private GeneralSettingItem coinSetting;//货币图标
    private TextView availableBalanceTv;///可用余额
    private TextView coinTypeTv;///币种类型
    private CombineEditText amountCet;
    private TextView payHintTv; // 实际支付提示的TextView
    private TextView leastTransferOutAmountTv;//site outside request least transfer out amount
    private TextView putAllTv;
    private Button nextStepBtn;
    /**
     * Balance string of the selected coin. It stays null until a coin is chosen, and the put-all
     * button does nothing while it is blank.
     */
    private String balance;
    private SimpleCoinInfo selectedCoin;//选择的币种
    private LinearLayout leastTransferOutAmountLl;
    private LayoutInflater inflater;
    /**
     * One DAO is reused across attempts. getFee overwrites its charge whenever the hint is built,
     * and prepareTransfer sets its charge, amount and coin name again before navigating.
     */
    private TransferAccountDao transferAccountDao = new TransferAccountDao();
    /**
     * Written by updateRateToRmb just before navigation. If the coin's rate does not parse, the
     * previous value stays.
     */
    public static double rateToRmb;//币种与人民币的转换比例
    private ArrayList<SimpleCoinInfo> coinBalanceList = new ArrayList<SimpleCoinInfo>();
    /**
     * Parsed by showMinTransferAmount. A blank limit becomes 0, and an unparsable one leaves the
     * previous value in place.
     */
    private double limitOutMinAmount = 0;//最小转账数量

    @Override
    protected void initData() {
        super.initData();
        // initListeners looks up views from this layout.
        setContentView(R.layout.activity_heng_jiu_transfer);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setTitleText(getString(R.string.transfer_to_hengjiu));
        showBackButton(true);
        coinSetting = (GeneralSettingItem) findViewById(R.id.coinGsi);
        availableBalanceTv = (TextView) findViewById(R.id.tv_available_balance);
        coinTypeTv = (TextView) findViewById(R.id.coinTypeTv);
        leastTransferOutAmountTv = (TextView) findViewById(R.id.leastTransferOutAmountTv);
        amountCet = (CombineEditText) findViewById(R.id.amountCet);
        nextStepBtn = (Button) findViewById(R.id.btn_next_step);
        putAllTv = (TextView) findViewById(R.id.putAllTv);
        payHintTv = (TextView) findViewById(R.id.payHintTv);
        leastTransferOutAmountLl = (LinearLayout) findViewById(R.id.leastTransferOutAmountLl);
        inflater = LayoutInflater.from(getApplicationContext());
    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null && getIntent().getExtras() != null) {

            // The list comes from a bundle stored under "coinBalance_list", which holds the
            // serialised list under the same key. If the bundle is absent, the empty list created
            // at the field stays.
            Bundle coinBundle = getIntent().getBundleExtra("coinBalance_list");
            if (coinBundle != null) {
                coinBalanceList = (ArrayList<SimpleCoinInfo>) coinBundle.getSerializable("coinBalance_list");
            }
            int position = getIntent().getIntExtra("select_position", 0);
            LogUtils.debug(TAG, "传递的列表数据——>" + new Gson().toJson(coinBalanceList));
            // The index must fall inside the list. Otherwise no coin is selected, balance stays
            // null and the coin header is not filled.
            if (coinBalanceList != null && coinBalanceList.size() > 0 && position < coinBalanceList.size()) {
                balance = coinBalanceList.get(position).amount;
                availableBalanceTv.setText(balance);
                showMinTransferAmount(coinBalanceList.get(position).limitOutMinAmount, coinBalanceList.get(position).coin);
                selectedCoin = coinBalanceList.get(position);
            }
        }

        //初始化选择的币种
        refreshCoinInfo();
        startPush();
    }

    /**
     * 显示转账的最小数量
     */
    private void showMinTransferAmount(String limitOutMinAmount, String coinName) {
        // A blank limit is treated as "0". The label shows the raw string with the coin name, for
        // example "5" and "ABC" give "5 ABC".
        if (StringUtils.isBlank(limitOutMinAmount)) {
            limitOutMinAmount = "0";
        }
        try {
            this.limitOutMinAmount = Double.parseDouble(limitOutMinAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(coinName)) {
            leastTransferOutAmountTv.setText(limitOutMinAmount + " " + coinName);
        }
    }

    private void startPush() {
        amountCet.setLeftIconVisible(false);
        amountCet.setCombineEditTextListener(new SearchEditTextListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The hint view is shown on every text change. With no coin selected, the hint
                // stays an empty string, so the view is visible but blank.
                payHintTv.setVisibility(View.VISIBLE);
                String hint = "";
                if (selectedCoin != null) {
                    // The total (amount plus fee) and the fee are shown in red. getFee also
                    // updates the dao's charge, so typing keeps the charge in step with the
                    // current amount.
                    hint = "<font>" + getString(R.string.actual_pay) +
                            "</font><font color=\"#EC6877\">" +
                            getTotalAmountText() +
                            "</font> " +
                            selectedCoin.coin +
                            "(" +
                            getString(R.string.contain_fee) +
                            "<font color=\"#EC6877\">" +
                            StringUtils.formatDecimal(getFee()) +
                            "</font><font> " +
                            selectedCoin.coin +
                            ")</font>";
                }
                payHintTv.setText(Html.fromHtml(hint));
                if (null != s && s.length() > 0) {
                    // The left icon acts as a clear button: it is shown only while there is text,
                    // and tapping it empties the field.
                    amountCet.setLeftIconVisible(true);
                } else {
                    amountCet.setLeftIconVisible(false);
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                amountCet.setContent("");
            }
        });
        putAllTv.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        coinSetting.setOnClickListener(this);
    }


    /**
     * 刷新提示信息
     */
    private void refreshHint() {
        // Called after a coin change. It does nothing for blank input and reads selectedCoin, so a
        // coin must already be set.
        LogUtils.debug(TAG, "initHintView");
        //付费需要输入数量
        if (StringUtils.isNotBlank(amountCet.getContent().trim().toString())) {
            payHintTv.setVisibility(View.VISIBLE);
            //如果用户输入的是全部的可用余额 则直接显示手续费信息
            if (amountCet.getContent().trim().toString().equals(selectedCoin.amount)) {
                // The match with the balance is an exact string comparison: "1.0" typed against a
                // balance of "1" takes the else branch.
                updateFeeHint();
            } else {
                String hint = "<font>" + getString(R.string.actual_pay) +
                        "</font><font color=\"#EC6877\">" +
                        getTotalAmountText() +
                        "</font> " +
                        selectedCoin.coin +
                        "(" +
                        getString(R.string.contain_fee) +
                        "<font color=\"#EC6877\">" +
                        StringUtils.formatDecimal(getFee()) +
                        "</font><font> " +
                        selectedCoin.coin +
                        ")</font>";
                payHintTv.setText(Html.fromHtml(hint));
            }
        }
    }

    private void updateFeeHint() {
        // If either value fails to parse, both can stay 0. That makes the test below false, so the
        // suggestion branch is used.
        double balance = 0.0;
        double input = 0.0;
        try {
            balance = Double.parseDouble(selectedCoin.amount);
            input = Double.parseDouble(amountCet.getContent().trim().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: with a fixed fee of 1, a balance of 0.5 and an input of 0.5, the balance is not
        // above the fee, so "not sufficient funds" is shown. With a balance of 10, the first
        // branch suggests 9.
        String hint;
        //余额不超过手续费时提示余额不足，否则提示建议转出数量
        if (!(balance > 0 && input > 0 && balance <= getFee())) {
            hint = "<font>" + getString(R.string.fee_is) +
                    "</font><font color=\"#EC6877\">" +
                    StringUtils.formatDecimal(getFee()) +
                    "</font> " +
                    selectedCoin.coin +
                    "</font><font>" +
                    getString(R.string.suggest_transfer) +
                    "</font><font color=\"#EC6877\">" +
                    StringUtils.formatDecimal(getWithdrawableAmount()) +
                    "</font><font> " +
                    selectedCoin.coin +
                    "</font>";
        } else {
            hint = "<font>" + getString(R.string.fee_is) + "</font>" +
                    "<font color=\"#EC6877\">" +
                    StringUtils.formatDecimal(getFee()) +
                    "</font> " +
                    selectedCoin.coin +
                    ", <font>" +
                    getString(R.string.not_sufficient_funds) +
                    "</font>";
        }
        payHintTv.setText(Html.fromHtml(hint));
    }

    /**
     * 刷新并获取币种的余额
     */
    private String refreshBalance() {
        // Falls back to "0" when no coin is selected. onCoinSelected ignores the return value and
        // calls this before replacing selectedCoin.
        if (selectedCoin != null) {
            balance = selectedCoin.amount;
            LogUtils.debug(TAG, "getCurrentBalance——>" + balance);
            availableBalanceTv.setText(balance);
            coinTypeTv.setText("  " + selectedCoin.coin);
            return balance;
        }
        return "0";
    }

    /**
     * 获取币种的名称
     */
    private String getCoinName() {
        if (selectedCoin != null && selectedCoin.coin != null) {
            return selectedCoin.coin;
        }

        return "";
    }

    /**
     * 根据选择的币种刷新币种信息
     */
    private void refreshCoinInfo() {
        // Updates nothing unless the coin has both a name and an icon, so a coin without an icon
        // leaves the previous header in place.
        if (coinSetting != null && selectedCoin != null && selectedCoin.icon != null && selectedCoin.coin != null) {
            coinSetting.setSettingName(selectedCoin.coin);
            coinSetting.setSettingIcon(selectedCoin.icon);
            if (amountCet != null) {
                amountCet.setUnitText(selectedCoin.coin);
            }
            coinTypeTv.setText(selectedCoin.coin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coinGsi:
                // The dialog lists coins from CoinDataHelper's local data. The index it returns is
                // passed to onCoinSelected, which reads coinBalanceList at that index.
                new CoinListBottomSheetDialog(HengJiuTransferActivity.this,
                        CoinDataHelper.returnSimpleCoinInfoListFromLocal(), true,
                        new ValidationCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer position) {
                                super.onSuccess(position);
                                LogUtils.debug(TAG, "选定的position——>" + position);
                                onCoinSelected(position);
                            }
                        }).show();
                break;
            case R.id.putAllTv:
                // Fills the field with the full balance, then shows the fee hint for the
                // whole-balance case, which either suggests the largest amount that can be sent or
                // reports that funds are short.
                if (StringUtils.isNotBlank(balance)) {
                    //存在余额才填充，否则无意义
                    amountCet.setContent(balance);
                    if (selectedCoin == null) {
                        return;
                    }
                    payHintTv.setVisibility(View.VISIBLE);
                    updateFeeHint();
                }
                break;
            case R.id.btn_next_step:
                String amount = amountCet.getContent();
                // Local checks run in this order: empty input, zero, leading dot, then the coin's
                // minimum. Text that fails to parse stays 0, so for example "abc" gets the "not
                // zero" message.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_transfer_num));
                    return;
                }
                double amount_double = 0;
                try {
                    amount_double = Double.parseDouble(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (amount_double == 0) {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.transfer_num_not_zero));
                    return;
                }

                // Checked after parsing, so ".5" parses as 0.5 but is still rejected here.
                if (amount.startsWith(".")) {
                    ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validation_num));
                    return;
                }

                if (selectedCoin != null && StringUtils.isNotBlank(selectedCoin.limitOutMinAmount)) {
                    // The raw limit string is parsed here as well as in showMinTransferAmount. For
                    // example, a limit of "10" rejects 8 and shows "10" after the message.
                    if (amount_double < Double.parseDouble(selectedCoin.limitOutMinAmount)) {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.least_transfer_num) + selectedCoin.limitOutMinAmount);
                        return;
                    }
                }

                // Passing the local checks only starts the server check; the transfer screen opens
                // from that check's success callback.
                submitTransfer(amount);
                break;
        }
    }

    /**
     * 币种的选择
     */
    private void onCoinSelected(int position) {

        // Runs before selectedCoin changes, so it shows the old coin's values. The lines below
        // then overwrite balance and the balance label for the new coin.
        refreshBalance();

        getCoinName();
        if (coinBalanceList != null && coinBalanceList.get(position) != null) {
            // Replaces the selected coin and the balance with the entry at the dialog's index,
            // then re-parses that coin's minimum.
            selectedCoin = coinBalanceList.get(position);
            if (selectedCoin.amount != null) {
                balance = selectedCoin.amount;
                availableBalanceTv.setText(selectedCoin.amount);
            }
            showMinTransferAmount(coinBalanceList.get(position).limitOutMinAmount, coinBalanceList.get(position).coin);
        }

        refreshCoinInfo();
        //对于转账提示页面的逻辑
        if (StringUtils.isBlank(amountCet.getContent().trim().toString())) {
            //没有输入数量则不提示
            payHintTv.setVisibility(View.GONE);
        } else {
            // With an amount already typed, the hint is rebuilt for the new coin's fee and
            // balance.
            refreshHint();
        }

    }

    /**
     * 检查余额和进入转账页
     */
    private void checkBalanceAndTransfer(String amount) {
        // Example: input 5 against a balance of "3" hides the loading dialog and shows "not
        // sufficient funds". Input 3 goes on to prepareTransfer.
        double inputAmount = Double.parseDouble(amount);

        //判断转账的数额和余额大小
        if (inputAmount > Double.parseDouble(balance)) {
            //输入的数值大于账户的余额则提示余额不足
            hideLoadingDialog();
            ToastUtils.showToast(getActivity(), getString(R.string.not_sufficient_funds));
            return;
        }

        prepareTransfer(amount, inputAmount);
    }

    //跳转到转账页面
    private void prepareTransfer(String amount, double inputAmount) {
        // Set to false, so the minimum-amount check below always applies on this screen.
        transferAccountDao.isCoinAddrInWallet = false;
        leastTransferOutAmountLl.setVisibility(View.VISIBLE);

        //准备进入TransferAccountActivity
        transferAccountDao.amount = amount;
        // getCoinName returns an empty string when no coin or name is set.
        transferAccountDao.coinName = getCoinName();

        if (selectedCoin != null) {
            // A fixed fee takes precedence over a percentage fee. A percentage fee is rate times
            // amount, e.g. 0.002 × 500 = 1. If neither is set, charge is 0.
            if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                transferAccountDao.charge = selectedCoin.transferOutWalletFee;
            } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                double percentFee = Double.parseDouble(selectedCoin.transferOutWalletPercentFee) * Double.parseDouble(amount);
                transferAccountDao.charge = StringUtils.formatDecimal(percentFee);
            } else {
                transferAccountDao.charge = "0";
            }

            LogUtils.debug(TAG, "输入的数量是——>" + inputAmount + "  最小站外转账数量是——>" + limitOutMinAmount);
            // Example: with a minimum of 10, an input of 8 is rejected and the message ends with
            // 10.0, the parsed double.
            if (inputAmount < limitOutMinAmount && !transferAccountDao.isCoinAddrInWallet) {//站外转账币种应该大于等于设定的最小金额
                ToastUtils.showToast(getActivity(), getString(R.string.transfer_outside_request_not_litter_than) + limitOutMinAmount);
                return;
            }

            // Amount plus charge must not exceed the coin's balance. For example, 500 with a
            // charge of 1 against a balance of 500 is rejected.
            if (Double.parseDouble(transferAccountDao.charge) + Double.parseDouble(amount) > Double.parseDouble(selectedCoin.amount)) {
                ToastUtils.showToast(getActivity(), getString(R.string.fee_not_enough_and_cannot_transfer));
                return;
            }

            //计算转账必须用到的转换比例
            updateRateToRmb();
            // Runs only after every check above passes, with rateToRmb and the dao already filled
            // in.
            goToTransferAccount();
        }
    }

    //计算币种转换人民币的转换比例
    private void updateRateToRmb() {
        if (selectedCoin != null) {
            try {
                rateToRmb = Double.parseDouble(selectedCoin.rateToRmb);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //获取一共支付的币种数量
    private String getTotalAmountText() {
        // Returns the amount plus the fee, formatted. For example, 500 with a fee of 1 gives
        // "501". Blank or unparsable input gives "0".
        if (StringUtils.isBlank(amountCet.getContent().trim().toString())) {
            return "0";
        }

        try {
            return StringUtils.formatDecimal(Double.parseDouble(amountCet.getContent().trim().toString()) + getFee());
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    //获取消耗费用
    private double getFee() {
        // Blank, unparsable or zero input returns 0 without touching the dao's charge. Otherwise
        // the charge is recomputed with the same precedence as prepareTransfer: fixed fee first,
        // then rate times amount.
        String amountText = amountCet.getContent().trim();
        if (StringUtils.isBlank(amountText)) {
            return 0;
        }
        double amountValue;
        try {
            amountValue = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            return 0;
        }
        if (amountValue == 0) {
            return 0;
        }

        if (selectedCoin != null) {
            if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                transferAccountDao.charge = selectedCoin.transferOutWalletFee;
            } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                double percentFee = Double.parseDouble(selectedCoin.transferOutWalletPercentFee) * Double.parseDouble(amountText);
                transferAccountDao.charge = StringUtils.formatDecimal(percentFee);
            } else {
                transferAccountDao.charge = "0";
            }
            // If the coin has neither fee field, the charge is 0.
            return Double.parseDouble(transferAccountDao.charge);
        }

        return 0;
    }

    //获取最大可转移数量
    private double getWithdrawableAmount() {
        // Largest amount that leaves room for the fee. A fixed fee subtracts: 10 minus 1 gives 9.
        // A rate divides the balance by 1 plus the rate, so that the amount plus rate times amount
        // equals the balance: 1002 divided by 1.002 gives 1000. Returns 0 when neither fee is set.
        String amountText = amountCet.getContent().trim();
        if (StringUtils.isBlank(amountText)) {
            return 0;
        }
        if (Double.parseDouble(amountText) == 0) {
            return 0;
        }

        if (selectedCoin != null) {
            if (StringUtils.isBlank(selectedCoin.amount)) {
                return 0;
            }
            if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                return Double.parseDouble(selectedCoin.amount) - Double.parseDouble(selectedCoin.transferOutWalletFee);
            } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                return Double.parseDouble(selectedCoin.amount) / (Double.parseDouble(selectedCoin.transferOutWalletPercentFee) + 1);
            }
        }
        return 0;
    }


    private void submitTransfer(final String amount) {
        // Needs a coin id and a non-blank amount. Otherwise no request is sent and no loading
        // dialog appears.
        if (selectedCoin != null && StringUtils.isNotBlank(selectedCoin.coinId)
                && StringUtils.isNotBlank(amountCet.getContent().trim().toString())) {
            showLoadingDialog();
            // The server check receives the typed amount and the coin id. On success, the balance
            // check runs with the amount captured when next was pressed.
            new WalletProto().checkAuditRealAuth(
                    new WalletProto.CheckAuditRealAuthRequest(amountCet.getContent().trim().toString(), selectedCoin.coinId),
                    new ProtoBase.ResultCallback<BaseDao>() {
                        @Override
                        public void onSuccess(final BaseDao result) {
                            hideLoadingDialog();
                            checkBalanceAndTransfer(amount);
                        }

                        @Override
                        public void onFailure(final String error, final BaseDao dao) {
                            hideLoadingDialog();

                            // Code -40022 shows a dialog leading to the authentication screen,
                            // using need_authen when the server gives no message.
                            // AuthenRegionActivity is started from the dialog's onCancel callback.
                            if (dao != null && dao.code == -40022) {
                                String msg = error;
                                if (!StringUtils.isNotBlank(error)) {
                                    msg = getString(R.string.need_authen);
                                }
                                DialogUtil.showConfirmDialog((Context) getActivity(), "", msg, getString(R.string.go_to_authen),
                                        getString(R.string.cancel), new ValidationCallback() {
                                            @Override
                                            public void onCancel() {
                                                super.onCancel();
                                                startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
                                            }
                                        });
                                return;
                            }
                            // For other failures, any message is shown first. When the response
                            // has a result, its code, url and text are passed to
                            // DisplayUtil.handleErrorCode.
                            if (StringUtils.isNotBlank(error)) {
                                ToastUtils.showToast(getActivity(), error);
                            }
                            if (dao != null && dao.result != null) {
                                DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                            }
                        }
                    });
        }
    }

    private void goToTransferAccount() {
        // Marks the destination with the hengjiu string and sends the filled dao together with the
        // "hengjiu_page" flag, which tells the next screen this transfer comes from here.
        transferAccountDao.toToken = getString(R.string.hengjiu);
        transferAccountDao.isCoinAddrInWallet = false;
        Intent intent = new Intent(getActivity(), TransferAccountActivity.class);
        intent.putExtra("coinBalance", transferAccountDao).putExtra("hengjiu_page", true);
        startActivity(intent);
    }

}
