/*
 * Shows the deposit screen for one finance product: the product id and coin name come from the
 * launching Intent, the product details are fetched by id, and the reply is bound into productInfo
 * and the views. The lifecycle hooks split the work: initListeners binds views, initViewModel
 * starts the fetch, and loadData wires the input, put-all and submit listeners. Submitting first
 * validates the entered amount against the fetched balance and limits. It then sends a buy
 * request, and on success opens the asset list and finishes with RESULT_OK.
 */
package com.belveria.wallet.activity.finance.custom;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractProductInfoDao;
import com.belveria.wallet.dao.ContractProductInfoEntity;
import com.belveria.wallet.proto.IntervalProto;
import com.belveria.wallet.proto.ProtoBase;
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
 * 充值界面
 */
public class CustomFinanceRechargeActivity extends BaseActivity {

    private static final String TAG = "CustomFinanceRechargeActivity";
    private GeneralSettingItem coinSetting;
    private CombineEditText amountInput;
    private Button submitButton;
    private TextView balanceText;
    private TextView putAllText;
    private TextView balanceTitleText;
    private String productId;
    private String coinName;
    /**
     * Null until bindProductInfo stores a fetched entity; the record button, the put-all link and
     * submission all do nothing useful before then.
     */
    private ContractProductInfoEntity productInfo;

    /**
     * Inflates the layout and looks up every view, so it must run before initViewModel and
     * loadData, which both use amountInput and the other views.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        setContentView(R.layout.activity_contract_finance_recharge);
        showBackButton(true);
        setTitleText(getString(R.string.deposite_in));

        coinSetting = (GeneralSettingItem) findViewById(R.id.coinGsi);
        coinSetting.hideArrow();

        amountInput = (CombineEditText) findViewById(R.id.amountCet);

        submitButton = (Button) findViewById(R.id.submitBtn);

        balanceText = (TextView) findViewById(R.id.balanceTv);

        putAllText = (TextView) findViewById(R.id.putAllTv);

        balanceTitleText = (TextView) findViewById(R.id.balanceTitleTv);

        // The record list opens only once product info with a non-blank id has loaded; TYPE_ZERO
        // is passed as the list type, while the withdraw screen passes TYPE_ONE.
        setRightButton(getString(R.string.record), 0, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();

                if (productInfo != null && StringUtils.isNotBlank(productInfo.id)) {
                    startActivity(new Intent(getActivity(), CustomFinanceChargeRecordListActivity.class)
                            .putExtra("id", productInfo.id)
                            .putExtra("type", IntervalProto.OperRecordsRequest.TYPE_ZERO));
                }
            }

        });
    }


    @Override
    protected void initViewModel() {
        // Nothing is fetched when there is no Intent, and loadProductInfo also returns early on a
        // blank id, so productInfo stays null in both cases.
        super.initViewModel();
        if (getIntent() != null) {
            productId = getIntent().getStringExtra("id");
            coinName = getIntent().getStringExtra("coin_name");
            amountInput.setUnitText("" + coinName);
            balanceTitleText.setText(getString(R.string.balance));
            loadProductInfo(productId);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPush();
            }

        });

        amountInput.setLeftIconVisible(false);
        // The left icon acts as a clear button: it is visible only while the field holds text, and
        // tapping it empties the field, which in turn hides it again.
        amountInput.setCombineEditTextListener(new SearchEditTextListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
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

        putAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the whole fetched balance, formatted to 4 decimal places.
                if (null != productInfo && StringUtils.isNotBlank(productInfo.coinAmount)) {
                    amountInput.setContent(StringUtils.formatScaleTrimmed(productInfo.coinAmount, 4));
                }
            }
        });

    }

    /**
     * Runs the asynchronous detail request; only the success path reaches bindProductInfo, and the
     * loading dialog is hidden on both paths.
     */
    private void loadProductInfo(@NonNull String productId) {
        if (StringUtils.isBlank(productId)) {
            return;
        }
        showLoadingDialog();
        final IntervalProto mContractProto = new IntervalProto();
        mContractProto.requestProInfo(new IntervalProto.ProInfoRequest(productId), new ProtoBase.ResultCallback<ContractProductInfoDao>() {
            @Override
            public void onSuccess(ContractProductInfoDao dao) {
                hideLoadingDialog();

                if (dao != null && dao.result != null) {
                    bindProductInfo(dao.result.result);
                }

            }

            @Override
            public void onFailure(String message, ContractProductInfoDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), message);
                if (dao != null && dao.result != null) {
                    // Server error details are passed on only when the failure reply carries a
                    // result object; otherwise the toast is the only feedback.
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * Validation runs first, and checkAmount already returns false silently when productInfo is
     * null; so the try_later toast below appears only for loaded info whose id is blank.
     */
    private void startPush() {
        LogUtils.logDebug(TAG, "redelivery");
        if (!checkAmount()) {
            return;
        }
        if (null == productInfo || StringUtils.isBlank(productInfo.id)) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }
        String betAmount = amountInput.getContent().trim();

        showLoadingDialog();
        IntervalProto mContractProto = new IntervalProto();
        mContractProto.requestBuyPro(new IntervalProto.BuyProRequest(productInfo.id, betAmount), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao dao) {
                hideLoadingDialog();

                if (dao != null && StringUtils.isNotBlank(dao.msg)) {
                    ToastUtils.showLongToast(getActivity(), dao.msg);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.transfer_success));
                }
                // The asset list is opened with the static coinName and assetId values from
                // CustomFinanceFragment, not with this screen's own extras.
                startActivity(new Intent(getActivity(), CustomFinanceAssetListActivity.class)
                        .putExtra("coin_name", "" + CustomFinanceFragment.coinName)
                        .putExtra("id", "" + CustomFinanceFragment.assetId));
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
     * Returns false with no message until the balance, minimum and maximum have all loaded. It
     * then checks, in order: zero, a negative balance, balance below the amount, amount above the
     * maximum, and amount below the minimum. Example: balance 10, min 1, max 5 and input 6 pass
     * the first three checks, then fail the maximum check with the no_bigger_than text followed by
     * "5.0".
     */
    private boolean checkAmount() {
        if (amountInput == null || productInfo == null ||
                StringUtils.isBlank(productInfo.coinAmount) ||
                StringUtils.isBlank(productInfo.minAmount) ||
                StringUtils.isBlank(productInfo.maxAmount)) {
            return false;
        }

        if (StringUtils.isBlank(amountInput.getContent())) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_validate_amount));
            return false;
        }

