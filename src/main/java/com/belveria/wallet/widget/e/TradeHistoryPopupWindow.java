/*
 * Builds a drop-down list of trade types that opens under a TextView and reports the type the user
 * picks. The constructor stores the list, the selected type and the callback, adds a drop-down
 * arrow to the anchor, then inflates the popup and adds one row per list entry. Tapping a row
 * passes that entry's transferTypeEname to the callback and closes the popup. setCurrentType
 * recolours the existing rows later, matching container child i to list entry i. Rows are built
 * only once, so show() can be called repeatedly on the same content.
 */
package com.belveria.wallet.widget.e;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryPopupWindow {
    private static final String TAG = "TradeHistoryPopWindow";

    private PopupWindow popupWindow;
    private View popupView;

    private Context context;
    private View anchorView;

    private ValidationCallback selectListener;

    private CardView cardView;
    private LinearLayout containerLayout;

    //选中类型
    private String currentType = "";

    private List<TradeTypeListDao.TradeTypeInfo> typeList = new ArrayList<>();

    /**
     * The anchor must be a TextView, because it is cast to one to attach the drop-down arrow. Rows
     * are built here, so the colour of the selected row at first display comes from the
     * currentType given to this constructor.
     */
    public TradeHistoryPopupWindow(Context context, View anchorView, List<TradeTypeListDao.TradeTypeInfo> typeList, String currentType, ValidationCallback selectListener) {
        this.context = context;
        this.anchorView = anchorView;
        this.typeList = typeList;
        this.currentType = currentType;
        this.selectListener = selectListener;

        TextView textView = (TextView) anchorView;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_icon_drop_down, 0);
        textView.setCompoundDrawablePadding(10);

        createPopupWindow();
    }

    private void createPopupWindow() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popwindow_trande_histrory, null, false);
        // The last argument makes the popup focusable. Its size wraps whatever rows are added into
        // the inflated layout.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置外部可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        addTypeItems(popupView);
    }

    /**
     * 添加类别
     *
     * @param popupView
     */
    private void addTypeItems(View popupView) {
        cardView = (CardView) popupView.findViewById(R.id.cardView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(10.0f);
        }

        containerLayout = (LinearLayout) popupView.findViewById(R.id.containerLl);
        if (typeList != null) {
            // A row is added for every entry, even a null one, so child index i in containerLayout
            // always matches typeList index i. highlightCurrentType depends on that match.
            for (int i = 0; i < typeList.size(); i++) {
                final TradeTypeListDao.TradeTypeInfo typeInfo = typeList.get(i);

                View itemView = LayoutInflater.from(context).inflate(R.layout.item_trade_history_type, null);
                LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLl);
                TextView contentTv = (TextView) itemView.findViewById(R.id.contentTv);

                // Only the last row hides its divider line. With a single entry, that one row
                // shows no divider.
                if (i == typeList.size() - 1) {
                    itemView.findViewById(R.id.lineView).setVisibility(View.GONE);
                }

                // The label is set only for a non-null entry with a non-blank transferTypeEname.
                // Any other row keeps the layout's default text and colour. A row whose name
                // equals currentType starts in color_font_black.
                if (typeInfo != null && StringUtils.isNotBlank(typeInfo.transferTypeEname) && StringUtils.isNotBlank(typeInfo.transferTypeEname)) {
                    contentTv.setText(typeInfo.transferTypeName);

                    if (StringUtils.isNotBlank(currentType) && currentType.equals(typeInfo.transferTypeEname)) {
                        contentTv.setTextColor(ContextCompat.getColor(context, R.color.color_font_black));
                    }
                }

                // The listener captures this row's entry. A tap passes this popup and the entry's
                // transferTypeEname to the callback's onError method, then dismisses the popup.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectListener.onError(TradeHistoryPopupWindow.this, typeInfo.transferTypeEname);
                        dismiss();
                    }
                });

                containerLayout.addView(itemView);
            }
        }
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;

        highlightCurrentType();
    }

    /**
     * Returns with no colour change when currentType is blank or there is no list. Otherwise each
     * entry with a name colours its row. The matching row gets FONT_BLUE and the others get
     * FONT_GRAY, while unnamed entries keep their colour. For example, with entries A, B, C and
     * currentType "B", child 1 turns blue and children 0 and 2 turn gray.
     */
    private void highlightCurrentType() {
        LogUtils.log(TAG, "currentType——>" + this.currentType);
        if (StringUtils.isBlank(currentType) || typeList == null) {
            return;
        }

        for (int i = 0; i < typeList.size(); i++) {
            final TradeTypeListDao.TradeTypeInfo typeInfo = typeList.get(i);

            if (typeInfo != null && StringUtils.isNotBlank(typeInfo.transferTypeEname)) {
                if (currentType.equals(typeInfo.transferTypeEname)) {
                    // The instanceof check also fails when findViewById returns null, so a missing
                    // row or label is skipped.
                    if (containerLayout != null && containerLayout.getChildAt(i) != null && containerLayout.getChildAt(i).findViewById(R.id.contentTv) instanceof TextView) {
                        ((TextView) containerLayout.getChildAt(i).findViewById(R.id.contentTv)).setTextColor(ContextCompat.getColor(context, R.color.FONT_BLUE));
                    }
                } else {
                    if (containerLayout != null && containerLayout.getChildAt(i) != null && containerLayout.getChildAt(i).findViewById(R.id.contentTv) instanceof TextView) {
                        ((TextView) containerLayout.getChildAt(i).findViewById(R.id.contentTv)).setTextColor(ContextCompat.getColor(context, R.color.FONT_GRAY));
                    }
                }
            }
        }
    }

    public void show() {
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Acts only while the popup is showing, so calling it twice is harmless. Clearing popupView
     * drops only this class's reference; popupWindow still holds its content.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupView = null;
            popupWindow.dismiss();
        }
    }
}
