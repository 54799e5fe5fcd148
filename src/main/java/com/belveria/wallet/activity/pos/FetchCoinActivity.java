/*
 * Lets the user enter an amount to withdraw, keeps the text field in a valid decimal form while
 * they type, and sends the amount to the server. The base-class hooks set the layout in initData,
 * find the views in initListeners, read the "amount" extra into the available label in
 * initViewModel, and attach listeners in loadData. initViewModel writes to availableView, so it
 * must run after initListeners has found that view. onTextChanged decides whether submit is
 * enabled. startPush posts the trimmed text and closes the screen only when the server answers
 * with code 200.
 */
package com.belveria.wallet.activity.pos;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseErr;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

import java.math.BigDecimal;

public class FetchCoinActivity extends BaseActivity implements TextWatcher {

    private TextView submitView, titleView;
    private TextView availableView;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_pos_fetch_coin);
    }

    private EditText amountEdit;
    /**
     * Maximum number of digits kept after the decimal point. For example, "1.234" is cut back to
     * "1.23".
     */
    private int decimalPlaces = 2;

    @Override
    protected void initListeners() {
        super.initListeners();
        amountEdit = findViewById(R.id.et_get_amount);
        availableView = findViewById(R.id.tv_available_fetch);
        submitView = findViewById(R.id.tv_submit);

        titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
        setTitleText(getString(R.string.withdraw_confirmation));
        showBackButtonWithIcon(true, R.mipmap.ic_back_white);
        findViewById(R.id.titleBarView).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_eusc_bcak));

        // Submit starts disabled, and only onTextChanged turns it on, once the field parses to a
        // value above zero.
        submitView.setEnabled(false);
        setLineVisible(false);

    }

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
    }

    /**
     * amount is parsed from the intent extra in initViewModel, and inputAmount is parsed from the
     * field on each edit.
     */
    private BigDecimal amount;
    private BigDecimal inputAmount;

    @Override
    protected void loadData() {
        super.loadData();
        submitView.setOnClickListener(this::onSubmitClick);
        amountEdit.addTextChangedListener(this);
    }

    private void onSubmitClick(View v) {
        startPush();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // A missing or empty extra shows a toast and closes the screen. Otherwise the text is
        // parsed with BigDecimal and shown unchanged as the available balance.
        String amountStr = getIntent().getStringExtra("amount");
        if (TextUtils.isEmpty(amountStr)) {
            ToastUtils.showToast(activity, "参数错误");
            finish();
        } else {
            amount = new BigDecimal(amountStr);
            amount.stripTrailingZeros();
            availableView.setText(amountStr);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each setText below calls this method again with the corrected text. The branches that
        // return therefore leave the remaining checks to that nested call.
        int length = s.length();
        // allow at most one decimal point
        if (length > 0) {
            // The dot count is the length minus the length with dots removed. For "1.2.", 4 - 2 =
            // 2 > 1, so the last character is dropped and the field becomes "1.2".
            if (length - s.toString().replace(".", "").trim().length() > 1) {
                amountEdit.setText(s.subSequence(0, s.toString().trim().length() - 1));
                amountEdit.setSelection(amountEdit.getText().length());
                return;
            }
        }
        // cut off digits beyond the allowed decimal places
        if (s.toString().contains(".")) {
            // The number of characters after the point is length - 1 - index. For "1.234" that is
            // 5 - 1 - 1 = 3 > 2, so the text is cut to index + 2 + 1 = 4 characters, giving
            // "1.23".
            if ((s.length() - 1) - (s.toString().indexOf(".")) > decimalPlaces) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalPlaces + 1);
                amountEdit.setText(s);
                amountEdit.setSelection(s.length());
            }
        }
        // a lone "." becomes "0."
        if (s.toString().trim().substring(0).equals(".")) {
            // The cursor is placed after "0." so typing continues in the fraction.
            s = "0" + s;
            amountEdit.setText(s);
            amountEdit.setSelection(2);
        }

        // drop a leading zero that is not followed by "."
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            // "05" becomes "5" and "00" becomes "0", but "0.5" is kept because its second
            // character is the point.
            if (!s.toString().substring(1, 2).equals(".")) {
                amountEdit.setText(s.subSequence(1, s.length()));
                amountEdit.setSelection(1);
                return;
            }
        }
        if (s.toString().trim().length() > 0) {
            String temp = s.toString();
            inputAmount = new BigDecimal(temp);
            inputAmount.stripTrailingZeros();
            // compareTo gives 1 only for a positive value, so "0", "0." and "0.00" all leave
            // submit disabled.
            int val = inputAmount.compareTo(new BigDecimal(0));
            if (val == 1) {
                submitView.setEnabled(true);
            } else {
                submitView.setEnabled(false);
            }
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void startPush() {
        String value = amountEdit.getText().toString().trim();
        // This guard catches the plain zero forms even though the button state already blocks
        // them.
        if (TextUtils.isEmpty(value) || "0".equals(value) || "0.".equals(value)) {
            ToastUtils.showToast(activity, "请输入提取数目");
            return;
        }
        // The loading dialog is hidden again in both callbacks below.
        showLoadingDialog();
        EuscCloudProto proto = new EuscCloudProto();
        EuscCloudProto.CoinTransferRequest request = new EuscCloudProto.CoinTransferRequest(value);
        proto.fetchCoinAddr(request, new ProtoBase.ResultCallback<BaseErr>() {

            @Override
            public void onSuccess(BaseErr data) {
                hideLoadingDialog();
                if (data != null) {
                    // The server message is shown whatever the code is. Only code 200 closes the
                    // screen, and other codes keep the form open for another try.
                    ToastUtils.showToast(activity, TextUtils.isEmpty(data.msg) ? "" : data.msg);
                    if (data.code == 200){
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String errStr, BaseErr errBean) {
                hideLoadingDialog();
                // When the error carries no message, the generic try_later text is shown instead.
                ToastUtils.showToast(activity, TextUtils.isEmpty(errBean.msg) ? getString(R.string.try_later) : errBean.msg);
            }
        });
    }
}
