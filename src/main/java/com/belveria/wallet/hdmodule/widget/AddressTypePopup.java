/*
 * Shows a full-width sheet at the bottom of the anchor's window for picking between the isolate
 * and common address types. Tapping a type card reports that type through the callback, but only
 * when it differs from the stored selection. Every tap (type card, cancel or transparent backdrop)
 * closes the window 300 ms later. show stores the current type before displaying, so the
 * skip-if-unchanged check always compares against the latest value passed in.
 */
package com.belveria.wallet.hdmodule.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.utils.callback.ValidationCallback;

/**
 * <p>地址类型选择</p>
 */
public class AddressTypePopup extends PopupWindow {

    /**
     * The two values 0 and 1 are what the callback receives and what selectedType is compared
     * against.
     */
    public static int TYPE_ISOLATE = 0;             // 独立地址
    public static int TYPE_COMMON = 1;              // 公用地址

    private Context context;
    private View anchorView;
    private View contentView;

    private CardView isolateCardView;               // 独立地址
    private CardView commonCardView;                // 公用地址
    private CardView cancelCardView;                // 取消

    /**
     * Overwritten by the constructor and by each show call; tapping the card that matches it only
     * dismisses.
     */
    private int selectedType = 0;                   // 默认独立地址

    /**
     * Must be non-null once the popup is built, because the type-card listeners call it without a
     * check.
     */
    private ValidationCallback<Integer> callback;   // 回调

    public AddressTypePopup(Context context, View anchorView, int selectedType, ValidationCallback<Integer> callback) {
        this.context = context;
        this.anchorView = anchorView;
        this.selectedType = selectedType;
        this.callback = callback;

        // With a null context or anchor, no content view or listeners are set up; show still
        // guards the anchor itself.
        if (context == null || anchorView == null)
            return;

        configurePopup();
        initView();
    }


    public void checkWalletState() {
        if (contentView == null)
            return;

        if (StringUtils.isBlank(ApiConstants.BindActions.currentStatus))
            return;
    }


    // 设置窗口属性
    private void configurePopup() {
        // Neither outside touches nor focus close the window, so dismissal comes only from the
        // listeners bound in bindClickListeners, including the transparent backdrop.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    // 初始化布局
    private void initView() {
        // Inflated with a null parent, so the root's XML layout params are not applied; width and
        // height are set explicitly below.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.hd_layou_hd_wallet_address_type_select, null);
        this.isolateCardView = contentView.findViewById(R.id.isolateCv);
        this.commonCardView = contentView.findViewById(R.id.commonCv);
        this.cancelCardView = contentView.findViewById(R.id.cancelCv);

        // Must run after the three cards are looked up, because the listeners are attached to
        // those fields.
        bindClickListeners();

        // Full width and content height let the sheet span the bottom edge when shown with
        // Gravity.BOTTOM.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView);
    }

    // 绑定监听事件
    private void bindClickListeners() {
        if (contentView == null)
            return;

        isolateCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with selectedType 0, tapping isolate only dismisses, while tapping
                // common reports 1 and then dismisses.
                if (AddressTypePopup.TYPE_ISOLATE != selectedType) {
                    callback.onSuccess(TYPE_ISOLATE);
                }
                dismissDelayed();
            }
        });

        commonCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressTypePopup.TYPE_COMMON != selectedType) {
                    callback.onSuccess(TYPE_COMMON);
                }
                dismissDelayed();
            }
        });

        cancelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed();
            }
        });

        // This transparent area stands in for outside touches, which setOutsideTouchable(false)
        // leaves unhandled.
        contentView.findViewById(R.id.transparentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed();
            }
        });
    }

    // 显示
    public void show(int selectedType) {
        this.selectedType = selectedType;
        checkWalletState();
        // The isShowing check stops a repeated show from displaying twice, yet the new
        // selectedType is still stored.
        if (!isShowing() && anchorView != null) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    // 延缓消失
    public void dismissDelayed() {
        // The dismiss is posted on the anchor view's message queue to run 300 ms later; anchorView
        // must be non-null here.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);
    }

}
