/*
 * Lets the user deposit an amount into a contract finance product or, when a redelivery amount
 * arrives in the intent, reinvest that amount. The launching intent supplies the product id and
 * the optional redelivery amount. The product is then fetched and bound into productInfo, which
 * the balance line, the fill-all shortcut, validation and both submit paths read. A plain deposit
 * sends buyProduct and a redelivery sends repInvest. Each checks the amount first and, on success,
 * sets RESULT_OK and finishes the screen.
 */
package com.belveria.wallet.activity.finance.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractProductInfoDao;
import com.belveria.wallet.dao.ContractProductInfoEntity;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ContractFinanceRechargeActivity extends BaseActivity {

    private static final String TAG = "ContractFinanceRechargeActivity";
    private GeneralSettingItem coinSettingItem;
    private CombineEditText amountInput;
    private Button submitButton;
    /**
     * Null until the product fetch returns a non-null entity. While it is null, validateAmount
     * returns false silently, so taps on submit do nothing.
     */
    private ContractProductInfoEntity productInfo;
    private TextView balanceView;
    private TextView putAllView;
    private String productId;
    private String coinName;
    /**
     * Never reassigned in this class, so the converted side of the balance line always carries
     * this unit.
     */
    private String currencyUnit = "USD";
    /**
     * A non-blank value puts the screen in redelivery mode. The balance title, the balance line,
     * the fill-all shortcut, the validation balance and the choice of request all branch on it. It
     * is assigned only from the intent.
     */
    private String redeliveryAmount;
    private TextView balanceTitleView;
    private ImageView logoView;
    private TextView nameView;

    @Override
    protected void initListeners() {
        super.initListeners();
        // The lookups below depend on this layout. initViewModel and loadData then use the fields
        // assigned here, such as balanceTitleView and amountInput, so this must run before them.
        setContentView(R.layout.activity_contract_finance_recharge);
        showBackButton(true);
        setTitleText(getString(R.string.deposite_in));
        coinSettingItem = ((GeneralSettingItem) findViewById(R.id.coinGsi));
        coinSettingItem.setBgColor(R.color.bg_eusc_main);
        coinSettingItem.setDividerAndNameColor(R.color.bg_eusc_main, R.color.bg_eusc_bcak);
        coinSettingItem.hideArrow();
        amountInput = ((CombineEditText) findViewById(R.id.amountCet));
        amountInput.setTextColors(R.color.bg_eusc_main, R.color.bg_eusc_main_a50, R.color.bg_eusc_main, Color.WHITE);
        submitButton = ((Button) findViewById(R.id.submitBtn));
        balanceView = (TextView) findViewById(R.id.balanceTv);
        putAllView = (TextView) findViewById(R.id.putAllTv);
        balanceTitleView = (TextView) findViewById(R.id.balanceTitleTv);
        logoView = (ImageView)findViewById(R.id.iv_finance_logo);
        nameView = (TextView)findViewById(R.id.tv_finance_name);

        setRightButton(getString(R.string.record), 0, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                // Before the product has loaded, the tap does nothing. Afterwards it opens the
                // record list for this product's id, with TYPE_ZERO as the record type.
                if (productInfo != null && StringUtils.isNotBlank(productInfo.id)) {
                    startActivity(new Intent(getActivity(), ContractFinanceChargeRecordListActivity.class)
                            .putExtra("id", productInfo.id)
                            .putExtra("type", EuscCloudProto.OperRecdRequest.TYPE_ZERO));
                }
            }
        });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            productId = getIntent().getStringExtra("id");
            LogUtils.log("存入界面proId" + productId);
            coinName = getIntent().getStringExtra("coin_name");
            redeliveryAmount = getIntent().getStringExtra("redelivery_amount");
            if (StringUtils.isNotBlank(redeliveryAmount)) {
                balanceTitleView.setText(R.string.balance_of_again);
            } else {
                balanceTitleView.setText(getString(R.string.balance));
            }
            // If the id extra is blank, loadProductInfo returns at once and productInfo stays
            // null, so the balance line is never filled and every submit is ignored.
            loadProductInfo(productId);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        amountInput.setLeftIconVisible(false);
        amountInput.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The left icon works as a clear button. It shows only while the field holds text,
                // and clicking it empties the field.
                if (s != null && s.length() > 0) {
                    amountInput.setLeftIconVisible(true);
                } else {
                    amountInput.setLeftIconVisible(false);
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                amountInput.setContent("");
            }
        });
        putAllView.setVisibility(View.INVISIBLE);
        putAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the field with the whole spendable amount in currencyUnit. That is either
                // the redelivery amount as given or the coin balance times exRate: coinAmount 12.5
                // at rate 2 gives 25.0 before formatScaleTrimmed with scale 4. If no product is
                // loaded and there is no redelivery amount, nothing changes.
                if (StringUtils.isNotBlank(redeliveryAmount)) {
                    amountInput.setContent(StringUtils.formatScaleTrimmed(redeliveryAmount, 4));
                } else if (productInfo != null && StringUtils.isNotBlank(productInfo.coinAmount))
                    amountInput.setContent(StringUtils.formatScaleTrimmed(multiplyByExRate(productInfo.coinAmount), 4));
            }
        });
    }

    private void onSubmitClick(View view) {
        // Both paths validate the amount first and differ only in the request sent and in what
        // happens after success.
        if (StringUtils.isNotBlank(redeliveryAmount)) {
            submitRedelivery();
        } else {
            startPush();
        }
    }

    /**
     * Converts a currencyUnit amount back to coin units and rounds the quotient to 4 places with
     * HALF_EVEN, e.g. 30 / 7 gives 4.2857. It returns an empty string when the value, the product
     * or its rate is missing. It also returns one when parsing throws, or when a zero rate makes
     * divide throw ArithmeticException.
     */
    private String divideByExRate(String value) {
        if (StringUtils.isBlank(value) || productInfo == null || StringUtils.isBlank(productInfo.exRate)) {
            return "";
        }
        String result;
        try {
            BigDecimal bigValue = new BigDecimal(value);
            BigDecimal exRate = new BigDecimal(productInfo.exRate);
            BigDecimal lastData = bigValue.divide(exRate, 4, RoundingMode.HALF_EVEN);
            result = lastData.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Converts coin units to currencyUnit with an exact, unrounded product whose scale is the sum
     * of both scales, e.g. 1.25 × 0.80 gives 1.0000. On missing input or a parse failure it
     * returns an empty string, as divideByExRate does.
     */
    private String multiplyByExRate(String value) {
        if (StringUtils.isBlank(value) || productInfo == null || StringUtils.isBlank(productInfo.exRate)) {
            return "";
        }
        String result;
        try {
            BigDecimal bigValue = new BigDecimal(value);
            BigDecimal exRate = new BigDecimal(productInfo.exRate);
            BigDecimal lastData = bigValue.multiply(exRate);
            result = lastData.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    private void loadProductInfo(@NonNull String id) {
        // A blank id returns before the loading dialog is shown, so no matching hide is needed.
        if (StringUtils.isBlank(id)) {
            return;
        }
        showLoadingDialog();
        new EuscCloudProto().fetchProductInfo(new EuscCloudProto.ProductInfoRequest(id),
                new ProtoBase.ResultCallback<ContractProductInfoDao>() {
                    @Override
                    public void onSuccess(ContractProductInfoDao dao) {
                        hideLoadingDialog();
                        // If dao or dao.result is missing, the dialog is only hidden. If the
                        // wrapper is present but its inner result is null, bindProductInfo shows
                        // the try-later toast.
                        if (dao != null && dao.result != null) {
                            bindProductInfo(dao.result.result);
                        }
                    }

                    @Override
                    public void onFailure(String msg, ContractProductInfoDao dao) {
                        hideLoadingDialog();
                        // The server message is always toasted. handleErrorCode also runs, with
                        // the code, url and text, only when the response carries a result.
                        ToastUtils.showToast(getActivity(), msg);
                        if (dao != null && dao.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                        }
                    }
                });
    }

    private void startPush() {
        LogUtils.log(TAG, "redelivery");
        // validateAmount already returns false when productInfo is null. So the try-later toast
        // below is reached only for a loaded product whose id is blank.
        if (!validateAmount()) {
            return;
        }
        if (productInfo == null || StringUtils.isBlank(productInfo.id)) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
        showLoadingDialog();
        // The trimmed field text is sent as the amount, the same string validateAmount parsed.
        new EuscCloudProto().buyProduct(new EuscCloudProto.BuyProRequest(productInfo.id,
                amountInput.getContent().trim()), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao dao) {
                hideLoadingDialog();
                if (dao != null && StringUtils.isNotBlank(dao.msg)) {
                    ToastUtils.showLongToast(getActivity(), dao.msg);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.transfer_success));
                }
                // startPush is reached only through onSubmitClick with a blank redeliveryAmount.
                // So on success it opens the asset list with fixed coin name and id extras before
                // setting the result and closing.
                if (StringUtils.isBlank(redeliveryAmount)) {
                    startActivity(new Intent(getActivity(), ContractFinanceAssetListActivity.class)
                            .putExtra("coin_name", "PET")
                            .putExtra("id", "97"));
                    LogUtils.log("ContractFinanceAssetListActivity 复投1-----------1");
                }

                // RESULT_OK is set before finish so that a caller that started this screen for a
                // result receives it.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String msg, BaseDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * 重新投入
     */
    private void submitRedelivery() {
        LogUtils.log(TAG, "redelivery");
        if (!validateAmount()) {
            return;
        }
        if (productInfo == null || StringUtils.isBlank(productInfo.id)) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
        showLoadingDialog();
        // Same checks, toasts and error handling as startPush, but repInvest is sent and success
        // only sets the result and closes, without opening the asset list.
        new EuscCloudProto().repInvest(new EuscCloudProto.RepInvestRequest(productInfo.id,
                amountInput.getContent().trim()), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao dao) {
                hideLoadingDialog();
                if (dao != null && StringUtils.isNotBlank(dao.msg)) {
                    ToastUtils.showLongToast(getActivity(), dao.msg);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.transfer_success));
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String msg, BaseDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    private boolean validateAmount() {
        // Returns false with no message while the product or any of its coin, min and max amounts
        // is missing.
        if (amountInput == null || productInfo == null
                || StringUtils.isBlank(productInfo.coinAmount)
                || StringUtils.isBlank(productInfo.minAmount)
                || StringUtils.isBlank(productInfo.maxAmount)) {
            return false;
        }
        if (StringUtils.isBlank(amountInput.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }
        try {
            // Comparisons use doubles parsed from the strings. A non-numeric entry throws here and
            // is caught below, which shows the invalid-amount toast.
            Double amount = new BigDecimal(amountInput.getContent().trim()).doubleValue();
            // The amount is in currencyUnit, so the coin balance is converted at exRate as the
            // balance line shows it.
            Double balance = new BigDecimal(multiplyByExRate(productInfo.coinAmount)).doubleValue();
            // In redelivery mode, the redelivery amount replaces the balance as given, with no
            // rate conversion. The conversion above still runs first, so a missing exRate makes
            // that parse throw and fails validation even here.
            if (StringUtils.isNotBlank(redeliveryAmount)) {
                balance = new BigDecimal(redeliveryAmount).doubleValue();
            }
            Double minAmount = new BigDecimal(productInfo.minAmount).doubleValue();
            Double maxAmount = new BigDecimal(productInfo.maxAmount).doubleValue();
            // Checks run in this order and the first hit decides the message. Take balance 20, min
            // 5 and max 50: an entry of 0 gives insufficient funds, 25 gives the over-balance
            // message, 3 gives the minimum message and 10 passes. An entry above both the balance
            // and the max reports the balance message.
            if (balance < 0 || amount == 0) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.not_sufficient_funds));
                return false;
            } else if (balance < amount) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.transfer_amount_no_bigger_than_balance));
                return false;
            } else if (maxAmount < amount) {
                // The limit is appended through Double.toString, so a max of 50 reads as 50.0.
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.no_bigger_than) + maxAmount.toString());
                return false;
            } else if (minAmount > amount) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.no_litter_than) + minAmount.toString());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }
        return true;
    }

    private void bindProductInfo(ContractProductInfoEntity productInfo) {
        LogUtils.log(TAG, "initDataView");
        if (productInfo == null) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
        // Only the financialType "current" keeps the amount editable. Any other value, null
        // included, disables the edit text, so the amount stays at the minAmount set below.
        if ("current".equals(productInfo.financialType)) {
            setTitleText(getString(R.string.deposite_in) + getString(R.string.flexible_project));
        } else {
            setTitleText(getString(R.string.deposite_in) + getString(R.string.regular_project));
            amountInput.getEditText().setEnabled(false);
        }
        amountInput.setShowDeleteBtn(false);
        // The field is prefilled with minAmount. For a non-current product, that is the only
        // amount that can be submitted.
        amountInput.setContent(productInfo.minAmount);
        amountInput.setShowDeleteBtn(false);
        // The field is assigned only here, after the null check, so a null product never replaces
        // an earlier one.
        this.productInfo = productInfo;
        coinSettingItem.setSettingIcon(productInfo.icon);
        coinSettingItem.setSettingName(productInfo.name);
        // The logo is loaded only for a non-empty icon. Otherwise the image from the layout stays.
        if (!TextUtils.isEmpty(productInfo.icon)) {
            com.bumptech.glide.Glide.with(activity).load(productInfo.icon).crossFade().into(logoView);
        }
        nameView.setText(TextUtils.isEmpty(productInfo.name)?"":productInfo.name);
        String coinAmount = productInfo.coinAmount;
        // In redelivery mode, the coin side is derived by dividing the redelivery amount by
        // exRate: 30 at rate 7 shows 4.2857 coin against 30 currencyUnit. Otherwise the coin
        // balance is shown first and its product with exRate fills the currencyUnit side. A
        // missing or zero rate passes an empty string for the derived side.
        if (StringUtils.isNotBlank(redeliveryAmount)) {
            balanceView.setText(StringUtils.formatScaleTrimmed(divideByExRate(redeliveryAmount), 4) + " "
                    + productInfo.coinName + "≈" + StringUtils.formatScaleTrimmed(redeliveryAmount, 4) + " "
                    + currencyUnit);
        } else {
            balanceView.setText(StringUtils.formatScaleTrimmed(coinAmount, 4) + " "
                    + productInfo.coinName + "≈" + StringUtils.formatScaleTrimmed(multiplyByExRate(coinAmount), 4) + " "
                    + currencyUnit);
        }
    }
}
