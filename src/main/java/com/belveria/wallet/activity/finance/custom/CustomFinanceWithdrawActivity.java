/*
 * Shows the redeem screen for one held asset record: its id comes from the Intent extra "recdId",
 * the record is fetched, and the reply is bound into withdrawInfo. The amount field cannot be
 * edited; it is filled only by the put-all link, the profit and whole selectors, or by binding.
 * Each change to that field recomputes the fee and, for interval products, an early-exit penalty.
 * For "financial" assets, submitting requires a redemption type and may first ask for
 * confirmation; the withdraw request then sends the record id with that type and finishes with
 * RESULT_OK on success.
 */
package com.belveria.wallet.activity.finance.custom;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractWithdrawDao;
import com.belveria.wallet.dao.ContractWithdrawEntity;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;

import java.math.BigDecimal;

/**
 * 赎回界面
 */
public class CustomFinanceWithdrawActivity extends BaseActivity {

    private static final String TAG = "ContractFinanceRechargeActivity";
    private GeneralSettingItem coinSetting;
    private CombineEditText amountInput;
    private Button submitButton;
    private TextView balanceText;
    private TextView putAllText;
    private TextView feeText;
    private String recordId;
    /**
     * Null until bindWithdrawInfo stores a fetched record; the fee refresh, validation, record
     * button and the fill-in handlers all read it.
     */
    private ContractWithdrawEntity withdrawInfo;
    private TextView profitSelectText;
    private TextView wholeSelectText;
    private LinearLayout selectLayout;
    private LinearLayout breakContractLayout;
    private TextView breakContractText;

    /**
     * True only when the fetched assetType is "financial"; it decides whether the type selector is
     * shown and whether selectedType is sent.
     */
    private boolean isFinancial = false;
    /**
     * Holds one of NONE_TYPE, PROFIT_TYPE or WHOLE_TYPE and starts as NONE_TYPE until the user
     * taps a selector.
     */
    private String selectedType = "-1";
    private final String NONE_TYPE = "-1";
    private final String PROFIT_TYPE = "0";
    private final String WHOLE_TYPE = "1";

