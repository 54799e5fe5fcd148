/*
 * Wraps a platform Dialog whose theme and content view subclasses supply during construction. The
 * constructor sizes the content to the full display width with wrapped height and keeps the soft
 * keyboard hidden. show, dismiss and the setters forward to the wrapped dialog.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BaseDialog {
    protected Dialog dialog;
    private Display display;
    protected Context context;
    
    public BaseDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        
        // A theme id of 0 means no explicit theme, so the Dialog uses the context's default dialog
        // theme.
        if (getThemeResId() == 0) {
            dialog = new Dialog(context);
        } else {
            dialog = new Dialog(context, getThemeResId());
        }
        
        // Called from this superclass constructor, before subclass fields initialise.
        // Implementations can rely only on context, which is already set.
        View contentView = createContentView();
        contentView.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(contentView);
        
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * 设置主题ID
     */
    protected abstract int getThemeResId();
    
    /**
     * 创建弹窗内容布局
     */
    protected abstract View createContentView();
    
    public BaseDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    
    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public boolean isShowing() {
        return dialog.isShowing();
    }
    
    public BaseDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }
}
