/*
 * Runs a deposit screen that moves coin into a pledge. The available balance, the earn rate and
 * the current pledge arrive as string extras and are parsed into BigDecimal fields. The user sets
 * the amount either by typing or by dragging the seek bar. Both paths end in updateView, which
 * keeps the bar, the shown amount, the shortage warning and the projected earnings consistent with
 * inputAmount and maxAmount. Submitting checks a minimum of 1 and sends the typed text through
 * EuscCloudProto.depositCoin. initData writes to views that initView looks up, so views must be
 * bound first.
 */
package com.belveria.wallet.activity.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.dao.BaseErr;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

import java.math.BigDecimal;

/**
 * Describe:存入euscPos
 */

public class POSSaveActivity extends BaseActivity {
    private EditText amountInput;
    private TextView usableEuscView, saveAmountView, saveAllView, earningsView, rechargeView, notEnoughView, submitView;
    private SeekBar seekBar;
    private ImageView backIcon2, warningIcon;
    private TextView titleView;
    private Activity activity2;

    /**
     * Reset to 0 when the field is emptied; otherwise parsed from the cleaned text and stripped of
     * trailing zeros.
     */
    private BigDecimal inputAmount = new BigDecimal(0);  // 用户输入的 存币数量
    private BigDecimal maxAmount = new BigDecimal(0);  // 用户可用的最大公信币
    private BigDecimal earnRate = new BigDecimal(0); // 每个币的收益率
    private BigDecimal pledgeNum = new BigDecimal(0); // 当前存币数量

