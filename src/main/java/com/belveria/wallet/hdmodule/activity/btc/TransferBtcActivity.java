/*
 * Sends bitcoin from one stored HD wallet address. Setup points the static WalletManager keystore
 * storage at the app files directory, reads the coin and address extras, loads the stored wallet
 * record and requests the address's unspent outputs, which the callback adds to unspentOutputs.
 * The user enters a recipient (typed or scanned from a QR code), an amount and a fee rate in
 * sat/b. Submit runs validateInputs, signs a TxBuilder transaction with the stored passphrase and
 * opens the confirm screen with the signed result. A RESULT_OK from that screen is passed back to
 * the caller and this screen closes.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.UnspentListEntity;
import com.belveria.wallet.hdmodule.http.data.entity.UnspentOutputEntity;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.hdmodule.wallet.TxBuilder;
import com.belveria.wallet.hdmodule.wallet.TxBuilder.UnspentOutput;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.rey.material.widget.Button;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.bitcoinj.core.Address;
import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.consenlabs.tokencore.wallet.transaction.TxSignResult;

/*
 *
 * TransferBtcActivity 转账比特币界面
 *
 */

public class TransferBtcActivity extends HDBaseActivity implements KeystoreStorage {

    private static final String TAG = "TransferBtcActivity";

    /**
     * Request code for the confirm screen; onActivityResult matches on it and must keep it
     * distinct from requestScanCode (1000).
     */
    private static final int requestConfirmCode = 1001;

    /**
     * Filled from the launching intent in initViewModel; coinRate and coinSymbol are only
     * forwarded to the confirm screen.
     */
    private String coinName;

    private String walletAddress;

    /**
     * Balance string shown in balanceTv; the spendable total used for fees comes from
     * unspentOutputs instead.
     */
    private String coinAmount;

    private String coinRate;

    private String coinSymbol;

    private CombineEditText addressEt;

    private CombineEditText amountEt;

    private EditText customFeeEt;

    private TextView balanceTv;

    private TextView unitSelectTv;

    private TextView putAllTv;

    private ImageView recommendFastIv;

    private ImageView recommendSlowIv;

    private LinearLayout recommendFastLl;

    private LinearLayout recommendSlowLl;

    private LinearLayout dropContentLl;

    private Button submitBtn;

    /**
     * Stored record looked up by walletAddress; its passphrase signs the transaction, and a null
     * record makes validateInputs refuse to submit.
     */
    private LocalBtcWalletEntity localWallet;

    private final int requestScanCode = 1000;//扫码二维码

    /**
     * Fee rate in satoshis per byte, starting at 35; the custom fee field and the two recommend
     * rows overwrite it, and both HdDataHelper fee calculations read it.
     */
    private long feeRate = 35;

    /**
     * Grows as fetchUnspentOutputs' callback appends entries; until that callback runs it is
     * empty, and the fee and "all" calculations see no inputs.
     */
    private ArrayList<UnspentOutput> unspentOutputs = new ArrayList<>();

