/*
 * Detail screen for one coin pair identified by the pay_coin_id, coin_id and coin_name intent
 * extras. fetchInfo loads a FlushOrderInfoEntity through requestBrushPro, and fillInfo writes
 * balance, margin, lever, amounts and running state into the header and keeps the entity in
 * orderInfo for the button handlers. The start/end, margin-return and transfer actions reload
 * through fetchInfo after success, while a profit withdrawal instead zeroes the shown profit
 * locally. An embedded FlushOrderListFragment lists the orders and reports their count back to
 * show or hide the list header. The date picker and pull-to-refresh both drive that fragment
 * through fetchOrders.
 */
package com.belveria.wallet.activity.finance.flushorder;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderInfoDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderInfoEntity;
import com.belveria.wallet.proto.FinanceShopProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.picker.DatePickerDialog;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.rey.material.widget.Button;

/**
 * 刷单详情
 */
public class FlushOrderCoinActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FlushOrderCoinActivity";
    private TextView hintView;
    private TextView balanceView;
    private TextView guaranteeView;
    private TextView leverView;
    private TextView flushView;
    private TextView alreadyFlushView;
    private TextView transferView;
    private TextView profitView;
    private TextView withdrawView;
    private TextView alreadyFlushNumView;
    private TextView dateTimeView;
    private com.belveria.wallet.widget.GeneralSettingItem coinSettingItem;
    private Button reBackGuaranteeButton;
    private Button exitFlushButton;
    private Button rechargeButton;
    private Button startFlushButton;
    /**
     * Pair identifiers from the intent. Both must be non-blank for the first load, for a transfer
     * and for a margin return.
     */
    private String payCoinId;
    private String coinId;
    /**
     * Last loaded detail. It is null until the first successful fetchInfo, and the coin-detail,
     * transfer, withdraw, recharge and margin-return handlers do nothing while it is null.
     */
    private FlushOrderInfoEntity orderInfo;
    private FlushOrderListFragment listFragment;
    private String coinName;
    /**
     * Request code for FlushOrderTransferActivity, checked in onActivityResult to tell its result
     * apart from others.
     */
    private int requestCode = 1000;
    private DatePickerDialog datePicker;
    /**
     * Picked date kept with its dashes for display and pre-selection. Dashes are stripped each
     * time it is passed to fetchOrders, and it stays empty until a date is picked.
     */
    private String selectedDate = "";
    private LinearLayout dateTimeLayout;
    private LinearLayout listTitleLayout;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void initData() {
        super.initData();
        // The content view must be set before the findViewById lookups below, or they would all
        // return null.
        setContentView(R.layout.activity_flush_order_coin);

        setBackVisible(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.FONT_BLUE);
        refreshLayout.setOnRefreshListener(this);
        hintView = (TextView) findViewById(R.id.hintTv);
        balanceView = (TextView) findViewById(R.id.balanceTv);
        guaranteeView = (TextView) findViewById(R.id.guaranteeTv);
        leverView = (TextView) findViewById(R.id.leverTv);
        flushView = (TextView) findViewById(R.id.flushTv);
        alreadyFlushView = (TextView) findViewById(R.id.alreadyFlushTv);
        transferView = (TextView) findViewById(R.id.transferTv);
        profitView = (TextView) findViewById(R.id.profitTv);
        withdrawView = (TextView) findViewById(R.id.withdrawTv);
        alreadyFlushNumView = (TextView) findViewById(R.id.alreadyFlushNumTv);
        dateTimeView = (TextView) findViewById(R.id.dateTimeTv);
        coinSettingItem = (com.belveria.wallet.widget.GeneralSettingItem) findViewById(R.id.coinGsi);
        dateTimeLayout = (LinearLayout) findViewById(R.id.dateTimeLl);
        listTitleLayout = (LinearLayout) findViewById(R.id.listTitleLl);
        reBackGuaranteeButton = (Button) findViewById(R.id.rebackGuaranteeAmountBtn);
        exitFlushButton = (Button) findViewById(R.id.exitFlushBtn);
        rechargeButton = (Button) findViewById(R.id.rechargeBtn);
        startFlushButton = (Button) findViewById(R.id.startFlushBtn);

        setLineVisible(false);
        coinSettingItem.setRightHintWithColor(getString(R.string.coin_detail), R.color.BG_NORMAL_BUTTON);
        // The list fragment is declared in the layout and found by id rather than added in code.
        listFragment = (FlushOrderListFragment) getSupportFragmentManager().
                findFragmentById(R.id.flushOrderListFragment);
        // The fragment reports its order count here. A count above 0 shows the date row and the
        // list titles, while 0 hides both. The count text is updated in either case.
        listFragment.setBrushCountListener(new ValidationCallback<Integer>() {
            @Override
            public void onSuccess(Integer num) {
                super.onSuccess(num);
                dateTimeLayout.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                listTitleLayout.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                alreadyFlushNumView.setText("" + num);
            }
        });
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). When
        // collapsed, the offset is negative, so a downward swipe expands the bar instead of
        // starting a refresh.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                LogUtils.d(TAG, "onOffsetChanged->" + i);
                if (i >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // A missing coin_name extra makes the title the text "null", because of the string
        // concatenation.
        if (getIntent() != null) {
            payCoinId = getIntent().getStringExtra("pay_coin_id");
            coinId = getIntent().getStringExtra("coin_id");
            coinName = getIntent().getStringExtra("coin_name");
            setTitle("" + coinName);

            // The first load runs only when both ids are present, and uses the blocking loading
            // indicator.
            if (StringUtils.isNotBlank(payCoinId) && StringUtils.isNotBlank(coinId)) {
                fetchInfo(true);
            }
        }
    }

    /**
     * isLoading shows the blocking indicator only for the first load. Reloads after actions and
     * pull-to-refresh pass false. Both callbacks hide the indicator and stop the swipe animation.
     */
    private void fetchInfo(boolean isLoading) {
        if (isLoading) {
            showLoading();
        }
        new FinanceShopProto().requestBrushPro(new FinanceShopProto.BrushProRequest(payCoinId, coinId), new ProtoBase.ResultCallback<FlushOrderInfoDao>() {
            @Override
            public void onSuccess(FlushOrderInfoDao result) {
                hideLoading();
                if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
                if (result != null && result.result != null) {
                    // A response without resultMap leaves the previously shown values and
                    // orderInfo unchanged.
                    if (result.result.resultMap != null) {
                        fillInfo(result.result.resultMap);
                    }
                }
            }

            @Override
            public void onFailure(String msg, FlushOrderInfoDao result) {
                hideLoading();
                if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
                ToastUtils.showToast(getActivity(), msg);

                // When the failure carries a result, its code, url and desctxt are passed to
                // DisplayUtil.handleErrorCode after the toast.
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    /**
     * fillInfo stores the entity for the click handlers. Balance and margin are suffixed with
     * payCoinName, while brushing, brushed and profit are suffixed with coinName.
     */
    private void fillInfo(FlushOrderInfoEntity entity) {
        if (entity == null) {
            return;
        }
        orderInfo = entity;
        balanceView.setText(orderInfo.available + " " + entity.payCoinName);
        guaranteeView.setText(orderInfo.margin + " " + entity.payCoinName);
        leverView.setText("" + orderInfo.levelCard);
        flushView.setText(orderInfo.brushing + " " + entity.coinName);
        alreadyFlushView.setText(orderInfo.brushed + " " + entity.coinName);
        profitView.setText(orderInfo.profit + " " + entity.coinName);

        coinSettingItem.setSettingName("" + orderInfo.coinName);
        coinSettingItem.setSettingIcon("" + orderInfo.coinLogo);

        //启动刷单
        if (("" + orderInfo.state).equals("1")) {
            //结束刷单
            exitFlushButton.setVisibility(View.VISIBLE);
            // State is compared as text, so a null state becomes "null" and takes the other
            // branch. Only state "1" shows the end button and the blue recharge style; any other
            // value shows the start button and the purple style.
            rechargeButton.setBackgroundResource(R.drawable.shape_btn_checked_blue_little_round);
            startFlushButton.setVisibility(View.GONE);
        } else {
            exitFlushButton.setVisibility(View.GONE);
            rechargeButton.setBackgroundResource(R.drawable.shape_button_purple_radius);
            startFlushButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        coinSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coin detail page opens only when the loaded entity carries a non-blank
                // coinDetail URL.
                if (orderInfo != null && StringUtils.isNotBlank(orderInfo.coinDetail)) {
                    startActivity(new Intent(getActivity(), BrowserActivity.class)
                            .putExtra("url", orderInfo.coinDetail)
                            .putExtra("finish_current_page", true));
                }
            }
        });

        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent's ids are copied into orderInfo before it is sent, so the transfer
                // screen receives them inside the entity. Its result comes back through
                // onActivityResult under requestCode.
                if (StringUtils.isNotBlank(payCoinId) && StringUtils.isNotBlank(coinId) && orderInfo != null) {
                    orderInfo.payCoinId = payCoinId;
                    orderInfo.coinId = coinId;

                    startActivityForResult(new Intent(getActivity(), FlushOrderTransferActivity.class)
                            .putExtra("flush_order_info_entity", orderInfo), requestCode);
                }
            }
        });

        dateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lazy picker pattern as the record list. Any non-blank value is stored with
                // dashes and shown, but only a dashed value asks the fragment to load orders for
                // the dash-free date, with false as the second argument.
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(getActivity(), new ValidationCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            LogUtils.d(TAG, "result->" + s);
                            if (StringUtils.isNotBlank(s)) {
                                selectedDate = s;
                                dateTimeView.setText(s);
                                if (s.contains("-") && listFragment != null) {
                                    listFragment.fetchOrders(selectedDate.replaceAll("-", ""), false);
                                }
                            }
                        }
                    });
                }
                // Pre-selects the last picked value in its dashed form, or empty before the first
                // pick.
                datePicker.setSelectedDate(selectedDate);
            }
        });

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawProfit();
            }
        });

        reBackGuaranteeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnGuarantee();
            }
        });

        exitFlushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal "end" or "start" is sent as the new state to
                // requestUpdateBrushState.
                changeFlushState("end");
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderInfo != null && StringUtils.isNotBlank(orderInfo.payCoinName)) {
                    startActivity(new Intent(getActivity(), ReceiptMoneyActivity.class)
                            .putExtra("coin_name", "" + orderInfo.payCoinName));
                }
            }
        });

        startFlushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFlushState("start");
            }
        });
    }

    //启动或结束刷单
    private void changeFlushState(String state) {
        // Guard against a blank state, so an empty value never reaches the request.
        if (StringUtils.isBlank(state)) {
            return;
        }
        showLoading();
        new FinanceShopProto().requestUpdateBrushState(new FinanceShopProto.UpdateBrushStateRequest(coinId, state), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoading();

                // The server's message is shown when present, otherwise a generic success string.
                // The following fetchInfo(false) reloads the state so the start and end buttons
                // swap.
                if (StringUtils.isNotBlank(result.msg)) {
                    ToastUtils.showLongToast(getActivity(), result.msg);
                } else {
                    ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.widthdraw_success));
                }

                fetchInfo(false);
            }

            @Override
            public void onFailure(String msg, BaseDao result) {
                hideLoading();
                ToastUtils.showToast(getActivity(), msg);

                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(),
                            result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    //提现
    private void withdrawProfit() {
        // Withdrawal needs a coin name, a loaded entity and a profit that parses to a non-zero
        // number; otherwise the tap does nothing.
        if (StringUtils.isBlank(coinName) || orderInfo == null || StringUtils.parseDoubleOrZero(orderInfo.profit) == 0) {
            return;
        }
        showLoading();
        // The request carries only coinName.
        new FinanceShopProto().requestWithdrawal(new FinanceShopProto.WithdrawalRequest(coinName), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoading();

                // After success the profit is cleared on screen and in orderInfo without a reload.
                // A second tap therefore returns early at the zero check until the next fetchInfo.
                orderInfo.profit = "0";
                profitView.setText("0" + " " + orderInfo.coinName);

                if (StringUtils.isNotBlank(result.msg)) {
                    ToastUtils.showLongToast(getActivity(), result.msg);
                } else {
                    ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.widthdraw_success));
                }
            }

            @Override
            public void onFailure(String msg, BaseDao result) {
                hideLoading();
                ToastUtils.showToast(getActivity(), msg);

                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(),
                            result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult");
        // Only a RESULT_OK for this screen's transfer request triggers a reload; cancelled or
        // unrelated results are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            //转入转出成功
            fetchInfo(false);
        }
    }

    /**
     * Empty override, so the base class's status-theme handling does not run for this screen.
     */
    @Override
    public void setStatusTheme(int themeColor) {
    }

    //退回保证金
    private void returnGuarantee() {

        // Margin return needs both ids, a loaded entity and a margin that parses above 0.
        if (StringUtils.isBlank(payCoinId) || StringUtils.isBlank(coinId) ||
                orderInfo == null || StringUtils.parseDoubleOrZero(orderInfo.margin) <= 0) {
            return;
        }
        showLoading();
        // TransferMarginOutRequest takes coinId before payCoinId, the reverse of BrushProRequest.
        new FinanceShopProto().requestTransferMarginOut(new FinanceShopProto.TransferMarginOutRequest(coinId, payCoinId), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao result) {
                hideLoading();
                // Unlike the other actions, a blank server message shows no toast here. The screen
                // still reloads.
                if (StringUtils.isNotBlank(result.msg)) {
                    ToastUtils.showLongToast(getActivity(), result.msg);
                }
                fetchInfo(false);
            }

            @Override
            public void onFailure(String msg, BaseDao result) {
                hideLoading();
                ToastUtils.showToast(getActivity(), msg);

                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(),
                            result.code, result.result.url, result.result.desctxt);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the header and asks the fragment for orders with true as the
        // second argument, filtered by the current date without dashes; before any pick this is an
        // empty string. The swipe indicator is then held on, and the fetchInfo callbacks switch it
        // off.
        fetchInfo(false);
        if (listFragment != null) {
            listFragment.fetchOrders(selectedDate.replaceAll("-", ""), true);
        }

        if (refreshLayout != null){
            refreshLayout.setRefreshing(true);
        }
    }
}
