package com.belveria.wallet.hdmodule.activity.btc;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.progress.dialog.core.ProgressDialogBuilder;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.BlockInfoEntity;
import com.belveria.wallet.hdmodule.http.data.entity.EthTransactionEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxDetailEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;

import java.math.BigDecimal;

import org.web3j.utils.Convert;

/**
 * description: 交易详情
 */
public class HDTradeHistoryDetailActivity extends HDBaseActivity {
    private static final String TAG = "HDTradeHistoryDetailActivity";
    //交易详情界面控件
    private TextView tradeNumTv,coinNameTv,statusTv,hashNumTv,sendTv,send2Tv,
            receiveTv,receive2Tv,blockHeightTv,feeTv,feeHintTv,createdTimeTv;
    private LinearLayout sendCopyLl,receiveCopyLl;
    private String trade_hash = "";
    private String currentWalletAddress = "";
    private String coin_name = "";
    private String exchangeRate;
    private String currencySymbol;
    private TextView coinUnitTv;

    @Override
    protected void initListeners() {
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentLayout(R.layout.activity_hdtrade_history_detail);
        super.initListeners();

        //返回上一页
        showBackButton(true);
        setTitleText(getString(R.string.trade_detail_info));

        tradeNumTv = findViewById(R.id.tradeNumTv);
        coinNameTv = findViewById(R.id.coinNameTv);
        statusTv = findViewById(R.id.statusTv);
        createdTimeTv = findViewById(R.id.createdTimeTv);
        hashNumTv = findViewById(R.id.hashNumTv);
        sendTv = findViewById(R.id.sendTv);
        send2Tv = findViewById(R.id.send2Tv);
        receiveTv = findViewById(R.id.receiveTv);
        receive2Tv = findViewById(R.id.receive2Tv);
        blockHeightTv = findViewById(R.id.blockHeightTv);
        feeTv = findViewById(R.id.feeTv);
        feeHintTv = findViewById(R.id.feeHintTv);
        coinUnitTv = findViewById(R.id.coinUnitTv);
        tradeTypeLl = findViewById(R.id.tradeTypeLl);
        sendLl = findViewById(R.id.sendLl);
        receiveLl = findViewById(R.id.receiveLl);
        createTimeLl = findViewById(R.id.timeLl);
        orderNumLl = findViewById(R.id.tradeOrderNumLl);
        blockHashLl = findViewById(R.id.hashLl);
        sendCopyLl = findViewById(R.id.sendCopyLl);
        receiveCopyLl = findViewById(R.id.receiveCopyLl);
        backIv = findViewById(R.id.backIv);
        statusIv = findViewById(R.id.statusIv);
        ProgressDialogBuilder.create().setCancelable(false).with(this).apply();

    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        LogUtils.d(TAG,"initMData");

        // An ETH record arrives whole in the intent and is drawn with no network call. Anything
        // else is looked up by hash through the BTC detail request. If the hash is empty, that
        // lookup does nothing and the screen stays blank.
        if (getIntent() != null) {
            trade_hash = getIntent().getStringExtra("trade_hash");
            currentWalletAddress = getIntent().getStringExtra("wallet_address");
            coin_name = getIntent().getStringExtra("coin_name");
            exchangeRate = getIntent().getStringExtra("coin_rate");
            currencySymbol = getIntent().getStringExtra("coin_symbol");
            //coin_name不为空且hash为空的时候,展示ethentity实体
            if (!TextUtils.isEmpty(coin_name) && TextUtils.isEmpty(trade_hash)) {
                //ETH交易页传过来的交易实体对象
                ethTransactionEntity = (EthTransactionEntity) getIntent().getSerializableExtra("eth_transaction_entity");
                showEthTransaction(ethTransactionEntity);
            } else {
                loadTradeDetail(trade_hash);
            }
        }
    }