        try {
            // Non-numeric input makes the BigDecimal constructor throw NumberFormatException,
            // which the catch below reports as input_validate_amount.
            Double amountDouble = new BigDecimal(amountInput.getContent().trim()).doubleValue();
            Double balanceDouble = new BigDecimal(productInfo.coinAmount).doubleValue();
            LogUtils.logInfo(TAG, "最终余额->" + balanceDouble.toString());
            Double minDouble = new BigDecimal(productInfo.minAmount).doubleValue();
            Double maxDouble = new BigDecimal(productInfo.maxAmount).doubleValue();

            if (amountDouble == 0) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.cannot_be_zero));
                return false;
            }

            if (balanceDouble < 0) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.not_sufficient_funds));
                return false;
            }

            if (balanceDouble < amountDouble) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.transfer_amount_no_bigger_than_balance));
                return false;
            }

            if (maxDouble < amountDouble) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.no_bigger_than) + maxDouble.toString());
                return false;
            }

            if (minDouble > amountDouble) {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.no_litter_than) + minDouble.toString());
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
     * A null entity leaves the earlier productInfo unchanged and only shows try_later.
     */
    private void bindProductInfo(ContractProductInfoEntity info) {
        LogUtils.logDebug(TAG, "initDataView");
        if (info == null) {
            ToastUtils.showResourceToast(getActivity(), R.string.try_later);
            return;
        }

        // A financialType of "current" gives the flexible-project title suffix; any other value,
        // including null, gives the regular-project suffix.
        if ("current".equals(info.financialType)) {
            setTitleText(getString(R.string.deposite_in) + getString(R.string.flexible_project));
        } else {
            setTitleText(getString(R.string.deposite_in) + getString(R.string.regular_project));
        }

        this.productInfo = info;
        coinSetting.setSettingIcon(productInfo.icon);
        coinSetting.setSettingName(productInfo.name);

        String amount = productInfo.coinAmount;
        balanceText.setText(StringUtils.formatScaleTrimmed(amount, 4) + " " + productInfo.coinName);

    }
}
