/*
 * Drives the withdrawal screen for one contract finance holding. The record id from the launching
 * intent is used to fetch the holding's ContractWithdrawEntity, which initDataView stores and uses
 * to fill the header, balance and default amount. Every later calculation reads that shared
 * entity. Each edit of the amount field runs calculateExchange, which turns USD figures into coin
 * units by dividing by exRate and derives the fee and, for interval holdings, a break-contract
 * penalty. Submitting goes through checkInput, and for a whole withdrawal of an unexpired interval
 * product through a confirmation dialog, before startPush sends the withdrawal and closes the
 * screen with RESULT_OK.
 */
package com.belveria.wallet.activity.finance.contract;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractWithdrawDao;
import com.belveria.wallet.dao.ContractWithdrawEntity;
import com.belveria.wallet.proto.EuscCloudProto;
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
import java.math.RoundingMode;

/**
 * 合约理财提现
 */
public class ContractFinanceWithdrawActivity extends BaseActivity {

    private static final String TAG = "ContractFinanceRechargeActivity";

    /**
     * Label shown after principal and input amounts. These amounts are divided by exRate to get
     * coin amounts.
     */
    private String unit = "USD";
    private TextView profitSelectText, wholeSelectText;
    private CombineEditText amountInput;
    private GeneralSettingItem coinSetting;
    private Button submitButton;
    private TextView balanceText, putAllText, feeText, breakContractText;
    private String recordId;
    private ImageView financeLogo;
    private TextView financeName;
    /**
     * Null until fetchProductInfo succeeds. Handlers that read it check for null first, except the
     * submit handler's interval check. That check runs only when isFinancial is already true,
     * which is set after this field.
     */
    private ContractWithdrawEntity withdrawEntity;
    private TextView exchangeShowText;
    private LinearLayout selectLayout, breakContractLayout;
    /**
     * True only when the loaded asset's assetType is "financial". It decides whether the
     * profit/whole choice is shown and whether selectedType is sent.
     */
    private boolean isFinancial = false;

    /**
     * Holds one of the three TYPE_ constants below; for financial assets it is the type sent with
     * the withdrawal.
     */
    private String selectedType = "-1";
    private final String TYPE_NONE = "-1";
    private final String TYPE_PROFIT = "0";
    private final String TYPE_WHOLE = "1";

