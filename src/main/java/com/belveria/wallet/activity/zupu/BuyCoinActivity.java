/*
 * Screen for buying the BR coin with an amount in RMB. The text watcher on the amount field
 * normalises what the user types: one dot, at most two decimals, no stray leading zero. It parses
 * the result into the amount field and enables submit only for a non-zero value. Submitting posts
 * rmbAmount and coinName to createOrder and opens the returned page URL. The header icons open
 * trade history after fetching the transfer type list it needs, and a help page whose URL is
 * fetched once and then kept in descUrl.
 */
package com.belveria.wallet.activity.zupu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.dao.BuyCoinDao;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class BuyCoinActivity extends BaseActivity {

    private Activity hostActivity;
    private ImageView backButton;
    private ImageView recordButton;
    private TextView submitButton;
    private TextView titleView;
    private TextView priceView;
    private EditText amountInput;
    private ImageView helpButton;
    /**
     * Last parsed value of the input with trailing zeros stripped; updateSubmitButtonState reads
     * it.
     */
    private BigDecimal amount = new BigDecimal(0);
    private ImageView brLogo;
    private final int decimalPlaces = 2;
    /**
     * Help page URL; empty until the first successful getH5Info, after which help clicks skip the
     * request.
     */
    String descUrl = "";

    @Override
    protected void initData() {
        super.initData();
        this.setContentView(R.layout.activity_zupu_buy);
        hostActivity = this;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Views are looked up here, and initViewModel and loadData both dereference them, so they
        // depend on this having run first.
        this.backButton = (ImageView) this.findViewById(R.id.iv_back);
        this.recordButton = (ImageView) this.findViewById(R.id.rightIv);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.amountInput = (EditText) this.findViewById(R.id.et_save_amount);
        this.priceView = (TextView) this.findViewById(R.id.tv_price);
        this.submitButton = (TextView) this.findViewById(R.id.tv_submit);
        // Submit starts disabled; the text watcher enables it once a non-zero amount is parsed.
        this.submitButton.setEnabled(false);
        this.recordButton.setVisibility(View.VISIBLE);
        this.recordButton.setImageResource(R.mipmap.ic_buy_coin_record);
        this.helpButton = (ImageView) this.findViewById(R.id.rightIv2);
        this.helpButton.setImageResource(R.mipmap.ic_buy_help);
        this.helpButton.setVisibility(View.VISIBLE);
        this.brLogo = (ImageView) findViewById(R.id.iv_br_logo);

        setLineVisible(false);
        Glide.with(this).load("https://assets.example/img/f1060bf070d212d789aa3a640a5572ae.png").into(brLogo);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        this.titleView.setText(getString(R.string.quick_buy));
        submitButton.setEnabled(false);
    }

    @Override
    protected void loadData() {
        super.loadData();
        this.backButton.setOnClickListener(this::onBackClick);
        this.submitButton.setOnClickListener(this::onSubmitClick);
        this.recordButton.setOnClickListener(this::onRecordClick);
        this.helpButton.setOnClickListener(this::onHelpClick);
        this.amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               /*
                        验证输入金额的规则
                         ##最多只能输入一个小数点
                         */
                int dotCount = s.length() - s.toString().replace(".", "").trim().length();
                if (s.length() > 0 && (dotCount) > 1) {
                    // setText fires this watcher again with the shortened text, and the return
                    // keeps the remaining checks from running on the stale value.
                    amountInput.setText(s.subSequence(0, s.toString().trim().length() - 1));
                    amountInput.setSelection(amountInput.getText().length());
                    return;
                }
                //验证小数点精度，保证小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot: for "1.234" the dot is at 1, so 5 - 1 - 1 =
                    // 3 > 2 and the text is cut at index 4, giving "1.23". There is no return, so
                    // the trimmed s goes on through the later checks.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                //判断小数点是否在第一位
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                //判断第一位是否为0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    // A leading zero not followed by a dot is dropped and the remaining
                    // characters are kept: "05" becomes "5".
                    if (!s.toString().substring(1, 2).equals(".")) {
                        // Each dropped zero re-triggers the watcher, so "005" loses one zero per
                        // pass until "5" remains, while "0.5" is kept because its second character
                        // is the dot.
                        amountInput.setText(s.subSequence(1, s.length()));
                        amountInput.setSelection(s.length() - 1);
                        return;
                    }
                }
                if (s.length() > 0) {
                    // Reached only once the rules above hold: "0.50" parses and strips to 0.5, and
                    // "0." parses as zero, which keeps submit disabled.
                    amount = new BigDecimal(s.toString());
                    amount = amount.stripTrailingZeros();
                    updateSubmitButtonState();
                } else {
                    // Empty text disables submit without touching amount, so amount keeps the last
                    // parsed value.
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        submitBuyOrder();
    }

    private void onRecordClick(View view) {
        openTradeHistory();
    }

    private void onHelpClick(View view) {
        startPush();
    }


    private void startPush() {
        // Uses the kept URL when present. Otherwise it fetches the URL and opens the page only on
        // code 200 with data present, so a failed or empty response leaves the click without
        // effect.
        if (!TextUtils.isEmpty(descUrl)) {
            startDescriptionBrowser();
        } else {
            WalletApi sc = new WalletApi();
            sc.getH5Info(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<H5InfoDao>() {
                @Override
                public void onSuccess(H5InfoDao info) {
                    if (info != null && info.code == 200 && info.result != null && info.result.data != null) {
                        descUrl = info.result.data.buyCoinDescUrl;
                        startDescriptionBrowser();
                    }
                }

                @Override
                public void onFailure(String msg, H5InfoDao entity) {

                }
            });
        }
    }

    private void startDescriptionBrowser() {
        startActivity(new Intent(activity, BrowserActivity.class)
                .putExtra("url", descUrl)
                .putExtra("show_share_btn", false)
                .putExtra("show_close_btn", false)
                .putExtra("title", getString(R.string.buyCoinDesc))
        );
    }

    private void openTradeHistory() {
        requestTradeHistory();
    }

    private void requestTradeHistory() {
        // The loading dialog is hidden in both callbacks.
        showLoadingDialog();
        WalletProto proto = new WalletProto();
        proto.queryTransferTypeList(new WalletProto.TransferTypeListRequest(), new ProtoBase.ResultCallback<TradeTypeListDao>() {

            @Override
            public void onSuccess(TradeTypeListDao info) {
                hideLoadingDialog();
                // A missing or empty list opens nothing; the list is wrapped in a Bundle stored
                // under the same key as the extra.
                if (info != null && info.result != null && info.result.list!=null&&info.result.list.size()>0) {

                    Bundle bundleData = new Bundle();
                    bundleData.putSerializable("trade_type_list", (Serializable) info.result.list);
                    startActivity(new Intent(context, TradeHistoryActivity.class).putExtra("trade_type_list", bundleData));
                }
            }

            @Override
            public void onFailure(String msg, TradeTypeListDao info) {
                hideLoadingDialog();
                ToastUtils.showToast(context, msg);
                // Besides the toast, DisplayUtil gets the server code and the result's url and
                // description text to handle the error.
                if (info != null && info.result != null) {
                    DisplayUtil.handleErrorCode(activity, info.code, info.result.url, info.result.desctxt);
                }
            }
        });

    }

    private void submitBuyOrder() {
        String amount = amountInput.getText().toString().trim();
        // Only empty text and the literal "0" are refused here; values such as "0.00" are blocked
        // earlier, because the watcher leaves submit disabled for a zero amount.
        if (TextUtils.isEmpty(amount) || "0".equals(amount)) {
            ToastUtils.showToast(hostActivity, getString(R.string.buy_coin_hint));
            return;
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed input text is sent as typed, not the parsed amount field.
            params.put("rmbAmount", amount);
            params.put("coinName", "BR");
            showLoadingDialog();
            EuscCloudProto proto = new EuscCloudProto();
            proto.createOrder(params, new ProtoBase.ResultCallback<BuyCoinDao>() {
                @Override
                public void onSuccess(BuyCoinDao info) {
                    hideLoadingDialog();
                    if (info != null) {
                        // The server message, or an empty string, is toasted for any non-null
                        // response, including non-200 codes, which leave the screen open.
                        ToastUtils.showToast(hostActivity, TextUtils.isEmpty(info.msg) ? "" : info.msg);
                        if (info.code == 200) {
                            if (!TextUtils.isEmpty(info.result.pageUrl)) {
                                startActivity(new Intent(activity, BrowserActivity.class).putExtra("url", info.result.pageUrl));
                            }
                            // On code 200 the screen closes whether or not a payment page was
                            // opened.
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(String errorInfo, BuyCoinDao info) {
                    hideLoadingDialog();
                    // Falls back to the try-later text when the response or its message is
                    // missing.
                    ToastUtils.showToast(hostActivity, info == null || TextUtils.isEmpty(info.msg) ? getString(R.string.try_later) : info.msg);
                }
            });
        }

    }

    @SuppressLint("SetTextI18n")
    private void updateSubmitButtonState() {
        //此时，amount一定是一个小数
        if (amount.compareTo(new BigDecimal(0)) == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

}
