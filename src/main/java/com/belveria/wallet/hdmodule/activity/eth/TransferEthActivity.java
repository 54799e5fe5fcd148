/*
 * Collects the recipient, amount, optional hex note and gas settings for an ETH or ERC20 transfer,
 * checks them, and hands them to TransferEthConfirmActivity. Intent extras choose the mode: a
 * non-empty contract address means a token transfer. Gas price suggestions are fetched once at
 * start, and the seek bar then interpolates a price between the lowest, middle and highest
 * suggestion, writing it with the gas limit into the editable gas fields. On submit validateInput
 * runs first, then getStatusBarHeight rereads those fields, checks limits and balance and opens
 * the confirm screen, whose RESULT_OK also finishes this one.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.GasEstimate;
import com.belveria.wallet.hdmodule.http.data.entity.GasPriceEntity;
import com.belveria.wallet.hdmodule.wallet.TxBuilder;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.web3j.utils.Convert;

/**
 * 转账ETH
 */

public class TransferEthActivity extends HDBaseActivity implements KeystoreStorage {

    private static final String TAG = "TransferEthActivity";

    /* 收款地址 */
    private CombineEditText addressInput;
    /* 转账金额 */
    private CombineEditText amountInput;
    /* 可转账余额 */
    private TextView balanceText;
    /* 单位 */
    private TextView unitSelectText;
    /* ERC20代币类型 */
    private TextView coinTypeText;
    /* 手续费 */
    private TextView feeText;
    /* ETH单位下拉框LinearLayout */
    private LinearLayout dropContentLayout;
    /* 币种名称 */
    private String coinName;
    /* 币种对应的数量 */
    private String coinAmount;
    /* 下一步按钮 */
    private Button submitButton;
    /* 钱包地址 */
    private String walletAddress;
    /* 填写16进制数据 */
    private EditText hexadecimalInput;
    /* 全部按钮 TextView */
    private TextView putAllText;
    /* gas limit */
    private EditText gasLimitInput;
    /* gas price */
    private EditText gasPriceInput;
    /* 拖动条 */
    private SeekBar feeSeekBar;
    /* 三个gasPrice */
    private float minGasPrice, midGasPrice, maxGasPrice;
    /* 拖动条步长 */
    private float lowerStep, upperStep;
    private String coinRate, coinSymbol, decimal;
    /* 二维码识别-Code */
    private final int REQUEST_CODE_SCAN = 1000;
    /* 确认页-Code */
    private int REQUEST_CODE_CONFIRM = 1001;

    private long defaultCount = 35;

    private ArrayList<TxBuilder.UnspentOutput> gasEstimates = new ArrayList<>();

    /* 合约地址 */
    private String contractAddress = "";

    /**
     * Current gas price in gwei; the fee math multiplies it by 1e9 to get wei. It starts at 6, the
     * same value readGasInputs falls back to when the field is empty and the price is zero.
     */
    private float gasPrice = 6f;
    /**
     * Gas limit in gas units; updateFee writes it into the gas limit field and getStatusBarHeight
     * rejects values below 21000.
     */
    private long gasLimit = 60000;
    /**
     * Set by readGasInputs; false when either gas field holds text that does not parse as a
     * number.
     */
    private boolean gasInputsValid = true;