    @Override
    protected void initListeners() {
        super.initListeners();

        // Views are looked up here, so loadData and initDataView, which use these fields, depend
        // on this method having run first.
        setContentView(R.layout.activity_contract_finance_withdraw);
        showBackButton(true);
        setTitleText(getString(R.string.withdraw_finance));

        coinSetting = (GeneralSettingItem) findViewById(R.id.coinGsi);
        coinSetting.setDividerAndNameColor(R.color.bg_eusc_bcak, R.color.bg_eusc_main);
        coinSetting.hideArrow();

        profitSelectText = (TextView) findViewById(R.id.profitSelectTv);
        wholeSelectText = (TextView) findViewById(R.id.wholeSelectTv);
        selectLayout = (LinearLayout) findViewById(R.id.selectLl);

        amountInput = (CombineEditText) findViewById(R.id.amountCet);
        amountInput.setLeftIconVisible(false);
        amountInput.setEditable(false);
        amountInput.setTextColors(R.color.bg_eusc_main, R.color.bg_eusc_main_a50, R.color.bg_eusc_main, -1);
        submitButton = (Button) findViewById(R.id.submitBtn);
        balanceText = (TextView) findViewById(R.id.balanceTv);
        putAllText = (TextView) findViewById(R.id.putAllTv);
        feeText = (TextView) findViewById(R.id.feeTv);
        breakContractLayout = (LinearLayout) findViewById(R.id.breakContractLl);
        breakContractText = (TextView) findViewById(R.id.breakContractTv);
        exchangeShowText = (TextView) findViewById(R.id.exchangeShowTv);
        financeLogo = (ImageView) findViewById(R.id.iv_finance_logo);
        financeName = (TextView) findViewById(R.id.tv_finance_name);
        // The record button's action is wired to the callback's onCancel. It does nothing until
        // the holding has loaded, and it passes an empty id when proId is blank.
        setRightButton(getString(R.string.record), 0, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (withdrawEntity != null) {
                    startActivity(new Intent(getActivity(), ContractFinanceChargeRecordListActivity.class)
                            .putExtra("id", StringUtils.isNotBlank(withdrawEntity.proId) ? withdrawEntity.proId : ""
                            ).putExtra("type", EuscCloudProto.OperRecdRequest.TYPE_ONE));
                }
            }
        });

        // Starts with the profit option marked and selected; the whole option is hidden at the end
        // of this method.
        profitSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_selected, 0, 0, 0);
        wholeSelectText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_finance_radio_unselect, 0, 0, 0);
        selectedType = TYPE_PROFIT;
        // Prefills the amount only if the entity is already present; initDataView repeats this
        // once the fetch returns.
        if (withdrawEntity != null && StringUtils.isNotBlank(withdrawEntity.earnings)) {
            amountInput.setContent(withdrawEntity.earnings);
        }
        wholeSelectText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // The same id fetches the holding here and later serves as the record id of the
            // withdrawal request.
            recordId = getIntent().getStringExtra("recdId");
            fetchProductInfo(recordId);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three routes. A financial holding with no type chosen shows a hint. A
                // whole withdrawal of an unexpired interval product first asks for confirmation
                // with the server's intervalMsg. Everything else submits at once.
                if (isFinancial) {
                    if (selectedType.equals(TYPE_NONE)) {
                        ToastUtils.showLongToast(getActivity(), getString(R.string.select_type_hint));
                    } else if (selectedType.equals(TYPE_WHOLE) && "interval".equals(withdrawEntity.financialType) && !withdrawEntity.isExpire) {
                        DialogUtil.showConfirmDialog(getActivity(), "", withdrawEntity.intervalMsg, getString(R.string.withdraw_finance), getString(R.string.cancel), new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                // The dialog's onCancel callback is the path that goes on to
                                // submit.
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
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                if (charSequence != null && charSequence.length() > 0) {
                    amountInput.setLeftIconVisible(false);
                } else {
                    amountInput.setLeftIconVisible(false);
                }
                // Recomputes the coin conversion, fee and penalty on every edit of the amount.
                calculateExchange(charSequence.toString());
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
                // Fills the field with the full principal when it is known.
                if (withdrawEntity != null && StringUtils.isNotBlank(withdrawEntity.principal)) {
                    amountInput.setContent(withdrawEntity.principal);
                }
            }
        });
    }

    /**
     * Derives the shown coin equivalent, fee and break-contract penalty from the typed USD amount.
     * For example, amount 100 at exRate 7 gives 100/7 at four places, half-even, which is 14.2857,
     * shown with coinName. A blank amount just clears the conversion text.
     */
    private void calculateExchange(String charSequence) {
        if (StringUtils.isBlank(charSequence)) {
            exchangeShowText.setText("");
        } else {
            try {
                if (withdrawEntity != null && StringUtils.isNotBlank(withdrawEntity.exRate) && StringUtils.isNotBlank(withdrawEntity.coinName)) {
                    // If the amount or rate cannot be parsed, the conversion shows 0 instead of
                    // stopping. If a later step fails to parse, the outer catch skips the
                    // remaining updates.
                    String result = "0";
                    try {
                        BigDecimal amount = new BigDecimal(charSequence);
                        BigDecimal exchangeRate = new BigDecimal(withdrawEntity.exRate);
                        result = amount.divide(exchangeRate, 4, BigDecimal.ROUND_HALF_EVEN).toPlainString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exchangeShowText.setText(result + " " + withdrawEntity.coinName);
                    // The fee is firstFee alone, or "0" when firstFee is blank. When calFee is set
                    // and feeRate is present, the fee is firstFee plus the converted amount times
                    // feeRate. For example, firstFee 1, feeRate 0.002 and 14.2857 converted give 1
                    // + 0.0285714 = 1.0285714, which is then formatted at scale 4.
                    String fee = "0";
                    if (StringUtils.isNotBlank(withdrawEntity.firstFee)) {
                        fee = withdrawEntity.firstFee;
                    }
                    if (withdrawEntity.calFee && StringUtils.isNotBlank(withdrawEntity.feeRate)) {
                        BigDecimal firstBigDecimal = new BigDecimal(fee);
                        BigDecimal amount = new BigDecimal(charSequence);
                        BigDecimal exchange = new BigDecimal(withdrawEntity.exRate);
                        BigDecimal rateBigDecimal = new BigDecimal(withdrawEntity.feeRate);
                        fee = firstBigDecimal.add(amount.divide(exchange, 4, RoundingMode.HALF_EVEN).multiply(rateBigDecimal)).toPlainString();
                    }
                    feeText.setText(StringUtils.formatScaleTrimmed(fee, 4) + " " + withdrawEntity.coinName);
                    // The penalty row is shown only for a whole withdrawal of a financial,
                    // interval-type holding that has not expired; otherwise it is hidden.
                    if (!selectedType.equals(TYPE_WHOLE) || !isFinancial || !"interval".equals(withdrawEntity.financialType) || withdrawEntity.isExpire) {
                        breakContractLayout.setVisibility(View.GONE);
                    } else {
                        breakContractLayout.setVisibility(View.VISIBLE);
                        // All five inputs must be present, or the row stays visible with its
                        // previous text.
                        if (StringUtils.isNotBlank(withdrawEntity.penalRate) && StringUtils.isNotBlank(withdrawEntity.rate) && StringUtils.isNotBlank(withdrawEntity.formerProRate) && StringUtils.isNotBlank(withdrawEntity.intervalDays) && StringUtils.isNotBlank(withdrawEntity.principal)) {
                            Double yearRate = Double.parseDouble(withdrawEntity.rate);
                            Double exRate = Double.parseDouble(withdrawEntity.formerProRate);
                            Double penalRate = Double.parseDouble(withdrawEntity.penalRate);
                            Integer intervalDays = Integer.parseInt(withdrawEntity.intervalDays);
                            String principal = withdrawEntity.principal;
                            // The penalty factor is the rate gap times the days plus the fixed
                            // penal rate. It is applied to the full principal, not the typed
                            // amount, and then converted to coins. For example, rate 0.001,
                            // formerProRate 0.0005, 30 days and penalRate 0.01 give about 0.025,
                            // so principal 1000 yields about 25, and 25/7 is about 3.5714 coins.
                            double total = (yearRate - exRate) * intervalDays + penalRate;
                            String interest = new BigDecimal(principal).multiply(new BigDecimal(total)).toPlainString();
                            // 换算
                            interest = new BigDecimal(interest).divide(new BigDecimal(withdrawEntity.exRate), 4, BigDecimal.ROUND_HALF_EVEN).toPlainString();
                            breakContractText.setText(StringUtils.formatScaleTrimmed(interest, 4) + " " + withdrawEntity.coinName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求产品资产信息
     *
     * @param proId
     */
    private void fetchProductInfo(@NonNull String proId) {
        LogUtils.d(TAG, "fetchProductInfo->" + proId);
        // A blank id returns before any request is made or loading dialog is shown.
        if (StringUtils.isBlank(proId)) {
            return;
        }
        showLoadingDialog();
        new EuscCloudProto().fetchAssetById(new EuscCloudProto.AssetByIdRequest(proId), new ProtoBase.ResultCallback<ContractWithdrawDao>() {
            @Override
            public void onSuccess(ContractWithdrawDao bean) {
                hideLoadingDialog();
                // A missing result on success is ignored without a message, so the screen keeps
                // its empty state.
                if (bean != null && bean.result != null) {
                    initDataView(bean.result.result);
                }
            }

            @Override
            public void onFailure(String message, ContractWithdrawDao bean) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), message);
                if (bean != null && bean.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), bean.code, bean.result.url, bean.result.desctxt);
                }
            }
        });
    }

    private void startPush() {
        if (checkInput()) {
            // The request needs both the loaded holding and the record id; without them the user
            // is told to try later.
            if (withdrawEntity != null && !StringUtils.isBlank(recordId)) {
                showLoadingDialog();
                EuscCloudProto proto = new EuscCloudProto();
                // Non-financial holdings always send the profit type, whatever is selected.
                String type = TYPE_PROFIT;
                if (isFinancial) {
                    type = selectedType;
                }
                proto.withdrawEarnings(new EuscCloudProto.WithdrawEarningsRequest(recordId, type), new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao base) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), getString(R.string.withdraw_success));
                        // RESULT_OK tells the caller a withdrawal went through before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String message, BaseDao bean) {
                        hideLoadingDialog();
                        ToastUtils.showToast(getActivity(), message);
                        if (bean != null && bean.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), bean.code, bean.result.url, bean.result.desctxt);
                        }
                    }
                });
            } else {
                ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            }
        }
    }

    /**
     * Returns false without a message when the view, the holding or its principal is missing. A
     * blank amount, an unparseable amount, or one equal to zero blocks submission with a toast;
     * "0.00" counts as zero because it compares as 0.0.
     */
    private boolean checkInput() {
        if (amountInput == null || withdrawEntity == null || StringUtils.isBlank(withdrawEntity.principal)) {
            return false;
        }
        if (StringUtils.isBlank(amountInput.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }
        try {
            Double amount = new BigDecimal(amountInput.getContent().trim()).doubleValue();
            Double currentAmount = new BigDecimal(withdrawEntity.principal).doubleValue();
            if (amount == 0) {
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


    private void initDataView(ContractWithdrawEntity entity) {
        LogUtils.i(TAG, "initDataView");
        // A null entity leaves withdrawEntity unset, so submit and the record button stay inert.
        if (entity == null) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
        this.withdrawEntity = entity;
        coinSetting.setSettingIcon(entity.icon);
        coinSetting.setSettingName(entity.assetName);
        if (!TextUtils.isEmpty(entity.icon)){
            com.bumptech.glide.Glide.with(activity).load(entity.icon).crossFade().into(financeLogo);
        }
        financeName.setText(TextUtils.isEmpty(entity.assetName)? "": entity.assetName);

        amountInput.setUnitText(unit);

        // Set after withdrawEntity, so any handler that sees isFinancial true also has a non-null
        // entity.
        isFinancial = "financial".equals(withdrawEntity.assetType);

        if (isFinancial) {
            if (StringUtils.isNotBlank(entity.exRate) && StringUtils.isNotBlank(entity.principal)) {
                String balance = "0";
                try {
                    BigDecimal total = new BigDecimal(entity.principal);
                    BigDecimal exchangeRate = new BigDecimal(entity.exRate);
                    // 根据汇率计算出折合该币种的数量
                    balance = total.divide(exchangeRate, 4, BigDecimal.ROUND_HALF_EVEN).toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The balance line shows the principal converted to coins next to the USD
                // principal. For example, principal 700 at exRate 7 gives 100.0000 coins ≈ 700
                // USD, with the coin figure passed through formatScaleTrimmed at scale 8.
                balanceText.setText(StringUtils.formatScaleTrimmed(balance, 8) + " " + entity.coinName + "≈" + entity.principal + " " + unit);
            }
            // Any financial type other than "current" that has not expired shows the penalty row
            // here. The next amount change hides it again unless the type is exactly "interval"
            // and whole is selected.
            if (isFinancial && !"current".equals(withdrawEntity.financialType) && !withdrawEntity.isExpire) {
                breakContractLayout.setVisibility(View.VISIBLE);
            }
            selectLayout.setVisibility(View.VISIBLE);
            // Both branches prefill the amount with earnings, so the default amount is the accrued
            // profit.
            if (null != withdrawEntity && StringUtils.isNotBlank(withdrawEntity.earnings)) {
                amountInput.setContent(withdrawEntity.earnings);
            }
        } else {
            if (null != withdrawEntity && StringUtils.isNotBlank(withdrawEntity.earnings)) {
                amountInput.setContent(withdrawEntity.earnings);
            }
        }
    }


}
