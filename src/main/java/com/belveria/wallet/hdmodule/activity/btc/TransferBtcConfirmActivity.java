/*
 * Shows a ready-made Bitcoin transaction for confirmation and then broadcasts it. Intent extras
 * supply the coin name, both addresses, amount, fee, rate, symbol and the raw transaction text in
 * tx_result. The sending wallet is looked up by address through BtcWalletDbHelper.
 * adjustStatusBarHeight is the shared check that gates two steps: filling the views with
 * getStatusBarHeight, and starting doTransfer on submit. doTransfer opens the DialogUtil password
 * dialog, and only its success callback starts broadcastTx on a new thread, which pushes tx_result
 * through BlockchainProto and finishes with RESULT_OK on an accepted response.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.rey.material.widget.Button;

import java.math.BigDecimal;

public class TransferBtcConfirmActivity extends HDBaseActivity {
    // 标签
    private static final String TAG = "TransferBtcConfirmActivity";

    //转账金额
    private TextView tradeNumTv;
    //币种名称
    private TextView coinNameTv;
    //转账类型
    private TextView tradeTypeTv;
    //发送方地址
    private TextView sendTv;
    //发送方地址（buffer）
    private TextView send2Tv;
    //接收方地址
    private TextView receiveTv;
    //接收方地址（buffer）
    private TextView receive2Tv;
    //交易的手续费
    private TextView feeTv;
    //交易类型布局
    private LinearLayout tradeTypeLl;
    //发送方布局
    private LinearLayout sendLl;
    //接收方布局
    private LinearLayout receiveLl;
    //交易单号布局
    private LinearLayout tradeOrderNumLl;
    //拷贝发送方地址布局
    private LinearLayout sendCopyLl;
    //拷贝接收方地址布局
    private LinearLayout receiveCopyLl;
    //返回按钮
    private ImageView backIv;
    //换算后的值
    private TextView coinUnitTv;
    //下一步
    private Button submitBtn;
    //币种名称
    private String coinName = "";
    //钱包地址
    private String walletAddress = "";
    //接收方地址
    private String toAddress = "";
    //交易金额
    private String transferAmount = "";
    //交易的手续费
    private String fee = "";
    //钱包
    private LocalBtcWalletEntity walletEntity;
    //币种单价
    private String coinRate;
    //币种简称
    private String coinSymbol;

    /**
     * Raw transaction text from the tx_result extra; broadcastTx sends it unchanged, and it must
     * be non-empty for adjustStatusBarHeight to pass.
     */
    private String txResult;


    @Override
    protected void initListeners() {

        // The layout is set first so that the findViewById calls below resolve against this
        // screen; getStatusBarHeight and the submit handler write to these views, so this lookup
        // has to have run before them.
        setContentLayout(R.layout.activity_transfer_btc_confirm);
        super.initListeners();

        showBackButton(true);
        setTitleText(getString(R.string.hd_confirm_transfer_info));

        tradeNumTv = findViewById(R.id.tradeNumTv);
        coinNameTv = findViewById(R.id.coinNameTv);
        tradeTypeTv = findViewById(R.id.tradeTypeTv);
        sendTv = findViewById(R.id.sendTv);
        send2Tv = findViewById(R.id.send2Tv);
        receiveTv = findViewById(R.id.receiveTv);
        receive2Tv = findViewById(R.id.receive2Tv);
        feeTv = findViewById(R.id.feeTv);
        tradeTypeLl = findViewById(R.id.tradeTypeLl);
        sendLl = findViewById(R.id.sendLl);
        receiveLl = findViewById(R.id.receiveLl);
        tradeOrderNumLl = findViewById(R.id.tradeOrderNumLl);
        sendCopyLl = findViewById(R.id.sendCopyLl);
        receiveCopyLl = findViewById(R.id.receiveCopyLl);
        backIv = findViewById(R.id.backIv);
        coinUnitTv = findViewById(R.id.coinUnitTv);
        submitBtn = findViewById(R.id.submitBtn);

        UltimateBar.newImmersionBuilder().applyNav(false).build(this).apply();
    }

    /**
     * Does nothing when there is no intent; otherwise it reads every extra and then either draws
     * the details or shows a try_later toast, leaving the views with their layout defaults.
     */
    @Override
    protected void initViewModel() {
        super.initViewModel();
        LogUtils.log("TransferBtcConfirmActivity", "initMData");

        if (getIntent() != null) {
            coinName = getIntent().getStringExtra("coin_name");
            walletAddress = getIntent().getStringExtra("wallet_address");
            toAddress = getIntent().getStringExtra("to_address");
            transferAmount = getIntent().getStringExtra("transfer_amount");
            fee = getIntent().getStringExtra("fee");
            // walletEntity is null when no stored wallet has this address, which makes validation
            // fail; the submit handler later reads the passphrase from this same object.
            walletEntity = BtcWalletDbHelper.getWalletByAddress(walletAddress);

            coinRate = getIntent().getStringExtra("coin_rate");
            coinSymbol = getIntent().getStringExtra("coin_symbol");
            txResult = getIntent().getStringExtra("tx_result");


            // 参数校验通过后展示转账信息
            if (adjustStatusBarHeight()) {
                getStatusBarHeight();
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.try_later);
            }
        }

    }

    // 校验转账参数、钱包和原始交易是否齐全
    private boolean adjustStatusBarHeight() {

        // Returns false without a toast when any of the five required strings is null or empty. A
        // missing wallet or an empty tx_result each show try_later before returning false.
        // coinRate and coinSymbol are not part of this check.
        if (!TextUtils.isEmpty(coinName) && !TextUtils.isEmpty(walletAddress) && !TextUtils.isEmpty(toAddress) && !TextUtils.isEmpty(transferAmount)
                && !TextUtils.isEmpty(fee)) {

            if (walletEntity == null) {
                ToastUtils.showToast(getApplicationContext(), R.string.try_later);
                return false;
            }

            if (TextUtils.isEmpty(txResult)) {
                ToastUtils.showToast(getApplicationContext(), R.string.try_later);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 填充转账信息
     */
    private void getStatusBarHeight() {

        // Only called from initViewModel after adjustStatusBarHeight returned true, so
        // walletAddress, toAddress, transferAmount and fee are non-empty when these lines run; the
        // amount is shown exactly as received.
        coinNameTv.setText((coinName == null ? "" : coinName));
        tradeNumTv.setText(transferAmount);
        if (coinRate != null && transferAmount != null) {
            // The converted value is whatever StringUtils.multiply returns for amount times rate,
            // prefixed with the approximate sign and the symbol; when no rate was passed this line
            // stays at its layout default.
            coinUnitTv.setText("≈ " + coinSymbol + StringUtils.multiply(transferAmount, coinRate));
        }
        //地址
        if (walletAddress != null && walletAddress.length() > 28) {
            sendTv.setText(walletAddress.substring(0, 28));
            String sendBuffer = "<font><font color=\"#545454\">" + walletAddress.substring(28, walletAddress.length()) + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
            send2Tv.setText(Html.fromHtml(sendBuffer));
        } else {
            String sendBuffer = "<font><font color=\"#545454\">" + walletAddress + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
            sendTv.setText(Html.fromHtml(sendBuffer));
            send2Tv.setVisibility(View.GONE);
        }

        // The receiver uses the same 28-character split, coloured blue through both the text
        // colour and the font tag, and has no label after it.
        receiveTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLUE));
        if (toAddress != null && toAddress.length() > 28) {
            receiveTv.setText(toAddress.substring(0, 28));
            String receiveBuffer = "<font><font color=\"#5E87D8\">" + toAddress.substring(28, toAddress.length()) + "</font><font color=\"#DEDEDE\"> </font></font>";
            receive2Tv.setText(Html.fromHtml(receiveBuffer));
        } else {
            String receiveBuffer = "<font><font color=\"#5E87D8\">" + toAddress + "</font><font color=\"#DEDEDE\"> </font></font>";
            receiveTv.setText(Html.fromHtml(receiveBuffer));
            receive2Tv.setVisibility(View.GONE);
        }
        // The copy handlers capture the same two strings that are displayed above.
        setCopyListeners(walletAddress, toAddress);
        tradeTypeTv.setText(coinName + getString(R.string.transfer));
        // The fee string is divided by 100000000 and shown with a BTC suffix, so fee 2500 displays
        // as 0.000025 BTC. Dividing by a power of ten always gives an exact decimal, so divide
        // without a rounding mode does not throw. A fee that BigDecimal cannot parse leaves the
        // default and shows 0 BTC.
        String feeStr = "0";
        try {
            BigDecimal feeDecimal = new BigDecimal(fee);
            feeDecimal = feeDecimal.divide(new BigDecimal("100000000.0"));
            feeStr = feeDecimal.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        feeTv.setText(feeStr + " BTC");
    }

    /**
     * Only wires the submit button; nothing is sent until it is clicked.
     */
    @Override
    protected void loadData() {
        super.loadData();


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation is repeated at click time because doTransfer dereferences
                // walletEntity, which is only known to be non-null after this check passes.
                if (adjustStatusBarHeight()) {
                    doTransfer(walletEntity.getPassphrase());
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.try_later);
                }

            }
        });
    }

    /**
     * Receives the stored passphrase of walletEntity, not typed input, and hands it to
     * DialogUtil.showPasswordDialog. If the passphrase or the wallet address is empty, it returns
     * after only a log line. Only the overridden onSuccess starts broadcasting, and it does so on
     * a fresh thread so that the network call in broadcastTx stays off the UI thread.
     */
    private void doTransfer(String password) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(walletEntity.getAddress())) {
            LogUtils.log(TAG, "doBtcTransferOp——>密码为空，进行了返回");
            return;
        } else {
            DialogUtil.showPasswordDialog(getActivity(), password,
                    new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // 在子线程中广播交易
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    broadcastTx(txResult);
                                }
                            }).start();
                        }
                    });
        }
    }

    /**
     * A click handler is set on a copy row only when that row's address is not blank; a blank
     * address leaves the row with no listener set here. Each handler copies its captured string to
     * the clipboard and names the copied side in a toast.
     */
    private void setCopyListeners(final String address, final String receiveAddress) {

        if (StringUtils.isNotBlank(address)) {

            sendCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), address);
                    ToastUtils.showShortToast(getActivity(), getString(R.string.already_copy) + getString(R.string.address_of_send));
                }
            });
        }

        if (StringUtils.isNotBlank(receiveAddress)) {

            receiveCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), receiveAddress);
                    ToastUtils.showShortToast(getActivity(), getString(R.string.already_copy) + getString(R.string.address_of_receive));
                }
            });
        }
    }


    // 广播原始交易
    private void broadcastTx(String txData) {

        // Runs on the worker thread started by doTransfer, and the pushTx callback decides the
        // outcome. Success requires the lower-cased response to equal exactly transaction
        // submitted followed by a newline; it then toasts hd_tx_broadcast_ok, sets RESULT_OK and
        // finishes. Any other non-empty text is shown to the user as-is. A null or empty body only
        // hides the loading dialog.
        try {
            BlockchainProto blockchainProto = new BlockchainProto();
            BlockchainProto.PushTxRequest pushTx = new BlockchainProto.PushTxRequest(txData);

            HttpUtil.HttpCallback pushTxCallback = new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    hideLoadingDialog();
                    if (data != null && !TextUtils.isEmpty(data)) {
                        String result = data.toLowerCase();
                        // The match includes the trailing newline, so a body of Transaction
                        // Submitted without one falls to the else branch and is only toasted.
                        if (result.equals("transaction submitted\n")) {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.hd_tx_broadcast_ok));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(), data);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    hideLoadingDialog();
                    // Shows the failure message when one is given, and falls back to try_later
                    // when it is empty.
                    ToastUtils.showShortToast(getApplicationContext(), TextUtils.isEmpty(message) ? getString(R.string.try_later) : message);
                }
            };

            blockchainProto.pushTx(pushTx, pushTxCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
