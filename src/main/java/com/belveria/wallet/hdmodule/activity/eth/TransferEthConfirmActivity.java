/*
 * Shows a confirmation screen for an Ether or ERC20 token transfer whose details arrive as string
 * intent extras, then signs and submits the transfer once the user confirms the password.
 * initListeners binds the views and opens a blocking progress dialog. initViewModel reads the
 * extras, looks up the local wallet, validates and fills the views, then closes that dialog.
 * loadData wires the submit button. On submit, unlockAndTransfer verifies the password and starts
 * a worker thread that takes the Ether path when contractAddress is empty and the token path
 * otherwise; on success either path sets RESULT_OK and finishes.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.app.ProgressDialog;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.dialog.ProgressDialogBuilder;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.api.EtherscanProto;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.RpcResponseEntity;
import com.belveria.wallet.hdmodule.wallet.Erc20Transactions;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.web3j.abi.datatypes.Function;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

/**
 * Ethereum转账确认界面
 */
public class TransferEthConfirmActivity extends HDBaseActivity {
    private static final String TAG = "TransferEthConfirmActivity";

    /**
     * These views are all bound in initListeners. Of the layouts, only sendCopyLayout and
     * receiveCopyLayout get click handlers here, attached in setCopyListeners once the addresses
     * are known.
     */
    private LinearLayout tradeTypeLayout;
    private LinearLayout sendLayout;
    private LinearLayout receiveLayout;
    private LinearLayout tradeOrderNumLayout;
    private LinearLayout sendCopyLayout;
    private LinearLayout receiveCopyLayout;
    private ImageView backView;
    private TextView coinNameView;
    private TextView tradeNumView;
    private TextView coinUnitView;
    private TextView tradeTypeView;
    private TextView sendView;
    private TextView send2View;
    private TextView receiveView;
    private TextView receive2View;
    private TextView feeView;
    /**
     * Its click handler is attached in loadData, not in initListeners, so it runs against fields
     * that initViewModel has already filled.
     */
    private Button submitButton;

    // 当前的ETH钱包地址
    private String walletAddress = "";
    // 币种的名称
    private String coinName = "";
    // 接受地址
    private String toAddress = "";
    // 转账金额
    private String transferAmount = "";
    // 矿工费
    private String fee = "";
    // gas price
    private String gasPrice = "";
    // gas limit
    private String gasLimit = "";
    // 币种的rate
    private String coinRate;
    // 币种的数量单位
    private String coinSymbol;
    // 本地ETH钱包对象
    private LocalEthWalletEntity walletEntity;
    // ERC20的合约地址
    private String contractAddress = "";
    // ERC20的精度值
    private int decimals = 0;
    // 发送者的备注信息
    private String noteData;
    // 进入页面时的加载框
    private ProgressDialog progressDialog;

    // 以太坊节点服务地址
    private static final String infuraUrl = ProtoBase.switchEnvironment()
            ? "https://mainnet.infura.io/v3/YOUR_INFURA_PROJECT_ID"
            : "https://rinkeby.infura.io/v3/YOUR_INFURA_PROJECT_ID";

    /**
     * Runs before initViewModel has read any data, so it only sets up the screen and starts the
     * waiting dialog.
     */
    @Override
    protected void initListeners() {
        // The content layout is set before super.initListeners and before any findViewById below,
        // because every lookup here searches that layout.
        setContentLayout(R.layout.activity_transfer_eth_confirm);
        super.initListeners();

        showBackButton(true);
        setTitleText(getString(R.string.hd_confirm_transfer_info));

        // Each lookup casts to the widget type used in the layout; an id missing from the layout
        // yields null and fails later in populateViews or loadData.
        tradeNumView = (TextView) findViewById(R.id.tradeNumTv);
        coinNameView = (TextView) findViewById(R.id.coinNameTv);

        tradeTypeView = (TextView) findViewById(R.id.tradeTypeTv);
        sendView = (TextView) findViewById(R.id.sendTv);
        send2View = (TextView) findViewById(R.id.send2Tv);
        receiveView = (TextView) findViewById(R.id.receiveTv);
        receive2View = (TextView) findViewById(R.id.receive2Tv);
        feeView = (TextView) findViewById(R.id.feeTv);

        tradeTypeLayout = (LinearLayout) findViewById(R.id.tradeTypeLl);
        sendLayout = (LinearLayout) findViewById(R.id.sendLl);
        receiveLayout = (LinearLayout) findViewById(R.id.receiveLl);
        tradeOrderNumLayout = (LinearLayout) findViewById(R.id.tradeOrderNumLl);
        sendCopyLayout = (LinearLayout) findViewById(R.id.sendCopyLl);
        receiveCopyLayout = (LinearLayout) findViewById(R.id.receiveCopyLl);

        backView = (ImageView) findViewById(R.id.backIv);
        coinUnitView = (TextView) findViewById(R.id.coinUnitTv);
        submitButton = (Button) findViewById(R.id.submitBtn);

        // The progress dialog is built non-cancelable, so the back key does not dismiss it. It
        // covers the screen until its data is filled in (end of initViewModel).
        progressDialog = ProgressDialogBuilder.create()
                .setCancelable(false)
                .with(this)
                .show();
    }

