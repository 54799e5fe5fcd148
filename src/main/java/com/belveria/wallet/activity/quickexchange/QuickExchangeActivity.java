/*
 * Lets the user convert an amount of one coin into another. On start it fetches the convertible
 * source coins and selects the first. Each source selection fetches that coin's targets, limits
 * and balance, and selects the first target. Each target selection or amount edit recomputes the
 * received amount from the target's fee and rate. Submitting validates the amount, shows a loading
 * view with a countdown and sends the conversion. The server callbacks and the countdown share
 * fetchingFlag, fetchDone and resultMessage to decide which of the loading and result views is
 * shown and when.
 */
package com.belveria.wallet.activity.quickexchange;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.quickexchange.QuickExchangeCoinEntity;
import com.belveria.wallet.dao.quickexchange.QuickExchangeCoinListDao;
import com.belveria.wallet.dao.quickexchange.ToQuickExchangeCoinEntity;
import com.belveria.wallet.dao.quickexchange.ToQuickExchangeCoinListDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.QuickExchangeProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.image.MoneyValueFilter;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QuickExchangeActivity extends BaseActivity {
    private ImageView fromCoinIcon;
    private EditText inputAmount;
    private LinearLayout fromSelectLayout;
    private TextView fromCoinName;
    private TextView availableText;
    private TextView putAllText;
    private TextView rateText;
    private ImageView toCoinIcon;
    private TextView toCoinName;
    private TextView feeText;
    private LinearLayout toSelectLayout;
    private TextView toAmountText;
    private Button submitButton;
    private View loadingView2;
    private View completeView;
    private ImageView statusIcon;
    private TextView statusText;
    private Button completeButton;

    private TextView countText;
    /**
     * resultMessage holds the text for the result view; submitExchange clears it, and the
     * conversion callbacks fill it from the server message or the failure info.
     */
    private String tag = "QuickExchangeActivity", resultMessage;
    private List<QuickExchangeCoinEntity> fromCoinList = new ArrayList<>();
    private List<ToQuickExchangeCoinEntity> toCoinList = new ArrayList<>();
    /**
     * selectedCoin and selectedToCoin are the current source and target; the conversion request
     * takes both coin ids from them.
     */
    private QuickExchangeCoinEntity selectedCoin;
    private ToQuickExchangeCoinEntity selectedToCoin;
    /**
     * Server-supplied limits and balance for the selected source coin, kept as strings;
     * validateInput parses them as doubles, and loadToCoinList's failure path sets all three to
     * null.
     */
    private String maxAmount, minAmount, balance;
    /**
     * fetchingFlag is true while a conversion request is outstanding, and fetchDone is true only
     * after one succeeded; the countdown's onFinish and the complete button read both to choose
     * what to show.
     */
    private boolean fetchingFlag = false, fetchDone = false;

    @Override
    protected void initListeners() {
        super.initListeners();
        // The layout is set here, before the findViewById calls below, so the view fields are
        // bound in this method and later methods that touch views rely on it having run.
        setContentView(R.layout.activity_quick_exchange);
        setTitleText(getString(R.string.quick_exchange));
        showBackButton(true);
        showRightIcon(true, R.mipmap.ic_quick_exchange_record, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                // The right-hand toolbar icon opens the conversion record list.
                startActivity(new Intent(getActivity(), QuickExchangeListActivity.class));
            }
        });
        fromCoinIcon = (ImageView) findViewById(R.id.exchangeCoinIv);
        inputAmount = (EditText) findViewById(R.id.inputAmountEt);
        fromSelectLayout = (LinearLayout) findViewById(R.id.exchangeSelectLl);
        fromCoinName = (TextView) findViewById(R.id.exchangeCoinNameTv);
        availableText = (TextView) findViewById(R.id.availableAmountTv);
        putAllText = (TextView) findViewById(R.id.putAllTv);
        countText = (TextView) findViewById(R.id.countNumTv);
        rateText = (TextView) findViewById(R.id.rateTv);
        toCoinIcon = (ImageView) findViewById(R.id.toExchangeCoinIv);
        toCoinName = (TextView) findViewById(R.id.toExchangeCoinNameTv);
        feeText = (TextView) findViewById(R.id.feeTv);
        toSelectLayout = (LinearLayout) findViewById(R.id.toExchangeSelectLl);
        toAmountText = (TextView) findViewById(R.id.toExchangeNumTv);
        submitButton = (Button) findViewById(R.id.submitBtn);
        loadingView2 = findViewById(R.id.exchangeLoadingView);
        completeView = findViewById(R.id.exchangeCompleteView);
        statusIcon = (ImageView) findViewById(R.id.statusIv);
        statusText = (TextView) findViewById(R.id.statusTv);
        completeButton = (Button) findViewById(R.id.completeBtn);
        // The filter is set to 8 decimal digits, the same scale used for the received amount and
        // for the fill-all value.
        inputAmount.setFilters(new InputFilter[]{new MoneyValueFilter().setDecimalDigits(8)});
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        startPush();
    }

    private void startPush() {
        showLoadingDialog();
        // On success only the first returned coin is selected automatically, which starts the
        // chain that loads its targets and limits.
        new QuickExchangeProto().getConvertableCoin(new QuickExchangeProto.ConvertableCoinRequest("1"), new ProtoBase.ResultCallback<QuickExchangeCoinListDao>() {
            @Override
            public void onSuccess(QuickExchangeCoinListDao quickExchangeCoinListDao) {
                hideLoadingDialog();
                if (quickExchangeCoinListDao == null || quickExchangeCoinListDao.result == null || quickExchangeCoinListDao.result.list == null || quickExchangeCoinListDao.result.list == null) {
                    return;
                }
                // An empty list leaves selectedCoin unset, so a later submit fails validation with
                // the try-later message.
                fromCoinList = quickExchangeCoinListDao.result.list;
                if (fromCoinList != null && fromCoinList.size() > 0) {
                    showFromCoin(fromCoinList.get(0));
                }
            }

            @Override
            public void onFailure(String info, QuickExchangeCoinListDao quickExchangeCoinListDao) {
                hideLoadingDialog();
                // The server's info text is preferred; a blank one falls back to the generic
                // try-later string.
                ToastUtils.showLongToast((Context) getActivity(), StringUtils.isNotBlank(info) ? info : getString(R.string.try_later));
            }
        });
    }

    private void showFromCoin(QuickExchangeCoinEntity entity) {
        if (entity == null) {
            return;
        }
        // The coin must be stored before loadToCoinList runs, since that method reads
        // selectedCoin's coinId.
        selectedCoin = entity;
        if (StringUtils.isNotBlank(selectedCoin.iconUrl)) {
            fromCoinIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getActivity()).load(selectedCoin.iconUrl).crossFade().into(fromCoinIcon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row, so the name does not
            // shift.
            fromCoinIcon.setVisibility(View.INVISIBLE);
        }
        fromCoinName.setText("" + selectedCoin.coinName);
        // Every source change reloads targets, limits and balance, which replaces any previously
        // chosen target.
        loadToCoinList();
    }

    private void loadToCoinList() {
        LogUtils.trace(tag, "fetchToExchangeCoinList");
        // Without a source coin id no request is sent, and the previous target data stays as it
        // was.
        if (selectedCoin == null || StringUtils.isBlank(selectedCoin.coinId)) {
            return;
        }
        QuickExchangeProto proto = new QuickExchangeProto();
        showLoadingDialog();
        proto.getConvertInfo(new QuickExchangeProto.ConvertInfoRequest(selectedCoin.coinId), new ProtoBase.ResultCallback<ToQuickExchangeCoinListDao>() {
            @Override
            public void onSuccess(ToQuickExchangeCoinListDao o) {
                hideLoadingDialog();
                if (o == null || o.result == null || o.result.list == null) {
                    return;
                }
                toCoinList = o.result.list;
                maxAmount = o.result.maxAmount;
                minAmount = o.result.minAmount;
                balance = o.result.balance;

                // The available text shows the raw balance string, not the 8-place value that
                // fill-all inserts.
                availableText.setText(o.result.balance + " " + selectedCoin.coinName);

                // An empty target list clears selectedToCoin.
                if (toCoinList.size() > 0) {
                    showToCoin(o.result.list.get(0));
                } else {
                    selectedToCoin = null;
                }

            }

            @Override
            public void onFailure(String info, ToQuickExchangeCoinListDao o) {
                hideLoadingDialog();
                // Failure clears the target list, selection, limits and balance, so the target
                // picker opens empty and validateInput rejects submission until a later load
                // succeeds.
                toCoinList = new ArrayList<>();
                selectedToCoin = null;
                maxAmount = null;
                minAmount = null;
                balance = null;
                ToastUtils.showLongToast((Context) getActivity(), StringUtils.isNotBlank(info) ? info : getString(R.string.try_later));
                if (o != null && o.result != null) {
                    // When the failed response carries a result, its code, url and description are
                    // passed to DisplayUtil.handleErrorCode.
                    DisplayUtil.handleErrorCode(getActivity(), o.code, o.result.url, o.result.desctxt);
                }
            }
        });
    }

    private void showToCoin(ToQuickExchangeCoinEntity entity) {
        LogUtils.trace(tag, "initToSelectedCoinView");
        if (entity == null) {
            return;
        }
        selectedToCoin = entity;
        if (StringUtils.isNotBlank(entity.icon)) {
            toCoinIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getActivity()).load(entity.icon).crossFade().into(toCoinIcon);
        } else {
            toCoinIcon.setVisibility(View.INVISIBLE);
        }
        toCoinName.setText("" + entity.coinName);
        // fee is a fraction, shown as a percentage
        String temp = String.valueOf(StringUtils.parseDoubleOrZero(entity.fee) * 100.0);
        // For a fee of "0.002" the product is 0.2, which goes to formatScaleTrimmed with scale 4
        // and is shown followed by a percent sign.
        feeText.setText(getString(R.string.fee_quotation) + "(" + StringUtils.formatScaleTrimmed(temp, 4) + "%)");

        if (selectedCoin != null) {
            // The line reads as one source unit against selectedToCoin.rate target units, with no
            // space between the number and the coin name, for example 1A ≈ 3B.
            rateText.setText("1" + selectedCoin.coinName + " ≈ " + selectedToCoin.rate + entity.coinName);
        }
        // Recomputing here keeps the received amount in step with the new target's fee and rate.
        updateToAmount();
    }

    private void updateToAmount() {
        // Blank input shows 0 at once; the method then carries on and, when a target with fee and
        // rate is set, recomputes 0 anyway.
        if (StringUtils.isBlank(inputAmount.getText().toString().trim())) {
            toAmountText.setText("0");
        }
        // A lone dot is skipped because new BigDecimal(".") throws NumberFormatException; a
        // missing target or a blank fee or rate leaves the shown amount unchanged.
        if (selectedToCoin == null || StringUtils.isBlank(selectedToCoin.fee) || StringUtils.isBlank(selectedToCoin.rate) || ".".equals(inputAmount.getText().toString())) {
            return;
        }

        String inputString = inputAmount.getText().toString().trim();

        if (StringUtils.isBlank(inputString)) {
            inputString = "0";
        }

        // This is the kept fraction, 1 minus the fee rate, so a fee of "0.01" gives 0.99.
        BigDecimal fee = new BigDecimal("1").subtract(new BigDecimal(selectedToCoin.fee));

        // received amount = input * (1 - fee) * rate
        BigDecimal amount = new BigDecimal(inputString).multiply(fee).multiply(new BigDecimal(selectedToCoin.rate));
        // Example: input 2, fee 0.01 and rate 3 give 2 × 0.99 × 3 = 5.94, formatted through
        // formatScaleTrimmed with scale 8.
        toAmountText.setText(StringUtils.formatScaleTrimmed(amount.toPlainString(), 8));
    }


    @Override
    protected void loadData() {
        super.loadData();
        fromSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets name and icon pairs built from fromCoinList, and the position it
                // returns is looked up in fromCoinList again in showCoinPicker.
                if (fromCoinList != null) {
                    List<SimpleCoinInfo> list = new ArrayList<>();
                    for (int i = 0; i < fromCoinList.size(); i++) {
                        if (fromCoinList.get(i) != null) {
                            list.add(new SimpleCoinInfo(fromCoinList.get(i).coinName, fromCoinList.get(i).iconUrl, ""));
                        }
                    }
                    showCoinPicker(list, true);
                }
            }
        });

        toSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the source picker, but over toCoinList, which is empty after a failed
                // target load.
                if (toCoinList != null) {
                    List<SimpleCoinInfo> list = new ArrayList<>();
                    for (int i = 0; i < toCoinList.size(); i++) {
                        if (toCoinList.get(i) != null) {
                            list.add(new SimpleCoinInfo(toCoinList.get(i).coinName, toCoinList.get(i).icon, ""));
                        }
                    }
                    showCoinPicker(list, false);
                }
            }
        });

        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change recomputes the received amount, including changes made through
                // setText by the fill-all action.
                updateToAmount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        putAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotBlank(balance)) {
                    try {
                        // Fills the input with the balance at scale 8 and puts the cursor at the
                        // end; setText fires the watcher, so the received amount updates too, and
                        // any exception while formatting is caught and printed.
                        String value = StringUtils.formatScaleTrimmed(balance, 8);
                        inputAmount.setText(value);
                        inputAmount.setSelection(value.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs first, and it ensures selectedCoin and selectedToCoin are
                // non-null before submitExchange reads their ids.
                if (!validateInput()) {
                    return;
                }

                submitExchange();
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful conversion the button closes the screen; otherwise it hides
                // both the loading and result views so the form can be used again.
                if (fetchDone) {
                    finish();
                } else {
                    setResultState(false, false);
                }
            }
        });
    }

    /**
     * Shows the loading view, starts the 10-second countdown and sends the conversion. Success
     * records the flags and message, and onFinish displays them, at once if the countdown has
     * already ended. A failure hides both views
     * at once and cancels the countdown. Relies on validateInput having checked that both coins
     * are set.
     */
    private void submitExchange() {
        setResultState(true, false);
        fetchingFlag = true;
        fetchDone = false;
        resultMessage = "";
        if (countDownTimer != null) {
            // CountDownTimer.start begins again from the full duration, even if an earlier
            // countdown was still running.
            countDownTimer.start();
        }
        // The amount is sent as the trimmed input text, not as a reformatted number.
        new QuickExchangeProto().convertCoin(new QuickExchangeProto.ConvertCoinRequest(selectedCoin.coinId, selectedToCoin.coinId, inputAmount.getText().toString().trim()), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao baseDao) {
                fetchingFlag = false;
                fetchDone = true;
                if (baseDao != null && StringUtils.isNotBlank(baseDao.msg)) {
                    resultMessage = baseDao.msg;
                }
                // The callback tells whether the countdown has ended from the loading view's
                // visibility, since onFinish sets that view to GONE.
                if (loadingView2.getVisibility() != View.VISIBLE && countDownTimer != null) {
                    countDownTimer.onFinish();
                }
            }

            @Override
            public void onFailure(String info, BaseDao baseDao) {
                fetchingFlag = false;
                fetchDone = false;
                if (StringUtils.isNotBlank(info)) {
                    resultMessage = info;
                }
                setResultState(false, false);
                ToastUtils.showLongToast(getApplicationContext(), StringUtils.isNotBlank(info) ? info : getString(R.string.try_later));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    // after the countdown the loading view is replaced by the result view
    CountDownTimer countDownTimer = new CountDownTimer(10000L, 1000L) {
        @Override
        public void onTick(long l) {
            // onTick receives the remaining milliseconds, and integer division truncates, so 9,400
            // ms left shows 9.
            countText.setText("" + l / 1000L);
        }

        @Override
        public void onFinish() {
            countText.setText("0");
            // While the request is still outstanding both views are hidden; otherwise the result
            // view replaces the loading view.
            setResultState(false, fetchingFlag ? false : true);
            // The status icon appears only after a success; the text is the fetching string while
            // outstanding, otherwise resultMessage, which stays empty when no message arrived.
            statusIcon.setVisibility(fetchDone ? View.VISIBLE : View.INVISIBLE);
            statusText.setText(fetchingFlag ? getString(R.string.fetching) : ("" + resultMessage));
        }
    };

    private void showCoinPicker(List<SimpleCoinInfo> list, final boolean fromCoin) {
        if (list == null) {
            return;
        }
        LogUtils.trace(tag, "showCoinListBottomDialog->" + new Gson().toJson(list));
        // The dialog reports a position. fromCoin decides whether it indexes fromCoinList, which
        // triggers a full target reload, or toCoinList, which only changes the target and
        // recomputes the amount.
        CoinListBottomSheetDialog dialog = new CoinListBottomSheetDialog(getActivity(), list, false, new ValidationCallback<Integer>() {
            @Override
            public void onSuccess(Integer aInt) {
                super.onSuccess(aInt);
                if (fromCoin) {
                    // The size check drops any position at or beyond the current list size.
                    if (fromCoinList != null && aInt < fromCoinList.size()) {
                        showFromCoin(fromCoinList.get(aInt));
                    }
                } else if (toCoinList != null && aInt < toCoinList.size()) {
                    showToCoin(toCoinList.get(aInt));
                }
            }
        });
        dialog.showWithCoins(list, false);
    }

    /**
     * Checks run in this order: blank input, missing selections or limits, zero, below minAmount,
     * above maxAmount, above balance; the first failing check toasts and returns false. With min
     * 0.1, max 100 and balance 5, an input of 6 passes the limit checks and fails on balance.
     */
    private boolean validateInput() {
        String amount = inputAmount.getText().toString().trim();
        if (StringUtils.isBlank(amount)) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.input_not_null));
            return false;
        }
        if (selectedCoin == null || selectedToCoin == null || StringUtils.isBlank(maxAmount) || StringUtils.isBlank(minAmount)
                || StringUtils.isBlank(selectedCoin.coinId) || StringUtils.isBlank(selectedToCoin.coinId)) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
            return false;
        }
        try {
            if (Double.parseDouble(amount) == 0) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.cannot_be_zero));
                return false;
            }
            if (Double.parseDouble(amount) < Double.parseDouble(minAmount)) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.no_litter_than) + minAmount);
                return false;
            }
            if (Double.parseDouble(amount) > Double.parseDouble(maxAmount)) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.no_bigger_than) + maxAmount);
                return false;
            }
            if (Double.parseDouble(amount) > Double.parseDouble(balance)) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.no_sufficient_more));
                return false;
            }
        } catch (Exception e) {
            // Comparisons use doubles, and any parse failure, including a null balance, lands here
            // and returns false without a toast.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * st1 controls the loading view and st2 the result view; GONE also removes a hidden view from
     * the layout.
     */
    private void setResultState(boolean st1, boolean st2) {
        loadingView2.setVisibility(st1 ? View.VISIBLE : View.GONE);
        completeView.setVisibility(st2 ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onDestroy() {
        // cancel stops further ticks, and onFinish is then called directly, so the views are
        // updated from the current flags as the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onDestroy();
        if (fromCoinList != null) {
            fromCoinList = null;
        }
    }


}
