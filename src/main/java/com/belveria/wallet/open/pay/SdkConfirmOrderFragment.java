/*
 * Shows the pending SDK order on the first page of the pay flow, reading every value from the host
 * SdkPayActivity's PayParams. Data is bound once when the view is created and again when the host
 * calls refresh after the order loads. The confirm button asks the host either to validate the
 * phone or to show the completion page, and the close icon makes the host finish. Each path first
 * checks that the fragment is attached to an SdkPayActivity.
 */
package com.belveria.wallet.open.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.open.pay.api.model.PayParams;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.rey.material.widget.Button;

public class SdkConfirmOrderFragment extends Fragment {
    private TextView amountText;
    private TextView coinNameText;
    private TextView thirdPlatformText;
    private TextView orderInfoText;
    private TextView payWayText;

    private Button confirmButton;
    private ImageView closeIcon;

    private static final String TAG = "SdkConfirmOrderFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_confirm_sdk_order, container, false);

        initViews(root);
        return root;
    }


    private void initViews(View root) {
        confirmButton = root.findViewById(R.id.confirmOrderBtn);
        closeIcon = root.findViewById(R.id.crossIv);
        amountText = root.findViewById(R.id.amountTv);
        coinNameText = root.findViewById(R.id.coinNameTv);
        thirdPlatformText = root.findViewById(R.id.thirdPlatFormInfoTv);
        orderInfoText = root.findViewById(R.id.orderInfoTv);
        payWayText = root.findViewById(R.id.payWayTv);

        bindListeners();
        bindData();
    }

    /**
     * <p>
     * 刷新数据
     * </p>
     */
    public void refresh() {
        // Must only run after onCreateView, because bindData writes to the text views found in
        // initViews.
        bindData();
    }

    /**
     * <p>
     * 绑定数据
     * </p>
     */
    private void bindData() {
        LogUtils.d(TAG, "initDataView");
        // When the fragment is not attached to an SdkPayActivity, the texts keep their layout
        // values.
        if (isParentReady()) {
            LogUtils.d(TAG, "isParentActivityOk——>true");
            PayParams payParams = ((SdkPayActivity) this.getActivity()).getPayInfo();
            if (payParams != null) {
                // Each label reads a differently named PayParams field, matching how
                // SdkPayActivity stores the order response: the response amount goes into
                // orderInfo, coinName into payAddress, appName into appSign, orderInfo into
                // returnUrl and payWay into authCode. Blank values become empty strings.
                amountText.setText(StringUtils.isNotBlank(payParams.getOrderInfo()) ? payParams.getOrderInfo() : "");
                coinNameText.setText(StringUtils.isNotBlank(payParams.getPayAddress()) ? payParams.getPayAddress() : "");
                thirdPlatformText.setText(StringUtils.isNotBlank(payParams.getAppSign()) ? payParams.getAppSign() : "");
                orderInfoText.setText(StringUtils.isNotBlank(payParams.getReturnUrl()) ? payParams.getReturnUrl() : "");
                payWayText.setText(StringUtils.isNotBlank(payParams.getAuthCode()) ? payParams.getAuthCode() : "");


            }
        } else {
            LogUtils.d(TAG, "isParentActivityOk——>false");
        }

    }

    /**
     * <p>
     * 绑定监听事件
     * </p>
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isParentReady()) {
                    SdkPayActivity parentActivity = (SdkPayActivity) getActivity();
                    // A null PayParams, or one for which hasRequiredFields returns true, shows a
                    // try-later toast and stops; the toast is shown only while the fragment is
                    // added, because getString needs an attached fragment.
                    if (parentActivity.getPayInfo() == null || parentActivity.getPayInfo().hasRequiredFields()) {
                        if (SdkConfirmOrderFragment.this.isAdded())
                            ToastUtils.showShortToast(getActivity().getApplicationContext(), getString(R.string.try_later));
                        return;
                    }
                    // isValidate holds the order response's validate flag; when it is true, the
                    // phone-validation screen opens, and its OK result also ends on the completion
                    // page.
                    if (parentActivity.getPayInfo().isValidate()) {
                        parentActivity.gotoValidatePhone();
                    } else {
                        parentActivity.showCompletionPage();
                    }

                }
            }
        });


        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isParentReady()) {
                    ((SdkPayActivity) getActivity()).closePage();
                }
            }
        });
    }


    /**
     * <p>
     * 外部Activity是否已经准备好
     * </p>
     */
    private boolean isParentReady() {
        // Guards the casts to SdkPayActivity made in bindData and in both listeners; getActivity()
        // returns null once the fragment is detached.
        return getActivity() != null
                && getActivity() instanceof SdkPayActivity
                && isAdded();
    }


}
