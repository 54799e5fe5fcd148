/*
 * Shows the user's conversion records as a list, one page per load. Opening the screen starts a
 * refresh, and each refresh requests page 1 with the current filter and replaces the rows. A
 * toolbar button opens a picker whose value, with its dashes removed, becomes the filter and
 * triggers a new first-page load. Each row holder formats one record's coins, amounts, rate and
 * fee rate. Every response and every failure ends the refresh indicator and disables load-more.
 */
package com.belveria.wallet.activity.quickexchange;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.quickexchange.QuickExchangeRecordEntity;
import com.belveria.wallet.dao.quickexchange.QuickExchangeRecordListDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.QuickExchangeProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;

public class QuickExchangeListActivity extends BaseListActivity<QuickExchangeRecordEntity> {
    private static final String tag = "QuickExchangeListActivity";
    /**
     * Created on the first tap of the filter button and reused for later taps.
     */
    private DatePickerDialog coinFilterDialog;
    /**
     * Empty means no filter; otherwise it holds the picked value without dashes and is sent with
     * every record request.
     */
    private String filterKey = "";

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.quick_exhange_record));

        // The button starts labelled with the all string, and a pick later replaces that label
        // with the chosen value.
        setRightButton(getString(R.string.all), R.color.nodata, R.mipmap.hd_icon_drop_down, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (coinFilterDialog == null) {
                    coinFilterDialog = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            LogUtils.log(tag, "result->" + s);
                            // A blank pick is ignored, and a non-blank pick without a dash only
                            // relabels the button, leaving filterKey and the list unchanged.
                            if (StringUtils.isNotBlank(s)) {
                                setRightButton(s, R.color.nodata, R.mipmap.hd_icon_drop_down, null);
                                // the selected value is sent without its dashes
                                if (s.contains("-")) {
                                    // replaceAll removes every dash, so a value A-B-C becomes ABC
                                    // before the first-page reload.
                                    filterKey = s.replaceAll("-", "");
                                    loadRecords(true);
                                }
                            }

                        }
                    });
                }
                // Runs on every tap and hands the current filter back to the picker, starting from
                // the empty value.
                coinFilterDialog.setSelectedDate(filterKey);

            }
        });

    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
        recycler.startRefresh();
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_quick_exchange_record, parent, false);
        return new ExchangeRecordHolder(v);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
        pageNumber += 1;
    }

    class ExchangeRecordHolder extends BaseViewHolder {
        TextView dateTimeText, statusText, exchangeTitleText, fromCoinTitleText, fromCoinAmountText, rateTextView, feeHintText, feeAmountText,
                toCoinTitleText, toCoinAmountText;

        public ExchangeRecordHolder(View itemView) {
            super(itemView);
            dateTimeText = (TextView) itemView.findViewById(R.id.dateTimeTv);
            statusText = (TextView) itemView.findViewById(R.id.statusTv);
            exchangeTitleText = (TextView) itemView.findViewById(R.id.exchangeTitleTv);
            fromCoinTitleText = (TextView) itemView.findViewById(R.id.fromCoinTitleTv);
            fromCoinAmountText = (TextView) itemView.findViewById(R.id.fromCoinAmountTv);
            rateTextView = (TextView) itemView.findViewById(R.id.rateTextTv);
            feeHintText = (TextView) itemView.findViewById(R.id.feeHintTv);
            feeAmountText = (TextView) itemView.findViewById(R.id.feeAmountTv);
            toCoinTitleText = (TextView) itemView.findViewById(R.id.toCoinTitleTv);
            toCoinAmountText = (TextView) itemView.findViewById(R.id.toCoinAmountTv);
        }

        @Override
        public void bindData(int i) {
            // The bounds check skips any position at or past items.size().
            if (items != null && i < items.size()) {
                QuickExchangeRecordEntity entity = items.get(i);
                if (entity == null) {
                    return;
                }
                // Any exception while formatting is caught and printed, leaving this row's later
                // views as they were.
                try {
                    dateTimeText.setText("" + entity.createTime);
                    statusText.setText("" + entity.status);
                    exchangeTitleText.setText(entity.fromCoinName + " " + getString(R.string.exchange) + " " + entity.toCoinName);
                    fromCoinTitleText.setText(getString(R.string.actual_pay) + entity.fromCoinName);
                    fromCoinAmountText.setText("" + entity.amount);
                    // The rate line uses = with a space on either side of the coin names, for
                    // example 1 A=3 B.
                    rateTextView.setText("1 " + entity.fromCoinName + "=" + entity.rate + " " + entity.toCoinName);
                    // fee rate is a fraction, shown as a percentage
                    String fee = String.valueOf(StringUtils.parseDoubleOrZero(entity.feeRate) * 100.0);
                    // A fee rate of "0.001" gives 0.1, which is formatted with scale 4 and shown
                    // as a percentage after the contain-fee text.
                    feeHintText.setText(getString(R.string.contain_fee) + "(" + StringUtils.formatScaleTrimmed("" + fee, 4) + "%)");
                    feeAmountText.setText(entity.fee + " " + entity.fromCoinName);
                    toCoinTitleText.setText(getString(R.string.exchange_in) + " " + entity.toCoinName);
                    toCoinAmountText.setText("" + entity.toAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onItemClick(View view, int i) {

        }
    }

    /**
     * Requests one page of records for filterKey, with pageNumber and pageSize sent as strings. A
     * refresh forces page 1 and clears the items before adding the response list, so the new rows
     * replace the old ones; otherwise they are appended.
     */
    private void loadRecords(final boolean refresh) {
        LogUtils.log(tag, "fetchData");
        if (refresh) {
            pageNumber = 1;
        }
        new QuickExchangeProto().getConvertList(new QuickExchangeProto.QuickExchangeRecordRequest(filterKey, "" + pageNumber, "" + pageSize), new ProtoBase.ResultCallback<QuickExchangeRecordListDao>() {
            @Override
            public void onSuccess(QuickExchangeRecordListDao o) {
                // A missing outer or inner result stops the refresh and leaves the items
                // untouched.
                if (o == null || o.result == null || o.result.result == null) {
                    recycler.finishRefresh();
                    recycler.setLoadMoreEnabled(false);
                    return;
                }
                if (o.result.result.list == null || o.result.result.list.size() < 0) {
                    recycler.finishRefresh();
                    recycler.setLoadMoreEnabled(false);
                    return;
                }
                if (refresh) {
                    items.clear();
                }
                items.addAll(o.result.result.list);
                // notifyDataSetChanged rebinds the rows after the item list changes.
                adapter.notifyDataSetChanged();
                recycler.finishRefresh();
                recycler.setLoadMoreEnabled(false);
            }

            @Override
            public void onFailure(String info, QuickExchangeRecordListDao o) {
                ToastUtils.showLongToast(getActivity(), info);
                // The recycler calls are posted to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.finishRefresh();
                        recycler.setLoadMoreEnabled(false);
                    }
                });
                if (o != null && o.result != null) {
                    // When the failed response carries a result, its code, url and description are
                    // passed to DisplayUtil.handleErrorCode.
                    DisplayUtil.handleErrorCode(getActivity(), o.code, o.result.url, o.result.desctxt);
                }
            }
        });
    }

}
