/*
 * Lets the user pick one amount from a server-supplied list and transfer it for the coin pair
 * passed in the intent. initListeners inflates the layout and finds the views that initViewModel
 * then uses. initViewModel reads the FlushOrderInfoEntity extra, shows the balance and requests
 * the amount list. setAmountList fills the grid, preselects the first amount and sizes the grid to
 * its rows. The submit listener set in loadData checks the selection against the available balance
 * before sending requestTransferMarginIn, and on success the activity finishes with RESULT_OK.
 */
package com.belveria.wallet.activity.finance.flushorder;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.adapter.TransferSelectAdapter;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.finance.flushorder.AmountScopeListDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderInfoEntity;
import com.belveria.wallet.proto.FinanceShopProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.rey.material.widget.Button;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FlushOrderTransferActivity extends BaseActivity {

    private static final String LOG_TAG = "FlushOrderTransferActivity";

    private TextView balanceText;
    private GridView gridView;
    private Button submitButton;

    /**
     * The amounts shown in the grid. It is replaced by each non-empty list from setAmountList.
     */
    private List<String> amountList = new ArrayList<>();

    /**
     * Built only on the first non-empty list, over the list reference held at that time. Later
     * lists reuse this adapter.
     */
    private TransferSelectAdapter amountAdapter;
    //当前选中的数据项
    private String selectedAmount = "";
    //页面携带过来的刷单的币种信息
    private FlushOrderInfoEntity orderInfo;

    @Override
    protected void initListeners() {
        super.initListeners();
        setContentView(R.layout.activity_flush_order_transfer);
        showBackButton(true);
        setTitleText(getString(R.string.transfer_to_gurantee));
        // The record screen opens only when payCoinName is non-blank. It is passed as the
        // "coin_name" extra, which FlushOrderTransferRecordListActivity uses for its amount column
        // title.
        setRightText(getString(R.string.record), R.color.FONT_BLUE, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                //刷单记录
                if (orderInfo != null && StringUtils.isNotBlank(orderInfo.payCoinName))
                    startActivity(new Intent(getActivity(), FlushOrderTransferRecordListActivity.class).putExtra("coin_name", orderInfo.payCoinName));
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        submitButton = (Button) findViewById(R.id.submitBtn);
        balanceText = (TextView) findViewById(R.id.balanceTv);

        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(false);
        }
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            // The entity comes from the "flush_order_info_entity" serializable extra.
            orderInfo = (FlushOrderInfoEntity) getIntent().getSerializableExtra("flush_order_info_entity");
            //设置当前可用余额与币种对应
            balanceText.setText(orderInfo.available + " " + orderInfo.payCoinName);
            // The amount list is requested only when both payCoinId and coinId are non-blank;
            // otherwise the grid stays empty.
            if (orderInfo != null && StringUtils.isNotBlank(orderInfo.payCoinId) && StringUtils.isNotBlank(orderInfo.coinId)) {
                startPush();
            }
        }
    }

    private void startPush() {
        // The loading dialog is hidden in both callbacks.
        showLoadingDialog();
        FinanceShopProto proto = new FinanceShopProto();
        proto.requestMarginList(new FinanceShopProto.MarginListRequest(orderInfo.payCoinId, orderInfo.coinId), new ProtoBase.ResultCallback<AmountScopeListDao>() {
            @Override
            public void onSuccess(AmountScopeListDao data) {
                hideLoadingDialog();

                // A response without an amount list leaves the grid as it was.
                if (data != null && data.result != null && data.result.amountList != null) {
                    setAmountList(data.result.amountList);
                }
            }

            @Override
            public void onFailure(String msg, AmountScopeListDao data) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), msg);
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    private void setAmountList(List<String> amountList) {
        // A null or empty list is ignored, which keeps the earlier selection and grid.
        if (amountList == null || amountList.size() == 0) return;
        this.amountList = amountList;
        //初始化选择
        selectedAmount = StringUtils.isNotBlank(amountList.get(0)) ? amountList.get(0) : "0";
        //填充数据列表
        if (amountAdapter == null)
            amountAdapter = new TransferSelectAdapter(getActivity(), this.amountList, "" + orderInfo.payCoinName, new ValidationCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    // Each tap in the grid replaces the amount that submitTransfer sends.
                    selectedAmount = data;
                }
            });
        gridView.setAdapter(amountAdapter);
        // Rows are the list size halved and rounded up. For example, 5 amounts give 5/2 + 1 = 3
        // rows and 4 amounts give 2.
        int rowCount = this.amountList != null ? this.amountList.size() : 0;
        if (this.amountList != null) {
            rowCount = this.amountList.size() % 2 == 0 ? (rowCount / 2) : (rowCount / 2 + 1);
        }
        adjustGridHeight(rowCount);
    }


    @Override
    protected void loadData() {
        super.loadData();
        // The click listener is attached in loadData, so a submit before it runs does nothing.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTransfer();
            }
        });
    }

    private void submitTransfer() {
        // Missing entity data, an empty selection or a blank coin id ends the call without a
        // message or request.
        if (orderInfo == null || StringUtils.isBlank(selectedAmount) || StringUtils.isBlank(orderInfo.payCoinId) || StringUtils.isBlank(orderInfo.coinId))
            return;
        //比较选中金额与可用余额
        LogUtils.d(LOG_TAG, "selectAmount available->" + selectedAmount + " " + orderInfo.available);
        try {
            // BigDecimal compares the values exactly. For example, "100" against "99.5" gives
            // compareTo 1 and opens the recharge dialog, while equal amounts pass.
            BigDecimal selectAmountBig = new BigDecimal(selectedAmount);
            // Text that BigDecimal cannot parse, or a null available, throws here. The catch below
            // then ends the call without a request.
            BigDecimal availableBig = new BigDecimal(orderInfo.available);
            if (selectAmountBig.compareTo(availableBig) > 0) {
                //余额不足，提示用户先去充值
                DialogUtil.showOptionDialog(getActivity(),
                        "",
                        getString(R.string.no_sufficient_more),
                        getString(R.string.recharge_now),
                        getString(R.string.cancel), new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                //跳转到充值页面
                                startActivity(new Intent(getActivity(), ReceiptMoneyActivity.class).putExtra("coin_name", orderInfo.payCoinName + ""));
                            }
                        });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showLoadingDialog();
        FinanceShopProto proto = new FinanceShopProto();
        proto.requestTransferMarginIn(new FinanceShopProto.TransferMarginInRequest(orderInfo.payCoinId + "", orderInfo.coinId + "", selectedAmount),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {

                        hideLoadingDialog();
                        //转入保证金成功
                        if (data != null && StringUtils.isNotBlank(data.msg)) {
                            // A server message is preferred, and the fixed success string is used
                            // only when msg is blank.
                            ToastUtils.showLongToast(getActivity(), data.msg);
                        } else {
                            ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.transfer_guarantee_amount_success));
                        }

                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);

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

    private void adjustGridHeight(int line) {
        // The cast requires the grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        int rawHeight = DisplayUtil.dpToPx(getActivity(), 50.0f);
        // Each row gets 50dp converted to pixels. For example, 3 rows at a density of 2 give 3 ×
        // 100 = 300px.
        params.height = line * rawHeight;
        gridView.setLayoutParams(params);
    }
}
