/*
 * Shows the details of one wallet transaction, fetched by its record id. The id comes from the
 * launching intent's "recdId" extra in initData, or from a push message in onMessage. loadRecord
 * sends a TradeDetailRequest through WalletProto, and on success showDetail fills the text views
 * and hides each row whose value is blank. showDetail also saves the coin address and coin name,
 * which the submit button later passes to TransferAccountActivity. bindCopyListeners, called from
 * showDetail, makes the addresses, order number and hash copyable to the clipboard.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.dialog.progress.ProgressDialogBuilder;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.TradeHistoryDetailDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.UmengHelper;

/**
 * 交易历史界面
 */

public class TradeHistoryDetailActivity extends BaseActivity {
    /**
     * Value views that showDetail fills from the fetched record; each one sits inside one of the
     * LinearLayout rows below.
     */
    private TextView tradeNumTv;
    private TextView coinNameTv;
    private TextView statusTv;
    private TextView detailTv;
    private TextView typeTv;
    private TextView feeTv;
    private TextView orderNumTv;
    private TextView hashNumTv;
    private TextView sendTv;
    private TextView send2Tv;
    private TextView receiveTv;
    private TextView receive2Tv;
    private TextView coinAmountTv;
    private TextView countAbilityTv;
    private TextView createdTimeTv;

    /**
     * Row containers that showDetail hides with View.GONE when the matching record value is blank,
     * so an empty label never shows.
     */
    private LinearLayout tradeTypeLl;
    private LinearLayout sendLl;
    private LinearLayout receiveLl;
    private LinearLayout coinAmountLl;
    private LinearLayout countAbilityLl;
    private LinearLayout feeLl;
    private LinearLayout timeLl;
    private LinearLayout tradeOrderNumLl;
    private LinearLayout detailLl;
    private LinearLayout hashLl;

    /**
     * Tappable rows that copy the sender or receiver address; they get a listener only when that
     * address is non-blank.
     */
    private LinearLayout sendCopyLl;
    private LinearLayout receiveCopyLl;

    /*红包新增*/
    private LinearLayout redPacketAmountLl;
    private LinearLayout redPacketNumLl;
    private LinearLayout alreadyTokenLl;

    private TextView redPacketAmountTv;
    private TextView redPacketNumTv;
    private TextView alreadyTokenTv;

    private ImageView backIv;

    private ImageView statusIv;
    private Button submitBtn;

    /**
     * Set from the record's addr field in showDetail; it stays empty until a record with amount,
     * transfer type and coin name loads, and the submit button refuses to act while it is blank.
     */
    private String coinAddress = "";
    /**
     * Copied from the record whenever its coin name is non-blank, and passed to the transfer
     * screen as "coin_name".
     */
    private String coinName = "";
    /**
     * Id of the record to load, taken from the "recdId" intent extra or from a push message.
     */
    private String recordId = "";

    private static final String logTag = "TradeHistoryDetailActivity";

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_trade_history_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        tradeNumTv = (TextView) findViewById(R.id.tradeNumTv);
        coinNameTv = (TextView) findViewById(R.id.coinNameTv);
        statusTv = (TextView) findViewById(R.id.statusTv);
        detailTv = (TextView) findViewById(R.id.detailTv);
        typeTv = (TextView) findViewById(R.id.typeTv);
        feeTv = (TextView) findViewById(R.id.feeTv);
        createdTimeTv = (TextView) findViewById(R.id.createdTimeTv);
        orderNumTv = (TextView) findViewById(R.id.orderNumTv);
        hashNumTv = (TextView) findViewById(R.id.hashNumTv);
        sendTv = (TextView) findViewById(R.id.sendTv);
        send2Tv = (TextView) findViewById(R.id.send2Tv);
        //接收方地址tv
        receiveTv = (TextView) findViewById(R.id.receiveTv);
        //接收方地址tv2（长地址超出28位的部分）
        receive2Tv = (TextView) findViewById(R.id.receive2Tv);
        coinAmountTv = (TextView) findViewById(R.id.coinAmountTv);
        countAbilityTv = (TextView) findViewById(R.id.countAbilityTv);