    /**
     * Inflates the layout and binds views; the amount field is made read-only and bold here, so
     * only code can change its value.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        setContentView(R.layout.activity_contract_finance_withdraw);
        showBackButton(true);
        setTitleText(getString(R.string.withdraw_finance));

        coinSetting = (GeneralSettingItem) findViewById(R.id.coinGsi);
        coinSetting.hideArrow();

        profitSelectText = (TextView) findViewById(R.id.profitSelectTv);
        wholeSelectText = (TextView) findViewById(R.id.wholeSelectTv);
        selectLayout = (LinearLayout) findViewById(R.id.selectLl);

        amountInput = (CombineEditText) findViewById(R.id.amountCet);
        amountInput.setLeftIconVisible(false);
        amountInput.setEditable(false);

        if (null != amountInput.getEditText()) {
            amountInput.getEditText().setTextColor(ContextCompat.getColor(getActivity(), R.color.finance_blue));
            amountInput.getEditText().setTypeface(Typeface.DEFAULT_BOLD);
        }

        submitButton = (Button) findViewById(R.id.submitBtn);

        balanceText = (TextView) findViewById(R.id.balanceTv);

        putAllText = (TextView) findViewById(R.id.putAllTv);

        feeText = (TextView) findViewById(R.id.feeTv);

        breakContractLayout = (LinearLayout) findViewById(R.id.breakContractLl);

        breakContractText = (TextView) findViewById(R.id.breakContractTv);

        setRightButton(getString(R.string.record), 0, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();

                // Passes an empty id when proId is blank, so the record list still opens once
                // withdrawInfo has loaded.
                if (withdrawInfo != null) {
                    startActivity(new Intent(CustomFinanceWithdrawActivity.this.getActivity(), CustomFinanceChargeRecordListActivity.class)
                            .putExtra("id", StringUtils.isNotBlank(withdrawInfo.proId) ? withdrawInfo.proId : "")
                            .putExtra("type", IntervalProto.OperRecordsRequest.TYPE_ONE));
                }
            }

        });
    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            recordId = getIntent().getStringExtra("recdId");
            loadWithdrawInfo(recordId);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        // For financial assets with no type chosen, the user is prompted instead. Choosing whole
        // redemption of a non-expired "interval" product shows withdrawInfo.intervalMsg first.
        // Every other case submits directly.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinancial) {
                    if (selectedType.equals(NONE_TYPE)) {
                        ToastUtils.showLongToast(getActivity(), getString(R.string.select_type_hint));
                    } else if (selectedType.equals(WHOLE_TYPE) && "interval".equals(withdrawInfo.financialType) && !withdrawInfo.isExpire) {
                        // The dialog callback's onCancel is where the withdrawal actually starts,
                        // so this path submits only through the dialog.
                        DialogUtil.showConfirmDialog(getActivity(), "", withdrawInfo.intervalMsg, getString(R.string.withdraw_finance), getString(R.string.cancel), new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                startPush();
                            }
                        });
                    } else {
                        startPush();
                    }
                } else {
                    startPush();
                }

            }

        });

        amountInput.setLeftIconVisible(false);
        amountInput.setCombineEditTextListener(new SearchEditTextListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s != null && s.length() > 0) {
                    amountInput.setLeftIconVisible(false);
                } else {
                    amountInput.setLeftIconVisible(false);
                }

                // Every content change, including the programmatic ones from the selectors and
                // put-all, refreshes the fee and penalty rows from the new text.
                refreshFeeView(s.toString());
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                amountInput.setContent("");
            }
        });

        putAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != withdrawInfo && StringUtils.isNotBlank(withdrawInfo.principal)) {
                    // Fills in the raw principal string, with no rounding.
                    amountInput.setContent(withdrawInfo.principal);
                }
            }
        });

        profitSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedType is assigned before setContent so that the fee refresh triggered by
                // the new content already sees the chosen type.
                profitSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_selected, 0, 0, 0);
                wholeSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_unselect, 0, 0, 0);
                selectedType = PROFIT_TYPE;

                if (null != withdrawInfo && StringUtils.isNotBlank(withdrawInfo.earnings)) {
                    amountInput.setContent(withdrawInfo.earnings);
                }
            }
        });

        wholeSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profitSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_unselect, 0, 0, 0);
                wholeSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_selected, 0, 0, 0);
                selectedType = WHOLE_TYPE;

                if (null != withdrawInfo && StringUtils.isNotBlank(withdrawInfo.earnings) && StringUtils.isNotBlank(withdrawInfo.principal)) {
                    // Whole redemption is earnings plus principal, summed exactly with BigDecimal;
                    // for example, earnings "1.5" and principal "100" give "101.5".
                    String amount = new BigDecimal(withdrawInfo.earnings).add(new BigDecimal(withdrawInfo.principal)).toPlainString();
                    amountInput.setContent(amount);
                }
            }
        });

    }


    /**
     * Returns early until a record with a coin name has loaded. The fee is firstFee, or "0" when
     * that is blank. When calFee is set and a feeRate exists, amount times feeRate is added to it.
     */
    private void refreshFeeView(String amount) {
        LogUtils.logDebug(TAG, "refreshExchangeToCoinAndFeeDataView->" + amount);

        try {
            if (withdrawInfo == null || !StringUtils.isNotBlank(withdrawInfo.coinName)) {
                return;
            }

            String firstFee = "0";

            if (StringUtils.isNotBlank(withdrawInfo.firstFee)) {
                firstFee = withdrawInfo.firstFee;
            }

            // Example: firstFee 0.1, amount 100 and feeRate 0.002 give 0.1 + 0.200 = 0.300, which
            // is then shown to 8 decimal places.
            if (withdrawInfo.calFee && StringUtils.isNotBlank(withdrawInfo.feeRate)) {
                BigDecimal firstFeeBigDecimal = new BigDecimal(firstFee);
                BigDecimal amountBigDecimal = new BigDecimal(amount);
                String feeRate = withdrawInfo.feeRate;
                BigDecimal feeRateBigDecimal = new BigDecimal(feeRate);

                BigDecimal realTotalBigDecimal = firstFeeBigDecimal.add(amountBigDecimal.multiply(feeRateBigDecimal));

                firstFee = realTotalBigDecimal.toPlainString();

            }
            feeText.setText(StringUtils.formatScaleTrimmed(firstFee, 8) + " " + withdrawInfo.coinName);

            // The penalty row is shown only for whole redemption of a financial, non-expired
            // "interval" product; any other combination hides it.
            if (!selectedType.equals(WHOLE_TYPE) || !isFinancial || !"interval".equals(withdrawInfo.financialType) || withdrawInfo.isExpire) {
                breakContractLayout.setVisibility(View.GONE);
            } else {
                breakContractLayout.setVisibility(View.VISIBLE);

                if (StringUtils.isNotBlank(withdrawInfo.penalRate) && StringUtils.isNotBlank(withdrawInfo.rate) && StringUtils.isNotBlank(withdrawInfo.formerProRate) && StringUtils.isNotBlank(withdrawInfo.intervalDays) && StringUtils.isNotBlank(withdrawInfo.principal)) {

                    Double rate = Double.parseDouble(withdrawInfo.rate);
                    Double formerProRate = Double.parseDouble(withdrawInfo.formerProRate);
                    Double penalRate = Double.parseDouble(withdrawInfo.penalRate);
                    int howLongDayChangeRate = Integer.parseInt(withdrawInfo.intervalDays);
                    String principal = withdrawInfo.principal;
                    BigDecimal principalBigDecimal = new BigDecimal(principal);

                    // The penalty rate is penalRate plus the rate difference times intervalDays.
                    // For example, 0.01 + (0.05 − 0.03) × 2 ≈ 0.05, and on principal 1000 that is
                    // about 50. Because new BigDecimal(Double) keeps the double's full binary
                    // expansion, the product carries many digits until it is formatted.
                    Double penaltyInterestRate = penalRate + (rate - formerProRate) * howLongDayChangeRate;
                    String breakContractFee = principalBigDecimal.multiply(new BigDecimal(penaltyInterestRate)).toPlainString();

                    breakContractText.setText(StringUtils.formatScaleTrimmed(breakContractFee, 8) + " " + withdrawInfo.coinName);
                }

            }

        } catch (Exception e) {
            // A parse failure at any step stops the refresh there: rows already updated keep their
            // new text, and later rows keep their previous text.
            e.printStackTrace();
        }

    }

