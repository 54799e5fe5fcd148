package com.belveria.wallet.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belveria.wallet.R;

public class BottomPopupWindow extends PopupWindow {
    private static volatile BottomPopupWindow instance;
    private Context context;
    private View contentView; // popupWindow View
    private ViewGroup parent; // PopupWindow 显示在parent上
    
    private BottomPopupWindow(Context context, ViewGroup parent, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentView = contentView;
        this.context = context;
        this.parent = parent;
        
    }
    
    /**
     * Only the first call's context, parent and content view are kept; every later call returns
     * that same instance and ignores its arguments.
     */
    public static BottomPopupWindow getInstance(Context context, ViewGroup parent, View contentView) {
        if (instance == null) {
            synchronized (BottomPopupWindow.class) {
                if (instance == null) {
                    instance = new BottomPopupWindow(context, parent, contentView);
                }
            }
        }
        return instance;
    }
    
    /**
     * Fills the screen, dims with the graytrans background, and closes on outside touch or back
     * because it is focusable.
     */
    private void showPopup() {
        instance.setBackgroundDrawable(context.getResources().getDrawable(R.color.graytrans));
        instance.setAnimationStyle(R.style.PopupAnimation);
        instance.setFocusable(true);
        instance.setOutsideTouchable(true);
        instance.update();
        instance.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    public void show() {
        showPopup();
    }
    
    public void hide() {
        instance.dismiss();
    }
}