    /**
     * Fills the transfer fields from the intent, all as strings, then validates them and fills the
     * views. If the intent is null, the fields keep their initial values and the dialog is still
     * dismissed.
     */
    @Override
    protected void initViewModel() {
        super.initViewModel();
        LogUtils.d(TAG, "initMData");

        if (getIntent() != null) {
            // 获取币种名称
            coinName = getIntent().getStringExtra("coin_name");
            // 当前钱包地址
            walletAddress = getIntent().getStringExtra("wallet_address");
            // 接受者地址
            toAddress = getIntent().getStringExtra("to_address");
            // 转账金额
            transferAmount = getIntent().getStringExtra("transfer_amount");
            // 矿工费
            fee = getIntent().getStringExtra("fee");
            // gas Price
            gasPrice = getIntent().getStringExtra("gas_price");
            // gas Limit
            gasLimit = getIntent().getStringExtra("gas_limit");
            // 本地钱包对象
            walletEntity = WalletStorage.getWalletByAddress(walletAddress);
            // ERC20合约地址
            contractAddress = getIntent().getStringExtra("contract_address");
            // 币种的rate
            coinRate = getIntent().getStringExtra("coin_rate");
            // 币种的单位
            coinSymbol = getIntent().getStringExtra("coin_symbol");
            // 发送者备注
            noteData = getIntent().getStringExtra("note_data");
            // 获取精度值
            String decimalsStr = getIntent().getStringExtra("decimal");
            // decimals stays 0 when the extra is absent or not an integer, for example "abc". A
            // zero later makes sendErc20Transaction refuse a token transfer, while an Ether
            // transfer ignores decimals.
            parseDecimals(decimalsStr);

            LogUtils.d(TAG, "合约地址——>" + contractAddress);

            // On failure the views keep their layout defaults. When the failure is a missing local
            // wallet, validateInputs has already shown the same toast, so it appears twice.
            if (validateInputs()) {
                populateViews();
            } else {
                ToastUtils.show(getApplicationContext(), R.string.try_later);
            }
        }
        // Dismissed whether validation passed or not, so the user is never left behind the
        // non-cancelable dialog.
        progressDialog.dismiss();
    }