    /**
     * Fetches the record asynchronously; only a successful reply with a result object reaches
     * bindWithdrawInfo.
     */
    private void loadWithdrawInfo(@NonNull String recordId) {
        LogUtils.logInfo(TAG, "fetchProductInfo->" + recordId);
        if (StringUtils.isBlank(recordId)) {
            return;
        }
        showLoadingDialog();
        final IntervalProto mContractProto = new IntervalProto();
        mContractProto.requestAssetById(new IntervalProto.AssetByIdRequest(recordId), new ProtoBase.ResultCallback<ContractWithdrawDao>() {
            @Override
            public void onSuccess(ContractWithdrawDao dao) {
                hideLoadingDialog();

                if (dao != null && dao.result != null) {
                    bindWithdrawInfo(dao.result.result);
                }

            }

            @Override
            public void onFailure(String message, ContractWithdrawDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), message);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    private void startPush() {
        if (!checkWithdrawAmount()) {
            return;
        }
        if (null == withdrawInfo || StringUtils.isBlank(recordId)) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }

        showLoadingDialog();
        IntervalProto mContractProto = new IntervalProto();

        // Non-financial assets always send type "0"; financial ones send the chosen selectedType,
        // which the click handler has already kept from being NONE_TYPE.
        String type = "0";

        if (isFinancial) {
            type = selectedType;
        }

        mContractProto.requestWithdraw(new IntervalProto.WithdrawRequest(recordId, type), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao dao) {
                hideLoadingDialog();

                ToastUtils.showToast(getActivity(), getString(R.string.withdraw_success));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message, BaseDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), message);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }

        });
    }

    /**
     * Returns false silently until the principal is known. It shows input_validate_amount for
     * empty or unparseable input and rejects zero; any other parseable amount passes.
     */
    private boolean checkWithdrawAmount() {
        if (amountInput == null || withdrawInfo == null ||
                StringUtils.isBlank(withdrawInfo.principal)) {
            return false;
        }

        if (StringUtils.isBlank(amountInput.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }

        try {
            Double amountDouble = new BigDecimal(amountInput.getContent().trim()).doubleValue();
            Double balanceDouble = new BigDecimal(withdrawInfo.principal).doubleValue();


            if (amountDouble == 0) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.not_sufficient_funds));
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }

        return true;
    }

    /**
     * A null entity only shows try_later and leaves the previous withdrawInfo in place.
     */
    private void bindWithdrawInfo(ContractWithdrawEntity info) {
        LogUtils.logDebug(TAG, "initDataView");
        if (info == null) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }

        this.withdrawInfo = info;
        coinSetting.setSettingIcon(info.icon);
        coinSetting.setSettingName(info.assetName);
        amountInput.setUnitText("" + info.coinName);

        isFinancial = "financial".equals(this.withdrawInfo.assetType);

        if (isFinancial) {
            if (StringUtils.isNotBlank(info.principal)) {
                balanceText.setText(StringUtils.formatScaleTrimmed(info.principal, 8) + " " + info.coinName);
            }
            // The penalty row is made visible for any non-"current", non-expired product before a
            // type is chosen; refreshFeeView then applies the stricter rule on each amount change.
            if (isFinancial && !"current".equals(this.withdrawInfo.financialType) && !withdrawInfo.isExpire) {
                breakContractLayout.setVisibility(View.VISIBLE);
            }
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            // Non-financial assets have no type selector, so the field is prefilled with the
            // earnings, and that value is what gets validated on submit.
            if (null != this.withdrawInfo && StringUtils.isNotBlank(this.withdrawInfo.earnings)) {
                amountInput.setContent(this.withdrawInfo.earnings);
            }
        }
    }
}