        redPacketAmountTv = (TextView) findViewById(R.id.redPacketAmountTv);
        redPacketNumTv = (TextView) findViewById(R.id.redPacketNumTv);
        alreadyTokenTv = (TextView) findViewById(R.id.alreadyTokenTv);

        tradeTypeLl = (LinearLayout) findViewById(R.id.tradeTypeLl);
        sendLl = (LinearLayout) findViewById(R.id.sendLl);
        receiveLl = (LinearLayout) findViewById(R.id.receiveLl);
        coinAmountLl = (LinearLayout) findViewById(R.id.coinAmountLl);
        countAbilityLl = (LinearLayout) findViewById(R.id.countAbilityLl);
        feeLl = (LinearLayout) findViewById(R.id.feeLl);
        timeLl = (LinearLayout) findViewById(R.id.timeLl);
        tradeOrderNumLl = (LinearLayout) findViewById(R.id.tradeOrderNumLl);
        detailLl = (LinearLayout) findViewById(R.id.detailLl);
        hashLl = (LinearLayout) findViewById(R.id.hashLl);
        sendCopyLl = (LinearLayout) findViewById(R.id.sendCopyLl);
        receiveCopyLl = (LinearLayout) findViewById(R.id.receiveCopyLl);

        redPacketAmountLl = (LinearLayout) findViewById(R.id.redPacketAmountLl);
        redPacketNumLl = (LinearLayout) findViewById(R.id.redPacketNumLl);
        alreadyTokenLl = (LinearLayout) findViewById(R.id.alreadyTokenLl);

