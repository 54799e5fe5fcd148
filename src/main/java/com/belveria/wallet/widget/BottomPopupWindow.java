/*
 * Shows one full-screen popup pinned to the bottom centre of a parent view, and several callers
 * share it through a static instance. getInstance hands back that instance while the context,
 * parent and content view are the same objects. Otherwise it builds a new one. The constructor
 * adds a detach listener to the parent that clears the static field when the parent leaves its
 * window. show applies background, animation, focus and outside-touch settings and then displays
 * the popup. hide dismisses it.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belveria.wallet.R;

public class BottomPopupWindow extends PopupWindow {
    /**
     * Declared volatile so the unlocked first check in getInstance sees a fully built instance
     * that another thread published.
     */
    private static volatile BottomPopupWindow instance;
    private Context context;
    private View contentView; // popupWindow View
    private ViewGroup parent; // PopupWindow 显示在parent上
    
    private BottomPopupWindow(Context context, ViewGroup parent, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentView = contentView;
        this.context = context;
        this.parent = parent;
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            
            @Override
            public void onViewDetachedFromWindow(View v) {
                synchronized (BottomPopupWindow.class) {
                    // The field is cleared only if it still holds this popup, so an old popup's
                    // parent detaching cannot drop a newer popup that replaced it.
                    if (instance == BottomPopupWindow.this) {
                        instance = null;
                    }
                }
            }
        });
    }
    
    /**
     * The instance is reused while calls pass the same context, parent and content view; other
     * arguments replace it with a new instance, and it is released when its parent detaches.
     */
    public static BottomPopupWindow getInstance(Context context, ViewGroup parent, View contentView) {
        // The first test skips the lock when the instance can be reused. The second test, inside
        // the lock, stops two threads from both building a replacement.
        if (instance == null || instance.context != context || instance.parent != parent || instance.contentView != contentView) {
            synchronized (BottomPopupWindow.class) {
                if (instance == null || instance.context != context || instance.parent != parent || instance.contentView != contentView) {
                    instance = new BottomPopupWindow(context, parent, contentView);
                }
            }
        }
        return instance;
    }
    
    private void showPopup() {
        setBackgroundDrawable(context.getResources().getDrawable(R.color.graytrans));
        setAnimationStyle(R.style.PopupAnimation);
        // Focusable together with outside-touchable lets a touch outside the content, or the back
        // key, close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    public void show() {
        showPopup();
    }
    
    public void hide() {
        dismiss();
    }
}
