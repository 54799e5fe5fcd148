/*
 * Shows the outcome of an SDK payment passed in the intent, then, when complete is tapped, sends
 * the order number and status back through an intent whose action is the given scheme.
 * initListeners sets the layout and finds the views, initViewModel reads the extras and fills
 * those views, and loadData wires the button. initViewModel writes to views found in
 * initListeners, so it relies on the base class calling initListeners first.
 */
package com.belveria.wallet.open.pay;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.open.pay.api.model.PayOrderDetail;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

public class SdkPayCompletionActivity extends BaseActivity {

    /*支付结果实体类*/
    private PayOrderDetail payResult;
    /*回调scheme*/
    private String scheme;

    private static final String TAG77 = "SdkPayCompletionActivity";

    private TextView rightText2;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView orderNoText;
    private TextView amountText;
    private TextView coinNameText;
    private TextView tradeTimeText;
    private TextView statusBottomText;
    private TextView orderInfoText;
    private TextView payWayText;
    private Button completeButton;

    @Override
    protected void initListeners() {
        super.initListeners();
        // The layout is set here, so every findViewById below depends on this call coming first.
        setContentView(R.layout.activity_sdk_pay_completion);
        rightText2 = findViewById(R.id.rightTv);
        statusIcon = findViewById(R.id.statusIv);
        statusText = findViewById(R.id.statusTv);
        orderNoText = findViewById(R.id.orderNoTv);
        amountText = findViewById(R.id.amountInfoTv);
        coinNameText = findViewById(R.id.coinNameTv);
        tradeTimeText = findViewById(R.id.tradeDateTimeTv);
        statusBottomText = findViewById(R.id.statusBottomTv);
        orderInfoText = findViewById(R.id.orderInfoTv);
        payWayText = findViewById(R.id.payWayTv);
        completeButton = findViewById(R.id.completeBtn);

    }


    @Override
    protected void loadData() {
        super.loadData();



        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a result, a scheme or an order number, tapping complete does nothing.
                startPush();
            }
        });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() == null)
            return;

        // Either extra may be missing; a null result leaves the layout's texts and icon unchanged.
        scheme = getIntent().getStringExtra("scheme");
        payResult = (PayOrderDetail) getIntent().getSerializableExtra("sdk_pay_result_entity");
        if (payResult == null)
            return;

        statusText.setText(StringUtils.isNotBlank(payResult.getRecdStatusStr()) ? payResult.getRecdStatusStr() : "");
        statusBottomText.setText(StringUtils.isNotBlank(payResult.getRecdStatusStr()) ? payResult.getRecdStatusStr() : "");
        amountText.setText(StringUtils.isNotBlank(payResult.getAmount()) ? payResult.getAmount() : "");
        coinNameText.setText(StringUtils.isNotBlank(payResult.getCoinName()) ? payResult.getCoinName() : "");
        orderInfoText.setText(StringUtils.isNotBlank(payResult.getAppName()) ? payResult.getAppName() : "");
        orderNoText.setText(StringUtils.isNotBlank(payResult.getOrderNo()) ? payResult.getOrderNo() : "");
        tradeTimeText.setText(StringUtils.isNotBlank(payResult.getPayTime()) ? payResult.getPayTime() : "");
        payWayText.setText(StringUtils.isNotBlank(payResult.getPayWay()) ? payResult.getPayWay() : "");
        // 交易成功
        if (payResult.getRecdStatus() == 1 || payResult.getRecdStatus() == 6) {
            // Status codes 1 and 6 show as success, with the success icon and green text; any
            // other code, such as 0 or 2, gets the in-progress icon and blue text.
            statusIcon.setImageResource(R.mipmap.icon_status_success);
            statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_deep));
        } else {
            statusIcon.setImageResource(R.mipmap.icon_status_ing);
            statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_former));
        }

        // Status labels longer than 8 characters drop to 13 sp; for example, a 10-character label
        // shrinks, while an 8-character one keeps the layout size.
        if (StringUtils.isNotBlank(payResult.getRecdStatusStr()) && payResult.getRecdStatusStr().length() > 8)
            statusText.setTextSize(13);
    }

    /**
     * With BACK swallowed, this screen closes through the finish calls in startPush.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽回退键
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }


    /**
     * <p>
     * 返回结果给接入SDK的第三方
     * </p>
     */
    private void startPush() {
        if (payResult == null || StringUtils.isBlank(scheme) || StringUtils.isBlank(payResult.getOrderNo()))
            return;

        LogUtils.i(TAG77, "turnPayResultInfoToSdk scheme——>" + scheme);
        try {
            LogUtils.d(TAG77, "要返回给SDK的数据——>" + new Gson().toJson(payResult));
            Intent intent = new Intent();
            // The action is the scheme supplied by the caller, so startActivity throws
            // ActivityNotFoundException when nothing handles it; the catch block still finishes
            // this screen.
            intent.setAction(scheme);
            intent.putExtra("action", "pay");
            // Carries the raw integer status, not the display string.
            intent.putExtra("pay_status", payResult.getRecdStatus());
            intent.putExtra("orderNo", payResult.getOrderNo());
            intent.putExtra("thirdOrderNo", payResult.getThirdOrderNo());
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