        backIv = (ImageView) findViewById(R.id.backIv);
        statusIv = (ImageView) findViewById(R.id.statusIv);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        // Must run after every findViewById above, because it attaches listeners to submitBtn and
        // backIv.
        startPush();
        ProgressDialogBuilder.create().setCancelable(false).with(this).build();
    }

    private void startPush() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // coinAddress is blank until showDetail has run with a complete record, so a tap
                // before the load finishes, or after a failed load, only shows the retry toast.
                if (StringUtils.isBlank(coinAddress)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.try_later));
                    return;
                }
                startActivity(
                        new Intent(getActivity(), TransferAccountActivity.class)
                                .putExtra("COIN_ADDRESS", coinAddress)
                                .putExtra("coin_name", coinName)
                );
                // Closes this screen so going back from the transfer screen returns past this
                // detail page.
                finish();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        LogUtils.log(logTag, "initMData");
        // Reads the extra only while recordId is still blank, so an id already set from a push
        // message is not overwritten.
        if (StringUtils.isBlank(recordId) && getIntent() != null) {
            recordId = getIntent().getStringExtra("recdId");
        }
        if (StringUtils.isNotBlank(recordId)) {
            loadRecord(recordId);
        }
    }

    @Override
    public void onMessage(Intent intent) {
        LogUtils.log(logTag, "onMessage");
        // A push message carries the record id as an extra under the same "recdId" key as a normal
        // launch.
        recordId = UmengHelper.resolveExtraValue(intent, "recdId");
        if (StringUtils.isNotBlank(recordId)) {
            offlineMode = true;
            // The push library hands the message over after onCreate, when initData has run
            // without the record id.
            runOnUiThread(() -> loadRecord(recordId));
        }
        super.onMessage(intent);
    }

    /**
     * Shows the loading dialog, then queries the detail asynchronously; both callbacks hide the
     * dialog before doing anything else, so it never stays on screen after a reply.
     */
    private void loadRecord(String recdId) {
        LogUtils.log(logTag, "recordId——>" + recdId);
        if (StringUtils.isNotBlank(recdId)) {
            showLoadingDialog();
            WalletProto walletProto = new WalletProto();
            WalletProto.TradeDetailRequest bean=new WalletProto.TradeDetailRequest(recdId);
            walletProto.queryTradeDetail(bean, new ProtoBase.ResultCallback<TradeHistoryDetailDao>() {
                @Override
                public void onSuccess(final TradeHistoryDetailDao dao) {
                    hideLoadingDialog();
                    // A successful reply with no body leaves the screen as laid out, with no
                    // message to the user.
                    if (dao != null) {
                        showDetail(dao);
                    }
                }

                @Override
                public void onFailure(String errorMsg, TradeHistoryDetailDao bean) {
                    hideLoadingDialog();
                    // A failure with a blank message closes the dialog silently.
                    if (StringUtils.isNotBlank(errorMsg)) {
                        ToastUtils.showToast(getActivity(), errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Fills the screen in a fixed order. The address and button block runs only for complete
     * records; the status, links and optional rows follow; the red-packet rules run last, because
     * they hide rows that earlier steps may have shown.
     */
    private void showDetail(final TradeHistoryDetailDao dao) {
        if (dao == null) {
            return;
        }
        // The address, button and type block needs amount, transferType and coinName all
        // non-blank; otherwise addresses, copy listeners and coinAddress are left unset.
        if (StringUtils.isNotBlank(dao.result.amount) && StringUtils.isNotBlank(dao.result.transferType) && StringUtils.isNotBlank(dao.result.coinName)) {

            // Transfer again is offered only for type ids "0", "1" or "2" with a known sender. For
            // example, "1" with a blank fromAddr hides the button.
            if (("0".equals(dao.result.transferTypeId) || "1".equals(dao.result.transferTypeId) || "2".equals(dao.result.transferTypeId))
                    && StringUtils.isNotBlank(dao.result.fromAddr)) {
                submitBtn.setVisibility(View.VISIBLE);
            } else {
                submitBtn.setVisibility(View.GONE);
            }
            // For an outgoing payment the amount gets a minus sign, the sender is labelled as the
            // user's own address, and the receiver gets the counterparty phone in parentheses when
            // one is present.
            if (dao.result.transferType.equals("pay")) {
                tradeNumTv.setText("-" + dao.result.amount);
                submitBtn.setText(R.string.transfer_again);

                // Addresses longer than 28 characters are split across two views. For example, a
                // 42-character address puts characters 0 to 27 in sendTv and the last 14, plus the
                // label, in send2Tv; shorter ones go whole into sendTv and send2Tv is hidden.
                if (dao.result.fromAddr != null && dao.result.fromAddr.length() > 28) {
                    sendTv.setText(dao.result.fromAddr.substring(0, 28));
                    String temp = "<font><font color=\"#333333\">" + dao.result.fromAddr.substring(28, dao.result.fromAddr.length()) + "</font>" + "<font color=\"#333333\"> (" + getString(R.string.my_address) + ")</font></font>";
                    send2Tv.setText(Html.fromHtml(temp));
                } else {
                    String temp = "<font><font color=\"#333333\">" + dao.result.fromAddr + "</font>" + "<font color=\"#333333\"> (" + getString(R.string.my_address) + ")</font></font>";
                    sendTv.setText(Html.fromHtml(temp));
                    send2Tv.setVisibility(View.GONE);
                }

                // Becomes "(phone)" only when a phone is present, otherwise an empty string, so no
                // stray parentheses appear.
                String phone = "";
                if (StringUtils.isNotBlank(dao.result.phone)) {
                    phone = "(" + dao.result.phone + ")";
                }

                if (dao.result.toAddr != null && dao.result.toAddr.length() > 28) {
                    receiveTv.setText(dao.result.toAddr.substring(0, 28));
                    String temp = "<font><font color=\"#333333\">" + dao.result.toAddr.substring(28, dao.result.toAddr.length()) + "</font>" + "<font color=\"#333333\"> " + phone + "</font></font>";
                    receive2Tv.setText(Html.fromHtml(temp));
                } else {
                    String temp = "<font><font color=\"#333333\">" + dao.result.toAddr + "</font>" + "<font color=\"#333333\"> " + phone + "</font></font>";
                    receiveTv.setText(Html.fromHtml(temp));
                    receive2Tv.setVisibility(View.GONE);
                }
            } else if (dao.result.transferType.equals("receive")) {
                // For incoming funds the roles swap: the amount gets a plus sign, the sender gets
                // the phone suffix, and the receiver is labelled as the user's own address. Other
                // transferType values set neither side.
                tradeNumTv.setText("+" + dao.result.amount);
                submitBtn.setText(R.string.transfer_to_user);
                // Only the receive branch forces the sender text to black.
                sendTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FONT_BLACK));
                String phone = "";
                if (StringUtils.isNotBlank(dao.result.phone)) {
                    phone = "(" + dao.result.phone + ")";
                }
                if (dao.result.fromAddr != null && dao.result.fromAddr.length() > 28) {
                    sendTv.setText(dao.result.fromAddr.substring(0, 28));
                    String temp = "<font><font color=\"#333333\">" + dao.result.fromAddr.substring(28, dao.result.fromAddr.length()) + "</font>" + "<font color=\"#333333\"> " + phone + "</font></font>";
                    send2Tv.setText(Html.fromHtml(temp));
                } else {
                    String temp = "<font><font color=\"#333333\">" + dao.result.fromAddr + "</font>" + "<font color=\"#333333\"> " + phone + "</font></font>";
                    sendTv.setText(Html.fromHtml(temp));
                    send2Tv.setVisibility(View.GONE);
                }

                if (dao.result.toAddr != null && dao.result.toAddr.length() > 28) {
                    receiveTv.setText(dao.result.toAddr.substring(0, 28));
                    String temp = "<font><font color=\"#333333\">" + dao.result.toAddr.substring(28, dao.result.toAddr.length()) + "</font>" + "<font color=\"#333333\"> (" + getString(R.string.my_address) + ")</font></font>";
                    receive2Tv.setText(Html.fromHtml(temp));
                } else {
                    String temp = "<font><font color=\"#333333\">" + dao.result.toAddr + "</font>" + "<font color=\"#333333\"> (" + getString(R.string.my_address) + ")</font></font>";
                    receiveTv.setText(Html.fromHtml(temp));
                    receive2Tv.setVisibility(View.GONE);
                }
            }
            // Runs only inside the complete-record block, so copying is available only for records
            // that passed the check above.
            bindCopyListeners(dao.result);

            if (StringUtils.isNotBlank(dao.result.coinName)) {
                coinNameTv.setText(dao.result.coinName);
            }
            // Stored for the submit button, which opens the transfer screen with this address.
            coinAddress = dao.result.addr;
            if (StringUtils.isNotBlank(dao.result.transferTypeStr)) {
                typeTv.setText(dao.result.transferTypeStr);
            } else {
                tradeTypeLl.setVisibility(View.GONE);
            }
        }
        // Kept outside the complete-record block so the coin name is saved even when the address
        // block was skipped.
        if (StringUtils.isNotBlank(dao.result.coinName)) {
            coinName = dao.result.coinName;
        }
        // Maps the status code to text, colour and icon: "1" success, "0" fail, "2" checking, "5"
        // operating. "4" and any other code set only colour and icon, and keep whatever text
        // statusTv already had.
        if (StringUtils.isNotBlank(dao.result.recdStatus)) {
            if (dao.result.recdStatus.equals("1")) {
                statusTv.setText(getString(R.string.status_success));
                statusTv.setTextColor(getResources().getColor(R.color.bg_success));
                statusIv.setImageResource(R.mipmap.icon_status_success);
            } else if (dao.result.recdStatus.equals("0")) {
                statusTv.setText(getString(R.string.status_fail));
                statusTv.setTextColor(getResources().getColor(R.color.red_light_dark));
                statusIv.setImageResource(R.mipmap.icon_status_fail);
            } else if (dao.result.recdStatus.equals("2")) {
                statusTv.setText(getString(R.string.status_checking));
                statusTv.setTextColor(getResources().getColor(R.color.yellow_dark));
                statusIv.setImageResource(R.mipmap.icon_status_ing);
            } else if (dao.result.recdStatus.equals("5")) {
                statusTv.setText(getString(R.string.status_operating));
                statusTv.setTextColor(getResources().getColor(R.color.yellow_dark));
                statusIv.setImageResource(R.mipmap.icon_status_ing);
            } else if (dao.result.recdStatus.equals("4")) {
                // No text is set here; the recdStatusStr check below supplies it when the server
                // sends one.
                statusTv.setTextColor(getResources().getColor(R.color.blue_former_dark));
                statusIv.setImageResource(R.mipmap.icon_status_ing);

            }else {
                statusTv.setTextColor(getResources().getColor(R.color.FONT_GRAY));
                statusIv.setImageResource(R.mipmap.icon_status_ing);
            }
        }

        // The detail link opens the record's url in BrowserActivity; without a url the whole
        // detail row is hidden.
        if (StringUtils.isNotBlank(dao.result.url)) {
            detailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(TradeHistoryDetailActivity.this, BrowserActivity.class)
                            .putExtra("url", dao.result.url)
                            .putExtra("finish_current_page", true)
                    );
                }
            });
        } else {
            detailLl.setVisibility(View.GONE);
        }
        // Runs after the status mapping, so a non-blank server status string replaces the local
        // status text for every code.
        if(StringUtils.isNotBlank(dao.result.recdStatusStr)){
            statusTv.setText(dao.result.recdStatusStr);
        }


        // Blank addresses hide their rows, which is also why bindCopyListeners skips blank
        // addresses.
        if (StringUtils.isBlank(dao.result.fromAddr)) {
            sendLl.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(dao.result.toAddr)) {
            receiveLl.setVisibility(View.GONE);
        }
        // Amount-style rows show the value followed by the coin name, and are hidden unless both
        // are non-blank. For example, currentAmount "12.5" with coin "ABC" reads "12.5 ABC".
        if (StringUtils.isNotBlank(dao.result.currentAmount) && StringUtils.isNotBlank(dao.result.coinName)) {
            coinAmountTv.setText(dao.result.currentAmount + " " + dao.result.coinName);
        } else {
            coinAmountLl.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(dao.result.computePower)) {
            countAbilityTv.setText(dao.result.computePower);
        } else {
            countAbilityLl.setVisibility(View.GONE);
        }

        // These red-packet rows are made visible explicitly, so a row can be shown and then hidden
        // again by the redenvlpType rules at the end.
        if (StringUtils.isNotBlank(dao.result.redenvlpTotalAmout) && StringUtils.isNotBlank(dao.result.coinName)) {
            redPacketAmountTv.setText(dao.result.redenvlpTotalAmout + " " + dao.result.coinName);
            redPacketAmountLl.setVisibility(View.VISIBLE);
        } else {
            redPacketAmountLl.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(dao.result.num)) {
            redPacketNumTv.setText(dao.result.num + " " + getString(R.string.unit_num));
            redPacketNumLl.setVisibility(View.VISIBLE);
        } else {
            redPacketNumLl.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(dao.result.receivedAmount) && StringUtils.isNotBlank(dao.result.coinName)) {
            alreadyTokenTv.setText(dao.result.receivedAmount + " " + dao.result.coinName);
            alreadyTokenLl.setVisibility(View.VISIBLE);
        } else {
            alreadyTokenLl.setVisibility(View.GONE);
        }

        // The fee row still shows a bare fee when the coin name is missing; it is hidden only when
        // the fee itself is blank.
        if (StringUtils.isNotBlank(dao.result.fee)) {
            if (StringUtils.isNotBlank(dao.result.coinName)) {
                feeTv.setText(dao.result.fee + " " + dao.result.coinName);
            } else{
                feeTv.setText(dao.result.fee);
            }
        } else {
            feeLl.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(dao.result.createTime)) {
            createdTimeTv.setText(dao.result.createTime);
        } else {
            timeLl.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(dao.result.recdId)) {
            orderNumTv.setText(dao.result.recdId);
        } else {
            tradeOrderNumLl.setVisibility(View.GONE);
        }
        // Hash row rules: "0" shows thirdOrderNo or hides the row when it is blank, "1" always
        // hides it, and any other value leaves the row as laid out.
        if (StringUtils.isNotBlank(dao.result.isInSite)) {
            if (dao.result.isInSite.equals("0")) {
                if (StringUtils.isNotBlank(dao.result.thirdOrderNo)) {
                    hashNumTv.setText(dao.result.thirdOrderNo);
                } else {
                    hashLl.setVisibility(View.GONE);
                }
            } else if (dao.result.isInSite.equals("1")) {
                hashLl.setVisibility(View.GONE);
            }
        }

        // Any red-packet record hides the sender, receiver, amount, compute power and fee rows. A
        // refund also hides the count; a send hides total and received amounts; a receive hides
        // all three red-packet rows.
        if (StringUtils.isNotBlank(dao.result.redenvlpType)) {
            sendLl.setVisibility(View.GONE);
            receiveLl.setVisibility(View.GONE);
            coinAmountLl.setVisibility(View.GONE);
            countAbilityLl.setVisibility(View.GONE);
            feeLl.setVisibility(View.GONE);
            if (dao.result.redenvlpType.equals("refund")) {
                redPacketNumLl.setVisibility(View.GONE);
            } else if (dao.result.redenvlpType.equals("send")) {
                redPacketAmountLl.setVisibility(View.GONE);
                alreadyTokenLl.setVisibility(View.GONE);
            } else if (dao.result.redenvlpType.equals("receive")) {
                redPacketNumLl.setVisibility(View.GONE);
                redPacketAmountLl.setVisibility(View.GONE);
                alreadyTokenLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches a copy-to-clipboard listener for each non-blank value, and each listener shows a
     * toast naming what was copied. A blank value gets no listener, so tapping its view does
     * nothing.
     */
    private void bindCopyListeners(final TradeHistoryDetailDao.TradeDetailInfo info) {
        if (StringUtils.isNotBlank(info.fromAddr)) {
            sendCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.copyToClipboard(getApplicationContext(), info.fromAddr);
                    ToastUtils.showShortToastOnUi(getActivity(),
                            getString(R.string.already_copy) + getString(R.string.address_of_send));
                }
            });
        }
        if (StringUtils.isNotBlank(info.toAddr)) {
            receiveCopyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.copyToClipboard(getApplicationContext(), info.toAddr);
                    ToastUtils.showShortToastOnUi(getActivity(),
                            getString(R.string.already_copy) + getString(R.string.address_of_receive));
                }
            });
        }
        // The order number view itself is the tap target, unlike the addresses, which use their
        // copy rows.
        if (StringUtils.isNotBlank(info.recdId)) {
            orderNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.copyToClipboard(getApplicationContext(), info.recdId);
                    ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.already_copy) + getString(R.string.trade_order_num));
                }
            });
        }
        // The listener is attached whenever thirdOrderNo is non-blank, even when the isInSite
        // rules above have hidden the hash row.
        if (StringUtils.isNotBlank(info.thirdOrderNo)) {
            hashNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.copyToClipboard(getApplicationContext(), info.thirdOrderNo);
                    ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.already_copy) + getString(R.string.trade_hash));
                }
            });
        }
    }
}