    @Override
    protected void initListeners() {
        // The content layout is set first so the findViewById calls below can find its views.
        setContentLayout(R.layout.activity_transfer_eth);

        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_eth_transfer));

        addressInput = (CombineEditText) findViewById(R.id.addressCet);
        amountInput = (CombineEditText) findViewById(R.id.amountCet);
        balanceText = (TextView) findViewById(R.id.balanceTv);
        unitSelectText = (TextView) findViewById(R.id.unitSelectTv);
        dropContentLayout = (LinearLayout) findViewById(R.id.dropContentLl);
        hexadecimalInput = (EditText) findViewById(R.id.hexadecimalEt);
        submitButton = (Button) findViewById(R.id.submitBtn);
        putAllText = (TextView) findViewById(R.id.putAllTv);
        gasLimitInput = (EditText) findViewById(R.id.gasLimitEt);
        gasPriceInput = (EditText) findViewById(R.id.gasPriceEt);
        coinTypeText = (TextView) findViewById(R.id.coinTypeTv);
        feeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        feeText = (TextView) findViewById(R.id.feeTv);

        // Points the static WalletManager storage at a keystore under getKeystoreDir, then scans
        // it for wallets; being static, the setting is shared with every other user of
        // WalletManager in the process.
        WalletManager.storage = HDWalletUtil.keystoreAt(getKeystoreDir());
        WalletManager.scanWallets();

    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Any missing extra stays null; coinAmount is later parsed as a BigDecimal in
        // getStatusBarHeight, where a null or non-numeric value ends in the format error toast.
        if (getIntent() != null) {
            coinName = getIntent().getStringExtra("coin_name");
            walletAddress = getIntent().getStringExtra("wallet_address");
            coinAmount = getIntent().getStringExtra("coin_amount");

            //代币转账时获取合约地址
            contractAddress = getIntent().getStringExtra("contract_address");
            coinRate = getIntent().getStringExtra("coin_rate");
            coinSymbol = getIntent().getStringExtra("coin_symbol");
            decimal = getIntent().getStringExtra("decimal");

            LogUtils.log(TAG, walletAddress + " " + coinName + " 合约地址: " + contractAddress);

            balanceText.setText(StringUtils.formatAmount(coinAmount));
            setTitleText(coinName + getString(R.string.transfer));

            amountInput.setUnitText("" + coinName);
            // The same empty-or-not test on contractAddress later decides the balance check and
            // the put-all amount.
            if (!TextUtils.isEmpty(contractAddress)) { // 如果是erc20代币转账，会传入合约地址
                coinTypeText.setText(""+coinName);
                hexadecimalInput.setVisibility(View.GONE); //如果是代币转账隐藏备注
            }
        }
        // Gas suggestions are only requested when a wallet address was passed; without them min,
        // mid and max stay 0, updateFee does nothing and the submit price check compares against
        // 0.
        if (!TextUtils.isEmpty(walletAddress)) {
            adjustStatusBarHeight();
        }
    }

    /**
     * 获取gas价格信息
     */
    private void adjustStatusBarHeight() {
        // The dialog is hidden in both callbacks; on failure nothing else changes, so gasPrice and
        // gasLimit keep their defaults of 6 and 60000.
        showLoadingDialog();
        CommonProto proto = new CommonProto();
        proto.getGasPriceBySpeed(new ProtoBase.ResultCallback<GasPriceEntity>() {
            @Override
            public void onSuccess(GasPriceEntity result) {
                hideLoadingDialog();
                // Each level of the response is null-checked, and a response missing any of them
                // is ignored just like a failure.
                if (result != null && result.result != null && result.result.estimates != null) {
                    LogUtils.log(TAG, "获取的gas信息——>" + new Gson()
                            .toJson(result.result.estimates));
                    applyGasEstimates(result.result.estimates);
                }
            }

            @Override
            public void onFailure(String message, GasPriceEntity oriData) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * 处理gas的预估费信息
     */
    private void applyGasEstimates(List<GasEstimate> estimates) {
        if (estimates == null) {
            return;
        }
        // 取最小值、中间值和最大值三个gasPrice
        try {
            // Index size/2 is taken as the middle price: five estimates give index 2, and four
            // also give index 2. With only two estimates midGasPrice keeps its earlier value (0 on
            // first load), so the fee stays hidden.
            if (estimates.size() >= 3) {
                midGasPrice = Float.parseFloat(estimates.get(estimates.size() / 2).price);
            }

            // The first and last entries become min and max; a single estimate sets nothing.
            if (estimates.size() >= 2) {
                minGasPrice = Float.parseFloat(estimates.get(0).price);
                maxGasPrice = Float.parseFloat(estimates.get(estimates.size() - 1).price);
            }

            // All three prices must be positive before the bar is used; a price string that fails
            // to parse jumps to the catch, leaving any values parsed before it in place.
            if (minGasPrice > 0.0f && midGasPrice > 0.0f && maxGasPrice > 0.0f) {
                feeText.setVisibility(View.VISIBLE);
                if (midGasPrice >= minGasPrice) {
                    // Each half of the 100-step bar has 50 steps; for example min 2, mid 6, max 12
                    // give lowerStep 0.08 and upperStep 0.12. If prices are out of order the step
                    // keeps its previous value, 0 initially.
                    lowerStep = (float) ((midGasPrice - minGasPrice) / 50.0);
                }
                if (maxGasPrice >= midGasPrice) {
                    upperStep = (float) ((maxGasPrice - midGasPrice) / 50.0);
                }
                // Progress 50 lands exactly on midGasPrice; updateFee is called directly because
                // setProgress does not trigger onStopTrackingTouch, the only listener callback
                // that recalculates.
                feeSeekBar.setProgress(50);
                updateFee(50);
            } else {
                feeText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void loadData() {
        super.loadData();

        feeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 当值改变时触发
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 拖拽开始时触发
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 拖拽停止时触发
                int curProgress = seekBar.getProgress();
                // The fee is recalculated only when the user releases the thumb, not on every
                // progress change while dragging.
                updateFee(curProgress);
            }
        });

        unitSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "unitSelectTv onClick");
                // Toggles the unit dropdown and then swaps the arrow icon to match its new
                // visibility.
                dropContentLayout.setVisibility(dropContentLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (dropContentLayout.getVisibility() == View.VISIBLE) {
                    unitSelectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_icon_drop_up, 0);
                } else {
                    unitSelectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_icon_drop_down, 0);
                }
            }
        });

        addressInput.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 正在输入的时候取消错误提示
                addressInput.setSubTitle("");
                // With empty text the left icon is the scanner; with any text it becomes a clear
                // button, matching the branch in onLeftIconClick below.
                if (s == null || s.toString().length() == 0) {
                    addressInput.setLeftIcon(R.mipmap.icon_scan_blue);
                    addressInput.setRightIconVisible(false);
                } else {
                    addressInput.setRightIconVisible(false);
                    addressInput.setLeftIcon(R.mipmap.icon_cross);
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                // Whitespace-only content counts as empty and opens the scanner; otherwise the
                // click clears the field.
                if (addressInput.getContent() == null || addressInput.getContent().toString().trim().length() <= 0) {
                    requestCameraPermission(new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            Intent scanIntent = new Intent(getActivity(), CaptureActivity.class)
                                    .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                                    .putExtra("photo_album", getString(R.string.photo_albumn));
                            // The scan result comes back in onActivityResult under
                            // REQUEST_CODE_SCAN.
                            startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                        }
                    });
                } else {
                    // 清空地址信息
                    addressInput.setContent("");
                }
            }

            @Override
            public void onRightIconClick() {
                super.onRightIconClick();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput checks the fields that need no parsing; getStatusBarHeight then
                // does the numeric gas and balance checks before opening the confirm screen.
                if (validateInput()) {
                    getStatusBarHeight();
                }
            }
        });

        putAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是代币还是以太坊转账
                if (TextUtils.isEmpty(contractAddress)){
                    // 以太坊转账按gas计算最大可转金额 (the balance and the gas price in wei)
                    String largestTransferAmount = HdDataHelper.calculateBalanceAfterTransfer(Convert.toWei(coinAmount, Convert.Unit.ETHER).toPlainString(),
                            Convert.toWei(String.valueOf(gasPrice), Convert.Unit.GWEI).doubleValue(), gasLimit);
                    LogUtils.log(TAG, "largestTransferAmount——>" + largestTransferAmount);
                    // The balance is passed in wei and the gas price converted from gwei to wei,
                    // using the gasPrice and gasLimit fields as last set by updateFee or
                    // readGasInputs, not the text currently in the gas fields. An empty result
                    // falls back to the full balance.
                    if (!TextUtils.isEmpty(largestTransferAmount)){
                        amountInput.setContent(StringUtils.formatAmount(largestTransferAmount));
                    }else{
                        amountInput.setContent(StringUtils.formatAmount(coinAmount));
                    }
                }else{
                    // For tokens the whole token balance is offered, matching getStatusBarHeight,
                    // which compares only the amount against coinAmount in token mode.
                    amountInput.setContent(StringUtils.formatAmount(coinAmount));
                }
            }
        });
    }

    private void updateFee(int curProgress) {
        // Does nothing until applyGasEstimates has set three positive prices, so moving the bar
        // before gas data loads leaves the fields untouched.
        if (minGasPrice > 0.0f && midGasPrice > 0.0f && maxGasPrice > 0.0f) {
            // Progress 0 to 50 moves linearly from minGasPrice toward midGasPrice, 50 to 100 from
            // midGasPrice toward maxGasPrice.
            if (curProgress <= 50 && lowerStep >= 0.0f) {
                // For example, with min 2 and lowerStep 0.08, progress 25 gives 4; with mid 6 and
                // upperStep 0.12, progress 75 gives 9.
                gasPrice = minGasPrice + curProgress * lowerStep;
            } else if (curProgress > 50 && upperStep >= 0.0f) {
                gasPrice = midGasPrice + (curProgress - 50) * upperStep;
            }
            // gasPrice times 100000, truncated to a long, with four zeros appended, is the gwei
            // price in wei rounded down to 0.00001 gwei: 6 gives 600000, then 6000000000 wei, and
            // times a limit of 60000 that is 360000000000000 wei, shown as 0.00036ETH.
            String fee = BigInteger.valueOf(gasLimit).multiply(new BigInteger("" + (long) (gasPrice * 100000.f) + "0000")).toString();
            // Writes back into the editable fields that readGasInputs reads at submit, so manual
            // edits are overwritten whenever the bar is released.
            gasLimitInput.setText("" + gasLimit);
            gasPriceInput.setText("" + gasPrice);
            feeText.setText(Convert.fromWei(fee, Convert.Unit.ETHER).toPlainString() + "ETH");
        }
    }

    /**
     * 校验gas和余额后进入转账确认页
     */
    private void getStatusBarHeight() {

        // From here on the typed gas values take precedence over the slider values, because
        // readGasInputs overwrites gasPrice and gasLimit from the fields.
        readGasInputs();
        if (!gasInputsValid) {
            ToastUtils.showTip(getActivity(), getString(R.string.hd_format_err));
            return;
        }
        // gasLimit不能低于21000
        if (gasLimit < 21000) {
            ToastUtils.show(getApplicationContext(), getString(R.string.hd_no_less_than_21000));
            return;
        }
        // If estimates never loaded, minGasPrice is 0 and this check passes for any non-negative
        // price.
        if (gasPrice < minGasPrice) {
            LogUtils.log(TAG, "gasPrice leaseGasPrice——>" + gasPrice + " " + minGasPrice);
            ToastUtils.show(getApplicationContext(), getString(R.string.hd_gas_price_no_less_than) + minGasPrice);
            return;
        }
        // Same wei formula as updateFee; this string is the fee the confirm screen receives.
        String fee = BigInteger.valueOf(gasLimit).multiply(new BigInteger("" + (long) (gasPrice * 100000.f) + "0000")).toString();

        try {
            BigDecimal wei = Convert.fromWei(fee, Convert.Unit.ETHER);
            // An amount or coinAmount that is not a plain number throws here and ends in the
            // format error toast in the catch below.
            BigDecimal mSendAmountBig = new BigDecimal(amountInput.getContent());

            //比较, 余额不足以支付转账金额和手续费时提示
            BigDecimal required = TextUtils.isEmpty(contractAddress) ? wei.add(mSendAmountBig) : mSendAmountBig;
            // ETH transfers need amount plus fee within the balance, e.g. balance 1, amount 0.9997
            // and fee 0.00036 need 1.00006 and are refused; token transfers compare only the
            // amount with the token balance.
            if (new BigDecimal(coinAmount).compareTo(required) < 0) {
                ToastUtils.show(getApplicationContext(), getString(R.string.not_sufficient_funds));
                return;
            }


        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showTip(getActivity(), getString(R.string.hd_format_err));
            return;
        }

        // Contract address, rate, symbol and decimal are passed through unchanged from this
        // screen's own extras.
        Intent intent = new Intent(getActivity(), TransferEthConfirmActivity.class);

        intent.putExtra("coin_name", coinName);
        intent.putExtra("wallet_address", walletAddress);
        intent.putExtra("to_address", addressInput.getContent());
        intent.putExtra("transfer_amount", amountInput.getContent());
        intent.putExtra("fee", fee);
        intent.putExtra("gas_price", String.valueOf(gasPrice));
        intent.putExtra("gas_limit", String.valueOf(gasLimit));

        intent.putExtra("contract_address", contractAddress);
        intent.putExtra("coin_rate", coinRate);
        intent.putExtra("coin_symbol", coinSymbol);
        intent.putExtra("decimal", decimal);

        // An empty note becomes an empty string, so the extra is never null.
        intent.putExtra("note_data", TextUtils.isEmpty(hexadecimalInput.getText()) ? "" : hexadecimalInput.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_CONFIRM);
    }

    private void readGasInputs() {
        // Reset first so an earlier parse failure does not stick.
        gasInputsValid = true;
        try {
            // An empty field keeps the current value, restoring the 6 or 60000 default only when
            // it is zero. A parse failure in the price field skips the limit field, leaving
            // gasLimit as it was.
            if (TextUtils.isEmpty(gasPriceInput.getText().toString().trim())) {
                if (gasPrice == 0) {
                    gasPrice = 6;
                }
            } else {
                gasPrice = Float.valueOf(gasPriceInput.getText().toString().trim());
            }
            if (TextUtils.isEmpty(gasLimitInput.getText().toString().trim())) {
                if (gasLimit == 0) {
                    gasLimit = 60000;
                }
            } else {
                // Long.valueOf rejects decimals such as 21000.5, which clears gasInputsValid.
                gasLimit = Long.valueOf(gasLimitInput.getText().toString().trim());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            gasInputsValid = false;
        }
    }

    /**
     * 验证交易参数是否正确
     */
    private boolean validateInput() {

        //钱包地址为空
        if (TextUtils.isEmpty(walletAddress)) {
            // Without a sender address the screen cannot go on, so the user is asked to try later.
            ToastUtils.show(getApplicationContext(), R.string.try_later);
            return false;
        }
        if (TextUtils.isEmpty(addressInput.getContent())) {
            LogUtils.log(TAG, "转账地址为空");
            ToastUtils.showTip(getActivity(), getString(R.string.transfer_address_not_null));
            return false;
        }

        // This is an exact, case-sensitive string comparison, so the same address in different
        // letter case passes.
        if (addressInput.getContent().equals(walletAddress)) {
            ToastUtils.showTip(getActivity(), getString(R.string.hd_receive_address_can_not_be_send_address));
            return false;
        }
        // 转账金额
        if (TextUtils.isEmpty(amountInput.getContent())) {
            ToastUtils.show(getActivity(), R.string.transfer_amount_not_null);
            return false;
        }

        // 如果有填写备注, 校验
        if (!TextUtils.isEmpty(hexadecimalInput.getText()) && !hexadecimalInput.getText().toString().matches("(0[xX])?[0-9a-fA-F]*")) {
            // The pattern accepts an optional 0x prefix followed by any number of hex digits, so
            // 0x alone or an odd digit count also passes.
            ToastUtils.showTip(getActivity(), getString(R.string.hd_hexadecimal) + getString(R.string.hd_format_err));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* 二维码返回 */
        if (requestCode == REQUEST_CODE_SCAN) {
            /* 扫码返回 */
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 carries the decoded text in result_string, which goes straight
                // into the address field; result_type 2 means decoding failed.
                if (bundle.getInt("result_type") == 1) {
                    String scanResultString = bundle.getString("result_string");
                    LogUtils.log(TAG, "返回的result扫描结果——>" + scanResultString);
                    addressInput.setContent(scanResultString);
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.show(this, getString(R.string.analyse_qrcode_fail), 1);
                }
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM && resultCode == RESULT_OK) {
            // A completed confirmation closes this screen too and passes RESULT_OK on to its
            // caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public File getKeystoreDir() {
        // The keystore lives in the app's internal files directory.
        return getFilesDir();
    }
}