    /**
     * Writes the parsed value into decimals only when parsing succeeds; for example "18" gives 18.
     */
    private void parseDecimals(String decimalsStr) {
        if (!TextUtils.isEmpty(decimalsStr)) {
            try {
                this.decimals = Integer.parseInt(decimalsStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证输入参数
     */
    private boolean validateInputs() {
        // Seven fields are required: coin name, both addresses, amount, fee, gas price and gas
        // limit. contractAddress, coinRate, coinSymbol, noteData and decimal are optional at this
        // point. The same check runs again on each submit click, so a screen that failed here
        // cannot start a transfer.
        if (!TextUtils.isEmpty(coinName) && !TextUtils.isEmpty(walletAddress)
                && !TextUtils.isEmpty(toAddress) && !TextUtils.isEmpty(transferAmount)
                && !TextUtils.isEmpty(fee) && !TextUtils.isEmpty(gasPrice)
                && !TextUtils.isEmpty(gasLimit)) {
            // The wallet must also exist in WalletStorage, since the submit handler reads its
            // passphrase and address.
            if (this.walletEntity == null) {
                ToastUtils.show(getApplicationContext(), R.string.try_later);
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 填入数据
     */
    private void populateViews() {
        // 填入币的名称
        coinNameView.setText(coinName == null ? "" : coinName);

        // 填入交易的金额
        tradeNumView.setText(transferAmount);

        // 填入币种的金额
        if (coinRate != null && transferAmount != null) {
            // The converted value is the product that StringUtils.multiply computes from the
            // amount and the rate, shown after "≈ " and the symbol. It is skipped when no rate was
            // passed.
            coinUnitView.setText("≈ " + coinSymbol + StringUtils.multiply(transferAmount,
                    coinRate));
        }

        // 发送者地址
        if (walletAddress != null && walletAddress.length() > 28) {
            // Addresses longer than 28 characters are split across two views. For a 42-character
            // address ("0x" plus 40 hex digits), the first 28 characters go into sendView and the
            // remaining 14 go into send2View in gray, followed by a light "(my address)" label.
            sendView.setText(walletAddress.substring(0, 28));
            String send2Address = "<font>"
                    + "<font color=\"#545454\">"
                    + walletAddress.substring(28, walletAddress.length())
                    + "</font>"
                    + "<font color=\"#DEDEDE\"> " + "(" + getString(R.string.my_address) + ")"
                    + "</font>"
                    + "</font>";
            send2View.setText(Html.fromHtml(send2Address));
        } else {
            String send2Address = "<font>"
                    + "<font color=\"#545454\">" + walletAddress + "</font>"
                    + "<font color=\"#DEDEDE\"> " + "(" + getString(R.string.my_address) + ")"
                    + "</font>" + "</font>";
            // A short address fits on one line, so the colored text and label go into sendView and
            // the second line is hidden.
            sendView.setText(Html.fromHtml(send2Address));
            send2View.setVisibility(View.GONE);
        }

        // 接收者地址
        receiveView.setTextColor(ContextCompat.getColor(
                getApplicationContext(), R.color.FONT_BLUE));

        // Uses the same 28-character split as the sender, in blue and without the label. After
        // this step populateViews attaches the copy handlers, sets the trade type to the coin name
        // plus "transfer", and converts the fee from wei to ether, for example 21000000000000 wei
        // showing as 0.000021 ETH.
        if (toAddress != null && toAddress.length() > 28) {
            receiveView.setText(toAddress.substring(0, 28));
            String receive2Address = "<font>"
                    + "<font color=\"#5E87D8\">"
                    + toAddress.substring(28, toAddress.length())
                    + "</font>" + "<font color=\"#DEDEDE\"> " + "</font>"
                    + "</font>";
            receive2View.setText(Html.fromHtml(receive2Address));
        } else {
            String receive2Address = "<font>"
                    + "<font color=\"#5E87D8\">" + toAddress + "</font>"
                    + "<font color=\"#DEDEDE\"> " + "</font>" + "</font>";
            receiveView.setText(Html.fromHtml(receive2Address));
            receive2View.setVisibility(View.GONE);
        }

        // 拷贝地址
        setCopyListeners(walletAddress, toAddress);
        // 设置交易类型
        tradeTypeView.setText(coinName + getString(R.string.transfer));
        // 设置矿工费
        feeView.setText(Convert.fromWei(fee, Convert.Unit.ETHER) + " ETH");
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The handler checks the fields again on each click before it reads walletEntity, which is
        // non-null whenever validateInputs returns true.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // The stored passphrase is only what the dialog checks against. The string
                    // that DialogUtil returns in onSuccess is what later exports the private key.
                    String passphrase = walletEntity.getPassphrase();
                    // 解锁钱包并进行转账
                    unlockAndTransfer(passphrase);
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.try_later);
                }
            }
        });
    }

    /**
     * 验证密码，并且解锁钱包
     *
     * @param passPhrase 密码
     */
    private void unlockAndTransfer(String passPhrase) {
        // Goes ahead only when the stored passphrase and the wallet address are both non-empty;
        // otherwise it writes a log line and shows nothing to the user.
        if (!TextUtils.isEmpty(passPhrase) && !TextUtils.isEmpty(walletEntity.getAddress())) {
            DialogUtil.verifyPassword(getActivity(), passPhrase, new ValidationCallback<String>() {
                @Override
                public void onSuccess(final String password) {
                    super.onSuccess(password);

                    // The transfer runs on a new thread because web3j's send() calls block on the
                    // network. Each confirmed dialog starts its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // TextUtils.isEmpty treats a null contractAddress as empty, so a
                            // missing extra also selects the Ether path.
                            if (TextUtils.isEmpty(contractAddress)) {
                                // 发起ETH转账
                                sendEthTransaction(password);
                            } else {
                                // 发起ERC20转账
                                sendErc20Transaction(password);
                            }
                        }
                    }).start();
                }
            });

        } else {
            LogUtils.d(TAG, "doBtcTransferOp——>密码为空，进行了返回");
        }
    }

    /**
     * 点击拷贝按钮listener
     */
    private void setCopyListeners(final String sendString, final String receiveString) {
        // A handler is attached only for a non-blank address. The toast joins the "copied" text
        // with the label of the address that was copied.
        if (StringUtils.isNotBlank(sendString)) {
            sendCopyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), sendString);
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.already_copy)
                                    + getString(R.string.address_of_send));
                }
            });
        }

        if (StringUtils.isNotBlank(receiveString)) {
            receiveCopyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), receiveString);
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.already_copy)
                                    + getString(R.string.address_of_receive));
                }
            });
        }
    }

    /**
     * 发送ETH转账交易
     */
    private void sendEthTransaction(String passPhrase) {
        // Runs on the worker thread. The toasts go through runOnUiThread, while setResult and
        // finish are called directly from this thread.
        try {
            // A new client is built for each transfer against infuraUrl, which points at mainnet
            // or the Rinkeby testnet depending on ProtoBase.switchEnvironment().
            Web3j web3j = Web3jFactory.build(new HttpService(infuraUrl));
            // The nonce is the transaction count including the pending block, so transactions that
            // are still pending are counted.
            EthGetTransactionCount transactionCount = web3j.ethGetTransactionCount(this.walletAddress,
                    DefaultBlockParameterName.PENDING).send();
            // Using the pending count as the nonce places this transaction after any of the
            // account's transactions still waiting to be mined.
            BigInteger nonce = transactionCount.getTransactionCount();
            // The gas price arrives in gwei, so "20" becomes 20000000000 wei. The gas limit must
            // be a plain integer string, or the BigInteger constructor throws and the catch below
            // reports a failure.
            BigInteger gasPriceBig = Convert.toWei(gasPrice, Convert.Unit.GWEI).toBigInteger();
            BigInteger gasLimitBig = new BigInteger(gasLimit);
            // The amount is in ether, so "0.5" becomes 500000000000000000 wei; toBigInteger drops
            // any fraction below one wei.
            BigDecimal value = Convert.toWei(transferAmount, Convert.Unit.ETHER);
            // The sender's note goes into the transaction's data field, and an empty string is
            // used when there is no note.
            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce, gasPriceBig, gasLimitBig, toAddress,
                    value.toBigInteger(),
                    TextUtils.isEmpty(this.noteData) ? "" : this.noteData);
            // 获取本地钱包对象
            String localEthWalletAddress = this.walletAddress.startsWith("0x")
                    ? this.walletAddress.substring(2, this.walletAddress.length()) : this.walletAddress;
            // The private key is exported with the password entered in the dialog. A wrong
            // password or a missing wallet throws, and the catch below shows a failure message.
            Credentials credentials = Credentials.create(
                    WalletManager.findWalletByAddress("ETHEREUM", localEthWalletAddress).exportPrivateKey(passPhrase));
            // The raw transaction is signed with the exported key and then hex-encoded with a 0x
            // prefix for eth_sendRawTransaction.
            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hexValue = Numeric.toHexString(signedMessage);
            EthSendTransaction ethSendTransaction = web3j.ethSendRawTransaction(hexValue).send();
            // The hash comes back empty when the node answers with an error instead of a result,
            // and that case is reported as a failure below.
            String hash = ethSendTransaction.getTransactionHash();
            LogUtils.d(TAG, "startTransact transactionHash——>" + hash);

            if (TextUtils.isEmpty(hash)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.hd_transfer_fail));
                    }
                });
            } else {
                // Success shows a toast, then returns RESULT_OK to the caller and closes the
                // screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.hd_op_success));
                    }
                });

                // 设置结果码
                setResult(RESULT_OK);
                // 关闭页面
                finish();
            }
        } catch (Exception e) {
            // Any failure ends here and shows a transfer-failed message: the network, a
            // non-integer gas limit, a wrong password or an unknown wallet.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMessage(getApplicationContext(), getString(R.string.hd_transfer_fail));
                }
            });
        }
    }

    /**
     * Token transfer path. It scales the amount by the token's decimals, has Erc20Transactions
     * build and sign a transfer call to contractAddress, and passes the result to EtherscanProto
     * to broadcast.
     */
    private void sendErc20Transaction(String passPhrase) {
        // Without a positive precision the token amount cannot be scaled, so the transfer is
        // refused before any network call.
        if (this.decimals <= 0) {
            // 精度获取失败
            ToastUtils.show(getApplicationContext(), getString(R.string.try_later));
            LogUtils.d(TAG, "获取精度失败，交易拒绝");
            return;
        }

        LogUtils.d(TAG, "startERC20Transact");

        try {
            Web3j web3j = Web3jFactory.build(new HttpService(infuraUrl));

            // Gas values are converted the same way as in the Ether path; the gas price is in
            // gwei, so "20" becomes 20000000000 wei.
            BigInteger gasPriceBig = Convert.toWei(gasPrice, Convert.Unit.GWEI).toBigInteger();
            BigInteger gasLimitBig = new BigInteger(gasLimit);

            // 获取本地钱包对象
            String localEthWalletAddress = this.walletAddress.startsWith("0x")
                    ? this.walletAddress.substring(2, this.walletAddress.length()) : this.walletAddress;
            // The key is exported with the password from the dialog, and an unknown wallet or a
            // wrong password throws into the catch below. The address is looked up without its 0x
            // prefix.
            Credentials credentials = Credentials.create(
                    WalletManager.findWalletByAddress("ETHEREUM", localEthWalletAddress).exportPrivateKey(passPhrase));

            BigDecimal bigDecimalAmount = new BigDecimal(this.transferAmount);
            // The amount is scaled to the token's smallest unit, so "1.5" with 6 decimals gives
            // 1500000. toBigInteger drops extra digits, so "0.1234567" with 6 decimals gives
            // 123456.
            BigDecimal multipliedBigDecimal = bigDecimalAmount.multiply(BigDecimal.TEN.pow(this.decimals));
            BigInteger value = multipliedBigDecimal.toBigInteger();

            LogUtils.d(TAG, "进行交易的内容——>" + this.walletAddress + " " + this.toAddress + " "
                    + value.toString() + " " + gasPriceBig.toString() + " " + gasLimitBig.toString() + " "
                    + this.contractAddress + " " + infuraUrl);

            // The function encodes an ERC20 transfer to toAddress for value. The string returned
            // by createSignedTransaction is checked for emptiness and then handed to
            // sendRawTransaction.
            Function function = Erc20Transactions.createTransferFunction(this.toAddress, value);
            String hash = Erc20Transactions.createSignedTransaction(
                    web3j,
                    this.walletAddress,
                    gasPriceBig,
                    gasLimitBig,
                    credentials,
                    function,
                    this.contractAddress);

            if (TextUtils.isEmpty(hash)) {
                ToastUtils.show(getApplicationContext(), R.string.try_later);
            } else {
                // 有hash
                showLoadingDialog();
                final EtherscanProto etherscanProto = new EtherscanProto();
                // Broadcasting is asynchronous, so this method returns before the outcome is known
                // and the callback decides whether the screen closes.
                etherscanProto.sendRawTransaction(hash, new ProtoBase.ResultCallback<RpcResponseEntity>() {
                    @Override
                    public void onSuccess(final RpcResponseEntity response) {
                        // The loading dialog is hidden before the response is inspected, so it
                        // closes on every success path.
                        hideLoadingDialog();

                        if (response != null) {
                            Gson gson = new Gson();
                            LogUtils.d(TAG, "发送交易广播的结果" + gson.toJson(response));
                            // A non-empty error message takes priority and is shown as it comes.
                            // Only a non-null result counts as success. A null response, or one
                            // with neither field set, shows nothing and the screen stays open.
                            if (response.error != null && !TextUtils.isEmpty(response.error.message)) {
                                // 广播失败，显示错误信息
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(getApplicationContext(), response.error.message);
                                    }
                                });
                            } else if (response.result != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(getApplicationContext(), R.string.op_success);
                                        // 设置结果码
                                        setResult(RESULT_OK);
                                        // 关闭本页
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, RpcResponseEntity errorResponse) {
                        // Shows the failure message when there is one, otherwise the generic
                        // try-later text.
                        hideLoadingDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(getApplicationContext(), msg);
                        } else {
                            ToastUtils.show(getApplicationContext(), R.string.try_later);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception while building or signing shows the same transfer-failed message as the
            // Ether path, and the screen stays open.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMessage(getApplicationContext(), getString(R.string.hd_transfer_fail));
                }
            });
        }
    }
}