    /**
     * Used when rounding earnings and seek-bar amounts; the text watcher separately hard-codes the
     * same two-decimal limit.
     */
    private final int scale = 2;

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_pos_save);
        activity2 = this;
    }

    @Override
    protected void initView() {
        super.initView();
        backIcon2 = (ImageView) findViewById(R.id.iv_back);
        warningIcon = (ImageView) findViewById(R.id.iv_warring);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveAllView = (TextView) findViewById(R.id.tv_save_all);
        saveAmountView = (TextView) findViewById(R.id.tv_save_amount);
        notEnoughView = (TextView) findViewById(R.id.tv_eusc_noenough);
        amountInput = (EditText) findViewById(R.id.et_save_amount);
        rechargeView = (TextView) findViewById(R.id.tv_recharge);
        earningsView = (TextView) findViewById(R.id.tv_earnnings);
        submitView = (TextView) findViewById(R.id.tv_submit);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        usableEuscView = (TextView) findViewById(R.id.tv_can_use_eusc_num);
        // Stays disabled until updateView or a seek-bar drag enables it.
        submitView.setEnabled(false);
        findViewById(R.id.titleBarView).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_eusc_bcak));
        backIcon2.setImageResource(R.mipmap.ic_back_white);
        setStatusBarDarkFont(false);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(getString(R.string.deposit_confirmation));
        titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
        // Each extra is parsed with new BigDecimal, so a non-numeric string throws
        // NumberFormatException.
        String euscNum = getIntent().getStringExtra("eusc"); //可用的公信宝数量
        String earnrate = getIntent().getStringExtra("earnRate"); //收益率
        String pledgenum = getIntent().getStringExtra("pledgeNum");  //当前质押币总量
        if (!TextUtils.isEmpty(earnrate)) {
            earnRate = new BigDecimal(earnrate);
            earnRate = earnRate.stripTrailingZeros();//去掉末尾的0
        }
        if (!TextUtils.isEmpty(pledgenum)) {
            pledgeNum = new BigDecimal(pledgenum);
            // If the earnRate extra is missing, earnRate is still 0 and this shows 0. With pledge
            // 1000 and rate 0.005, the product 5.000 rounds to 5.00 and is shown as "5".
            BigDecimal temp = pledgeNum.multiply(earnRate);
            temp = temp.setScale(scale, BigDecimal.ROUND_HALF_UP);//保留2位小数
            String revenue = temp.stripTrailingZeros().toPlainString();
            earningsView.setText(revenue);  // 当前存币数量的总收益
        }

        // Trailing zeros are stripped only after the earnings above are computed.
        pledgeNum = pledgeNum.stripTrailingZeros();//去掉末尾的0
        if (!TextUtils.isEmpty(euscNum)) {
            usableEuscView.setText(euscNum);
            maxAmount = new BigDecimal(euscNum);
            maxAmount = maxAmount.stripTrailingZeros();//去掉末尾的0
            // With inputAmount still 0, this sets progress 0 and, if maxAmount is nonzero, enables
            // submit; the next line disables it again.
            updateView();
        }
        submitView.setEnabled(false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        backIcon2.setOnClickListener(v -> onBackClick(v));
        saveAllView.setOnClickListener(v -> onSaveAllClick(v));
        rechargeView.setOnClickListener(v -> onRechargeClick(v));
        submitView.setOnClickListener(v -> onSubmitClick(v));
        //限制EditText输入
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each setText inside this method re-enters the watcher, so the early returns
                // leave the final parse to that nested call.
                int poisition = s.length();
                if (poisition > 0) {
                    String str = s.toString().replace(".", "");
                    // len is the number of dots in the text. A second dot ("1.2.") gives 2, and
                    // the last character is dropped to get "1.2".
                    int len = s.length() - str.trim().length();
                    if (len > 1) {
                        //截取一个字符
                        amountInput.setText(s.subSequence(0, s.toString().trim().length() - 1));
                        amountInput.setSelection(amountInput.getText().length());
                        return;
                    }
                    if (s.toString().contains(".")) {
                        // Counts the digits after the dot: "3.456" gives 5-1-1 = 3, which exceeds
                        // 2, so the text is cut to "3.45". s is then replaced so the checks below
                        // see the cut text.
                        int decimalnumleng = s.length() - 1 - s.toString().indexOf(".");
                        if (decimalnumleng > 2) {
                            int lenth = s.toString().indexOf(".");
                            CharSequence statr = s.toString().subSequence(0, lenth + 2 + 1);
                            amountInput.setText(statr);
                            amountInput.setSelection(statr.length());
                            s = statr;
                        }
                    }
                    // substring(0) is the whole trimmed text, so only a lone "." matches and is
                    // turned into "0.".
                    String start1 = s.toString().trim().substring(0);
                    if (start1.equals(".")) {//第一个输入为' . '转换为'0.'
                        s = "0" + s;
                        amountInput.setText(s);
                        amountInput.setSelection(2);
                    }
                    //输入第二个字符判断

                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            amountInput.setText(s.subSequence(1, s.length()));
                            amountInput.setSelection(1);
                            return;
                        }
                    }

                    inputAmount = new BigDecimal(s.toString());
                    inputAmount = inputAmount.stripTrailingZeros();
                    updateView();
                } else {
                    inputAmount = new BigDecimal(0);
                    updateView();
                    seekBar.setProgress(0);
                    saveAmountView.setText("0");
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags are handled; setProgress calls from updateView arrive with fromUser
                // false, so they do not rewrite the text and loop.
                if (fromUser) {//被用户拖动
                    if (progress <= 0) {
                        amountInput.setText("0");
                        amountInput.setSelection(1);
                        submitView.setEnabled(false);

                    } else {
                        // The bar position is taken as a percentage of maxAmount. For example,
                        // progress 25 on a maximum of 200 gives about 50, which is rounded to
                        // 50.00 and shown as "50".
                        BigDecimal amonnt = maxAmount.multiply(new BigDecimal(String.valueOf(0.01 * progress)));
                        amonnt = amonnt.setScale(scale, BigDecimal.ROUND_HALF_UP);//保留两位小数
                        amonnt = amonnt.stripTrailingZeros();
                        String tempStr = amonnt.toPlainString();
                        // The text change that follows runs updateView, which sets the enabled
                        // state again.
                        submitView.setEnabled(true);
                        // Amounts longer than 15 characters are not written; the bar snaps back to
                        // the position of the current inputAmount.
                        if (tempStr.length() <= 15) {
                            amountInput.setText(tempStr);
                            amountInput.setSelection(tempStr.length());
                        } else {
                            int prog = (int) (inputAmount.divide(maxAmount, 2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                            seekBar.setProgress(prog);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveAllClick(View view) {
        fillMaxAmount();
    }

    private void onRechargeClick(View view) {
        // Opens the receive screen so the user can top up when the balance is short.
        startActivity(new Intent(this, ReceiptMoneyActivity.class)
                .putExtra("coin_name", getString(R.string.util))
                .putExtra("money_address_page_tag", true));
    }

    private void onSubmitClick(View view) {
        startPush();
    }

    private void startPush() {
        String applynumStr = amountInput.getText().toString().trim();
        // Empty text and exactly "0" are rejected here; a value such as "0.00" falls through to
        // the minimum check below.
        if (!TextUtils.isEmpty(applynumStr) && !"0".equals(applynumStr)) {
            //判断用户存入的数量
            BigDecimal temp = new BigDecimal(applynumStr);
            String minStr = "1"; /*最小存入*/
            BigDecimal minNum = new BigDecimal(minStr);
            // Amounts below 1 are refused locally, and no request is sent.
            if (temp.compareTo(minNum) < 0) {//小于
                ToastUtils.show(activity2, "存入金额必须大于" + minStr);
                return;
            }
            showLoadingDialog();
            EuscCloudProto request = new EuscCloudProto();
            // The request carries the trimmed text as typed. This method does not compare it with
            // maxAmount.
            request.depositCoin(new EuscCloudProto.CoinTransferRequest(applynumStr), new ProtoBase.ResultCallback<BaseErr>() {
                @Override
                public void onSuccess(BaseErr model) {
                    hideLoadingDialog();
                    if (model != null) {
                        ToastUtils.show(activity2, TextUtils.isEmpty(model.msg) ? "" : model.msg);
                        // Only code 200 closes the screen; any other code shows the server message
                        // and keeps the input.
                        if (model.code == 200) {
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(String reason, BaseErr code) {
                    hideLoadingDialog();
                    ToastUtils.show(activity2, TextUtils.isEmpty(code.msg) ? getString(R.string.try_later) : code.msg);
                }
            });
        } else {
            ToastUtils.show(activity2, "请输入存入金额");
        }
    }


    /**
     * 填入最大金额
     */
    private void fillMaxAmount() {
        // Setting the text fires the watcher, which parses the value and runs updateView, moving
        // the bar to 100.
        amountInput.setText(String.valueOf(maxAmount.toPlainString()));
        amountInput.setSelection(amountInput.getText().toString().trim().length());
    }

    @SuppressLint("SetTextI18n")
    private void updateView() {
        // A zero maximum is handled separately because the divide below would throw
        // ArithmeticException on a zero divisor.
        if (maxAmount.compareTo(new BigDecimal(0)) == 0) {  //可存入额度为0
            seekBar.setProgress(0);
            submitView.setEnabled(false);
        } else {
            // The ratio is rounded to two places, then scaled to a percentage and truncated: 30 of
            // 120 gives 0.25, which becomes 25.
            int prog = (int) (inputAmount.divide(maxAmount, 2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
            seekBar.setProgress(prog);
            submitView.setEnabled(true);
        }
        // 判断本次存入额度是否 大于 账户额度
        int compareValue = inputAmount.compareTo(maxAmount);
        // If the amount exceeds the balance, the warning icon, the message and the recharge link
        // are all shown together.
        if (compareValue > 0) { //本次存入额度大于 账户额度
            warningIcon.setVisibility(View.VISIBLE);
            notEnoughView.setVisibility(View.VISIBLE);
            rechargeView.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
            notEnoughView.setVisibility(View.GONE);
            rechargeView.setVisibility(View.GONE);
        }
        saveAmountView.setText(inputAmount.toPlainString());  //设置输入金额
        if(earnRate!=null) {
            // The projected earnings are (current pledge + new amount) × rate, rounded to two
            // places and shown with the unit. For example, 1000 + 500 at 0.002 gives 3.000, which
            // is shown as "3" followed by the unit.
            BigDecimal pledge = pledgeNum.add(inputAmount);
            BigDecimal temp = pledge.multiply(earnRate);
            temp = temp.setScale(scale, BigDecimal.ROUND_HALF_UP);//保留小数
            String revenue = temp.stripTrailingZeros().toPlainString();
            revenue += " "+getString(R.string.util);
            earningsView.setText(revenue);    //存入后的预计总收益
        }

    }
}