    @Override
    protected void initListeners() {
        // The layout is set before the views below are looked up, so each findViewById resolves
        // against it.
        setContentLayout(R.layout.activity_transfer_btc);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_btc_transfer));
        addressEt = (CombineEditText) findViewById(R.id.addressCet);
        amountEt = (CombineEditText) findViewById(R.id.amountCet);
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        unitSelectTv = (TextView) findViewById(R.id.unitSelectTv);
        dropContentLl = (LinearLayout) findViewById(R.id.dropContentLl);
        recommendFastLl = (LinearLayout) findViewById(R.id.recommendFLl);
        recommendSlowLl = (LinearLayout) findViewById(R.id.recommendSLl);
        recommendFastIv = (ImageView) findViewById(R.id.recommendFIv);
        recommendSlowIv = (ImageView) findViewById(R.id.recommendSIv);
        customFeeEt = (EditText) findViewById(R.id.customFeeEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        putAllTv = (TextView) findViewById(R.id.putAllTv);

        // The storage field is static, so this keystore location applies to every WalletManager
        // user in the process; scanWallets loads the wallets that findWalletByAddress later
        // searches in startTransaction.
        WalletManager.storage = HDWalletUtil.keystoreAt(getFilesDir());
        WalletManager.scanWallets();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Extras are read only when an intent exists; otherwise walletAddress stays null and the
        // database lookup below runs with null.
        if (getIntent() != null) {
            coinName = getIntent().getStringExtra("coin_name");
            walletAddress = getIntent().getStringExtra("wallet_address");
            coinAmount = getIntent().getStringExtra("coin_amount");
            coinRate = getIntent().getStringExtra("coin_rate");
            coinSymbol = getIntent().getStringExtra("coin_symbol");
            LogUtils.debug(TAG, walletAddress+" "+coinName);
            balanceTv.setText(StringUtils.formatAmount(coinAmount));
            setTitleText(coinName+getString(R.string.transfer));
        }
        localWallet = BtcWalletDbHelper.getWalletByAddress(walletAddress);
        // Starts the network fetch once per initViewModel; the submit button can be pressed before
        // it returns.
        fetchUnspentOutputs();
    }

    @Override
    protected void loadData() {
        super.loadData();

        unitSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(TAG, "unitSelectTv onClick");
                // Toggles the fee dropdown, then flips the arrow icon to match the new visibility.
                dropContentLl.setVisibility(dropContentLl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (dropContentLl.getVisibility()==View.VISIBLE){
                    unitSelectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_icon_drop_up, 0);
                }else {
                    unitSelectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_icon_drop_down, 0);
                }
            }
        });
        customFeeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field resets the rate to 35; the parse below then throws on the empty
                // text, is caught, and 35 stays. Non-numeric text keeps the previous rate. Typing
                // 50 sets feeRate to 50 and the label to "50sat/b".
                if (s==null||s.toString().equals("")){
                    feeRate=35;
                }
                try {
                    feeRate = Long.parseLong(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                unitSelectTv.setText(feeRate+"sat/b");
            }
        });
        addressEt.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Each edit clears the subtitle; the left icon shows scan when the field is empty
                // and a cross when it has text, and the right icon stays hidden either way.
                addressEt.setSubTitle("");
                if (s == null || s.toString().length() == 0) {
                    addressEt.setLeftIcon(R.mipmap.icon_scan_blue);
                    addressEt.setRightIconVisible(false);
                }else{
                    addressEt.setRightIconVisible(false);
                    addressEt.setLeftIcon(R.mipmap.icon_cross);
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                // The left icon clears non-blank text; on an empty field it starts the QR scanner,
                // whose result returns to onActivityResult under requestScanCode.
                if (addressEt.getContent()!=null&&addressEt.getContent().toString().trim().length()>0){
                    addressEt.setContent("");
                }else {
                    requestCameraPermission(new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            // The scanner is launched from the permission callback's onCancel,
                            // with its two labels passed as extras.
                            Intent intent = new Intent(getActivity(), CaptureActivity.class)
                                    .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                                    .putExtra("photo_album", getString(R.string.photo_albumn));
                            startActivityForResult(intent, requestScanCode);
                        }
                    });
                }
            }

            @Override
            public void onRightIconClick() {
                super.onRightIconClick();
            }
        });

        // Selects the 35 sat/b option: shows its check, hides the other check, updates the label
        // and closes the dropdown.
        recommendFastLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendFastIv.setVisibility(View.VISIBLE);
                recommendSlowIv.setVisibility(View.INVISIBLE);
                unitSelectTv.setText(35+"sat/b");
                dropContentLl.setVisibility(View.GONE);
                feeRate = 35;
            }
        });

        // Selects the 45 sat/b option in the same way as the row above.
        recommendSlowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendFastIv.setVisibility(View.INVISIBLE);
                recommendSlowIv.setVisibility(View.VISIBLE);
                unitSelectTv.setText(45+"sat/b");
                dropContentLl.setVisibility(View.GONE);
                feeRate = 45;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passphrase comes from localWallet, which validateInputs has just checked for
                // null.
                if (validateInputs()) {
                    doTransfer(localWallet.getPassphrase());
                }
            }
        });

        putAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is in satoshis and is shown in BTC by dividing by 100000000, e.g.
                // 150000 becomes 0.0015; zero or negative results leave the amount field
                // unchanged.
                long feeLimit = HdDataHelper.calculateExcessFee(unspentOutputs, feeRate);
                if(feeLimit>0){
                    amountEt.setContent(StringUtils.formatDecimal(feeLimit/100000000.0));
                }
            }
        });

    }

    /**
     * Forwards the raw field contents plus the fee in satoshis as a string; the confirm screen's
     * result comes back under requestConfirmCode.
     */
    private void startConfirmActivity(String fee, String txResult) {
        Intent intent = new Intent(getActivity(), TransferBtcConfirmActivity.class);
        intent.putExtra("coin_name", coinName);
        intent.putExtra("wallet_address", walletAddress);
        intent.putExtra("to_address", addressEt.getContent());
        intent.putExtra("transfer_amount", amountEt.getContent());
        intent.putExtra("fee", fee);
        intent.putExtra("coin_rate", coinRate);
        intent.putExtra("coin_symbol", coinSymbol);
        intent.putExtra("tx_result",txResult);
        startActivityForResult(intent,requestConfirmCode);
    }

    /**
     * <p>获取此地址下的未花费记录</p>
     */
    private void fetchUnspentOutputs() {
        // The dialog is hidden in both the success and failure callbacks.
        showLoadingDialog();
        BlockchainProto blockchainProto = new BlockchainProto();
        blockchainProto.getUnspentOutputs(this.getApplicationContext(), walletAddress, new ProtoBase.ResultCallback<UnspentListEntity>() {
            @Override
            public void onSuccess(UnspentListEntity result) {
                hideLoadingDialog();
                // Null entries are skipped; each remaining output is wrapped with this wallet's
                // address and the fixed path string "0/0".
                if (result.unspentOutputs != null) {
                    List<UnspentOutputEntity> unOutPuts = result.unspentOutputs;
                    for (int i = 0; i < unOutPuts.size(); i++) {
                        UnspentOutputEntity unspentOutputEntity = unOutPuts.get(i);
                        if (unspentOutputEntity != null) {
                            UnspentOutput unspentOutput = new UnspentOutput(unspentOutputEntity.txHashBigEndian, unspentOutputEntity.txOutputN,
                                    unspentOutputEntity.value, walletAddress, unspentOutputEntity.script, "0/0");
                            unspentOutputs.add(unspentOutput);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message, UnspentListEntity result) {
                hideLoadingDialog();
                // Shows the server message when there is one, otherwise a generic retry message.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(getApplicationContext(), message);
                } else {
                    ToastUtils.showTextRes(getApplicationContext(), R.string.try_later);
                }
            }
        });

    }

    /**
     * <p>转账</p>
     */
    private void doTransfer(String txPwd) {
        // Signing needs both a non-empty passphrase and a stored address; otherwise only a debug
        // log is written.
        if (!TextUtils.isEmpty(txPwd) && !TextUtils.isEmpty(localWallet.getAddress())) {
            startTransaction(txPwd, unspentOutputs);
        } else {
            LogUtils.debug(TAG, "doBtcTransferOp——>密码为空，进行了返回");
        }
    }

    private void startTransaction(String txPwd, ArrayList<UnspentOutput> unspentOutputs) {
        if (!TextUtils.isEmpty(txPwd) && unspentOutputs != null) {
            final String toAddress = addressEt.getContent();
            final Wallet wallet = WalletManager.findWalletByAddress("BITCOIN", walletAddress);
            long amount = 0;
            try {
                // Converts BTC text to satoshis; longValue drops digits past eight decimals, so
                // "0.0015" gives 150000. A parse failure leaves amount at 0, which the 2730
                // minimum below rejects once the fee check passes.
                BigDecimal bd = new BigDecimal(amountEt.getContent());
                amount = bd.multiply(new BigDecimal(100000000)).longValue();
                LogUtils.debug(TAG, "amount——>" + amount);
            } catch (NumberFormatException e) {
                hideLoadingDialog();
                e.printStackTrace();
            }
            // Same fee calculation as in validateInputs, repeated here with the current rate and
            // outputs.
            final long fee = HdDataHelper.calculateFeeLimit(unspentOutputs, amount, feeRate);
            LogUtils.debug(TAG, "startTransaction 手续费——>" + fee);

            // Fees under 1000 satoshis are refused before any signing.
            if (fee < 1000) {
                ToastUtils.showText(getApplicationContext(), getString(R.string.hd_fee_too_low));
                hideLoadingDialog();
                return;
            }

            // Amounts under 2730 satoshis (0.00002730 BTC) are refused.
            if (amount < 2730){
                ToastUtils.showText(getApplicationContext(), "转账数额不能低于0.00002730");
                hideLoadingDialog();
                return;
            }

            showLoadingDialog();

            // Arguments are the recipient, 0, the amount and fee in satoshis, and the collected
            // outputs.
            TxBuilder txBuilder = new TxBuilder(toAddress, 0, amount, fee, unspentOutputs);
            if (wallet != null) {
                final String signedTx;
                TxSignResult txResult = null;
                // Wallets whose metadata says P2WPKH get a segwit signature; every other value
                // uses the legacy signing path.
                String segWit = wallet.getMetadata().getSegWit();
                try {
                    if ("P2WPKH".equals(segWit)) {
                        txResult = txBuilder.signSegWitTransaction(HDWalletUtil.netFlag, txPwd, wallet);
                    } else {
                        txResult = txBuilder.signTransaction(HDWalletUtil.netFlag, txPwd, wallet);
                    }
                } catch (Exception e) {
                    // A signing error is shown to the user and leaves txResult null, so the branch
                    // below only hides the dialog.
                    e.printStackTrace();
                    HDWalletUtil.showWalletError(getApplicationContext(), e);
                }

                if (txResult != null) {
                    signedTx = txResult.getSignedTx();
                    // Hiding the dialog and opening the confirm screen are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            //跳转确认界面
                            startConfirmActivity(fee+"", signedTx);
                        }
                    });
                } else {
                    hideLoadingDialog();
                }
            } else {
                hideLoadingDialog();
            }
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message: wallet
     * record, sender address, recipient present, recipient differs from sender, amount present,
     * recipient parses as an address, then funds and fee.
     */
    private boolean validateInputs() {
        if (localWallet == null) {
            ToastUtils.showTextRes(getApplicationContext(), R.string.try_later);
            return false;
        }
        if (TextUtils.isEmpty(walletAddress)) {
            ToastUtils.showTextRes(getApplicationContext(), R.string.try_later);
            return false;
        }
        if (TextUtils.isEmpty(addressEt.getContent())) {
            ToastUtils.showText(getApplicationContext(), getString(R.string.transfer_address_not_null));
            return false;
        }
        if (addressEt.getContent().equals(walletAddress)) {
            ToastUtils.showText(getApplicationContext(), getString(R.string.hd_receive_address_can_not_be_send_address));
            return false;
        }
        if (TextUtils.isEmpty(amountEt.getContent())) {
            ToastUtils.showTextRes(getApplicationContext(), R.string.transfer_amount_not_null);
            return false;
        }

        try {
            // Constructing a bitcoinj Address with the wallet's network parameters throws for
            // malformed text or an address from another network.
            new Address(HDWalletUtil.networkParams, addressEt.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            HDWalletUtil.showWalletError(getApplicationContext(), e);
            return false;
        }

        // A parse failure leaves amount at 0 and validation goes on with that value.
        long amount = 0;
        try {
            BigDecimal bd = new BigDecimal(amountEt.getContent());
            amount = bd.multiply(new BigDecimal(100000000)).longValue();
            LogUtils.debug(TAG, "amount——>" + amount);
        } catch (NumberFormatException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }

        long fee = HdDataHelper.calculateFeeLimit(unspentOutputs, amount, feeRate);

        // -1 means the balance does not cover amount plus fee
        if (fee == -1){
            ToastUtils.showTextRes(getApplicationContext(),R.string.not_sufficient_funds);
            return false;
        }

        // Same 1000 satoshi floor as in startTransaction.
        if (fee < 1000) {
            ToastUtils.showText(getApplicationContext(), getString(R.string.hd_fee_too_low));
            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // A result_type of 1 carries the decoded text, which fills the recipient field; 2 means
        // decoding failed and shows a short toast.
        if (requestCode == requestScanCode) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    LogUtils.debug(TAG, "返回的result扫描结果——>" + result);
                    addressEt.setContent(result);
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showTextWithDuration(TransferBtcActivity.this, getString(R.string.analyse_qrcode_fail), 1);
                }
            }
        }else if (requestCode == requestConfirmCode){
            // Only RESULT_OK from the confirm screen closes this one and reports success to its
            // caller; any other result leaves the form open.
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.debug(TAG, "REQUEST_TO_CONFIRM_ACT");
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Implements KeystoreStorage with the same files directory given to keystoreAt in
     * initListeners.
     */
    @Override
    public File getKeystoreDir() {
        return this.getFilesDir();
    }
}