    //此方法渲染UI
    private void showEthTransaction(EthTransactionEntity tx) {
        if (tx == null) {
            return;
        }

        coinNameTv.setText(coin_name == null ?
                "" :
                coin_name);

        // The value is converted from wei by dividing by 10^18, so 1500000000000000000 becomes
        // 1.5. The divisor is a power of ten, so BigDecimal.divide always terminates and never
        // throws for a non-terminating result. A negative result marks an outgoing transfer.
        String realValue = HdDataHelper.getTransactionAmount(tx, currentWalletAddress)
                .divide(new BigDecimal("1000000000000000000"))
                .toPlainString();
        tradeNumTv.setText(StringUtils.formatAmount(realValue));
        // The fiat estimate drops the leading "-" so it is always unsigned. It is rounded to 4
        // places: for example -0.5 at a rate of 2000 shows as "≈ " + symbol + 1000.
        if (null != exchangeRate && null != realValue) {
            if (realValue.contains("-")) {
                coinUnitTv.setText("≈ " + currencySymbol + StringUtils.round(StringUtils.multiply(realValue.substring(1, realValue.length()), exchangeRate), 4));
            } else {
                coinUnitTv.setText("≈ " + currencySymbol + StringUtils.round(StringUtils.multiply(realValue, exchangeRate), 4));
            }
        }
        String fromAddress = tx.from;//normal address

        String toAddress = tx.to;
        // For an outgoing transfer the current wallet is the sender and tx.to is the receiver. For
        // an incoming one, tx.from is the sender and the current wallet is the receiver.
        if (realValue.contains("-")) {//send
            // Addresses longer than 28 characters are split. The first 28 go in the first view,
            // and the rest goes in the second view with the "my address" tag. Shorter addresses go
            // whole in the first view, and the second view is hidden.
            if (currentWalletAddress != null && currentWalletAddress.length() > 28) {
                sendTv.setText(currentWalletAddress.substring(0, 28));
                String mySend = "<font><font color=\"#545454\">" + currentWalletAddress.substring(28, currentWalletAddress.length())
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                send2Tv.setText(Html.fromHtml(mySend));
            } else {
                String mySend = "<font><font color=\"#545454\">" + currentWalletAddress
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                sendTv.setText(Html.fromHtml(mySend));
                send2Tv.setVisibility(View.GONE);
            }
            receiveTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLUE));
            if (toAddress != null && toAddress.length() > 28) {
                receiveTv.setText(toAddress.substring(0, 28));
                String to = "<font><font color=\"#5E87D8\">" + toAddress.substring(28, toAddress.length())
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                receive2Tv.setText(Html.fromHtml(to));
            } else {
                String to = "<font><font color=\"#5E87D8\">" + toAddress
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                receiveTv.setText(Html.fromHtml(to));
                receive2Tv.setVisibility(View.GONE);
            }
        } else {//receive
            sendTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLUE));
            if (fromAddress != null && fromAddress.length() > 28) {
                sendTv.setText(fromAddress.substring(0, 28));
                String from = "<font><font color=\"#5E87D8\">" + fromAddress.substring(28, fromAddress.length())
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                send2Tv.setText(Html.fromHtml(from));
            } else {
                String from = "<font><font color=\"#5E87D8\">" + fromAddress
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                sendTv.setText(Html.fromHtml(from));
                send2Tv.setVisibility(View.GONE);
            }
            if (currentWalletAddress != null && currentWalletAddress.length() > 28) {
                receiveTv.setText(currentWalletAddress.substring(0, 28));
                String myreceive = "<font><font color=\"#545454\">" + currentWalletAddress.substring(28, currentWalletAddress.length())
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                receive2Tv.setText(Html.fromHtml(myreceive));
            } else {
                String myreceive = "<font><font color=\"#545454\">" + currentWalletAddress
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                receiveTv.setText(Html.fromHtml(myreceive));
                receive2Tv.setVisibility(View.GONE);
            }
        }

        bindCopyListeners(fromAddress, toAddress);

        // One try covers time, block, hash and fee. If timeStamp fails to parse, none of the
        // fields after it are filled. A null gasPrice is also caught here, and it leaves the fee
        // unset.
        try {
            createdTimeTv.setText(StringUtils.formatTime(Long.parseLong(tx.timeStamp)));
            blockHeightTv.setText(tx.blockNumber != null ?
                    tx.blockNumber :
                    "-");
            hashNumTv.setText("" + tx.hash);
            if (tx.gas != null) {
                // The fee is gas × gasPrice in wei: 21000 × 20000000000 = 420000000000000 wei,
                // which shows as 0.00042 ETH.
                BigDecimal fee = new BigDecimal(tx.gas)
                        .multiply(new BigDecimal(tx.gasPrice));
                feeTv.setText(Convert.fromWei(fee.toPlainString(), Convert.Unit.ETHER) + " ETH");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ETH status from the confirmation count: 0, null or unparsable shows waiting, 1–11 shows
        // confirming, and 12 or more shows confirmed.
        if (tx.confirmations != null) {
            long confirmations = 0;
            try {
                confirmations = Long.parseLong(tx.confirmations);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (confirmations == 0) {
                statusTv.setText(R.string.hd_status_waitting);
                statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
            } else {
                if(confirmations>=12){
                    statusTv.setText(R.string.hd_already_confirm);
                    statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_green));
                }else{
                    statusTv.setText(R.string.hd_confirming);
                    statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
                }
            }
        } else {
            statusTv.setText(R.string.hd_status_waitting);
            statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
        }

        statusIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    private void loadTradeDetail(final String tradeHash) {
        LogUtils.d(TAG, "tradeHash——>" + tradeHash);
        // An empty hash skips the request entirely, so no dialog is shown and the status is never
        // set.
        if (StringUtils.isNotEmpty(tradeHash)) {
            showLoadingDialog();
            new BlockchainProto().getRawTransaction(tradeHash, new ProtoBase.ResultCallback<TxDetailEntity>() {
                @Override
                public void onSuccess(TxDetailEntity result) {
                    hideLoadingDialog();
                    if (result != null) {
                        showBtcTransaction(result);
                        // Status is not part of the detail response. It is filled only after a
                        // second request for the latest block height succeeds.
                        loadBlockConfirmation(result.blockHeight);
                    }
                }

                @Override
                public void onFailure(String t_string, TxDetailEntity info) {
                    hideLoadingDialog();
                    if (StringUtils.isNotEmpty(t_string)) {
                        ToastUtils.showError(getActivity(), t_string);
                    }
                }
            });
        }
    }

    /**
     * The dialog is shown again because the detail callback has just hidden it.
     */
    private void loadBlockConfirmation(final int blockHeight) {
        showLoadingDialog();
        new BlockchainProto().getLatestBlock(new ProtoBase.ResultCallback<BlockInfoEntity>() {
            @Override
            public void onSuccess(BlockInfoEntity info) {
                hideLoadingDialog();
                if (info != null) {
                    // BTC confirmations are the latest height minus the transaction's block. For
                    // example, 700010 − 700005 = 5 shows confirming, and 6 or more shows
                    // confirmed. A difference of 0, or a blockHeight of 0 or less, shows waiting.
                    if (blockHeight > 0) {
                        long confimation = info.height - blockHeight;
                        if (confimation == 0) {
                            statusTv.setText(R.string.hd_status_waitting);
                            statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
                        } else {
                            if (confimation >= 6) {
                                statusTv.setText(R.string.hd_already_confirm);
                                statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_green));
                            } else {
                                statusTv.setText(R.string.hd_confirming);
                                statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
                            }
                        }
                    } else {
                        statusTv.setText(R.string.hd_status_waitting);
                        statusTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.hd_yellow));
                    }
                    // The status icon is shown only once block info has arrived.
                    statusIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String t_string, BlockInfoEntity info) {
                hideLoadingDialog();
                if (StringUtils.isNotEmpty(t_string)) {
                    ToastUtils.showError(getActivity(), t_string);
                }
            }
        });
    }


    private void showBtcTransaction(TxDetailEntity tx) {
        if (tx == null) {
            return;
        }
        long realValue = HdDataHelper.getAmountByAddress(tx, currentWalletAddress);
        // getBtcValue is in satoshi, and dividing by 10^8 gives BTC: -25000000 becomes -0.25. A
        // negative value means an outgoing transfer.
        String realBtcPriceStr = StringUtils.formatDecimal((double) realValue / 100000000).toString();
        tradeNumTv.setText(realBtcPriceStr);
        if (null != exchangeRate && null != realBtcPriceStr) {
            if (realBtcPriceStr.contains("-")) {
                coinUnitTv.setText("≈ " + currencySymbol + StringUtils.round(StringUtils.multiply(realBtcPriceStr.substring(1, realBtcPriceStr.length()), exchangeRate), 4));
            } else {
                coinUnitTv.setText("≈ " + currencySymbol + StringUtils.round(StringUtils.multiply(realBtcPriceStr, exchangeRate), 4));
            }
        }
        String fromAddress;
        String toAddress;
        // An outgoing transfer takes the receiver from getToAddress for this wallet. An incoming
        // one takes the sender from getFromAddress and puts this wallet as the receiver.
        if (realValue < 0) {
            fromAddress = currentWalletAddress;
            if (currentWalletAddress != null && currentWalletAddress.length() > 28) {
                sendTv.setText(currentWalletAddress.substring(0, 28));
                String mySend = "<font><font color=\"#545454\">" + currentWalletAddress.substring(28, currentWalletAddress.length())
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                send2Tv.setText(Html.fromHtml(mySend));
            } else {
                String mySend = "<font><font color=\"#545454\">" + currentWalletAddress
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                sendTv.setText(Html.fromHtml(mySend));
                send2Tv.setVisibility(View.GONE);
            }
            receiveTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLUE));
            toAddress = HdDataHelper.getFirstOtherAddress(tx, currentWalletAddress);
            if (toAddress != null && toAddress.length() > 28) {
                receiveTv.setText(toAddress.substring(0, 28));
                String to = "<font><font color=\"#5E87D8\">" + toAddress.substring(28, toAddress.length())
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                receive2Tv.setText(Html.fromHtml(to));
            } else {
                String to = "<font><font color=\"#5E87D8\">" + toAddress
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                receiveTv.setText(Html.fromHtml(to));
                receive2Tv.setVisibility(View.GONE);
            }
        } else {
            sendTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLUE));
            fromAddress = HdDataHelper.getFirstInputAddress(tx);
            if (fromAddress != null && fromAddress.length() > 28) {
                sendTv.setText(fromAddress.substring(0, 28));
                String from = "<font><font color=\"#5E87D8\">" + fromAddress.substring(28, fromAddress.length())
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                send2Tv.setText(Html.fromHtml(from));
            } else {
                String from = "<font><font color=\"#5E87D8\">" + fromAddress
                        + "</font><font color=\"#DEDEDE\"> </font></font>";
                sendTv.setText(Html.fromHtml(from));
                send2Tv.setVisibility(View.GONE);
            }
            toAddress = currentWalletAddress;
            if (currentWalletAddress != null && currentWalletAddress.length() > 28) {
                receiveTv.setText(currentWalletAddress.substring(0, 28));
                String myreceive = "<font><font color=\"#545454\">" + currentWalletAddress.substring(28, currentWalletAddress.length())
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                receive2Tv.setText(Html.fromHtml(myreceive));
            } else {
                String myreceive = "<font><font color=\"#545454\">" + currentWalletAddress
                        + "</font><font color=\"#DEDEDE\"> (" + getString(R.string.my_address) + ")</font></font>";
                receiveTv.setText(Html.fromHtml(myreceive));
                receive2Tv.setVisibility(View.GONE);
            }
        }


        // The copy targets are the same addresses shown above, so the displayed and copied text
        // always match.
        bindCopyListeners(fromAddress, toAddress);

        // The coin name is overwritten only when one was passed in. Otherwise the layout's own
        // text remains.
        if (StringUtils.isNotEmpty(coin_name)) {
            coinNameTv.setText(coin_name);
        }
        createdTimeTv.setText(StringUtils.formatTime(tx.time));
        hashNumTv.setText("" + tx.hash);
        // The size > 0 guard keeps fee / size from dividing by zero. The fee is in satoshi and is
        // shown in BTC (10^8 satoshi). Fee per byte uses long division, so 4500 / 226 shows 19,
        // not 19.9.
        if (tx.size > 0) {
            long fee = HdDataHelper.getTransactionFee(tx);
            feeTv.setText(StringUtils.formatDecimal((double) fee / 100000000));
            feeHintTv.setText("size("+tx.size+ "bytes) * Fee per byte("+(fee/tx.size)+"sat/b)");
        }
        // A block height of 0 or less is treated as not yet in a block and shows "-".
        blockHeightTv.setText(tx.blockHeight > 0 ? ("" + tx.blockHeight) : "-");
    }

    /**
     * A copy listener is attached only for a non-empty address, so tapping an empty row does
     * nothing. Calling this again replaces the earlier listeners.
     */
    private void bindCopyListeners(final String fromAddr, final String toAddress){
        if (StringUtils.isNotEmpty(fromAddr)) {
            sendCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), fromAddr);
                    ToastUtils.showSuccess(getActivity(), getString(R.string.already_copy) + getString(R.string.address_of_send));
                }
            });
        }
        if (StringUtils.isNotEmpty(toAddress)) {
            receiveCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(getApplicationContext(), toAddress);
                    ToastUtils.showSuccess(getActivity(), getString(R.string.already_copy) + getString(R.string.address_of_receive));
                }
            });
        }
        hashNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hash copy prefers the ETH entity's hash and falls back to the hash from the
                // intent. With neither, a tap does nothing.
                if(ethTransactionEntity != null && ethTransactionEntity.hash != null) {
                    AppUtils.copyToClipboard(getApplicationContext(), ethTransactionEntity.hash);
                    ToastUtils.showSuccess(getActivity(), getString(R.string.already_copy) + getString(R.string.trade_hash));
                } else if (!TextUtils.isEmpty(trade_hash)) {
                    AppUtils.copyToClipboard(getApplicationContext(), trade_hash);
                    ToastUtils.showSuccess(getActivity(), getString(R.string.already_copy) + getString(R.string.trade_hash));
                }

            }
        });

    }


    /*控件*/
    private LinearLayout tradeTypeLl,sendLl,receiveLl,createTimeLl,orderNumLl,blockHashLl;
    private ImageView backIv,statusIv;
    private EthTransactionEntity ethTransactionEntity;

}
