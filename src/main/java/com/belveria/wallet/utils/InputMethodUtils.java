/*
 * Shows or hides the soft keyboard for a view through InputMethodManager; a null view or a missing
 * service makes either call do nothing.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 **/
public class InputMethodUtils {

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first so that requestFocus can succeed, since the keyboard is
        // shown for the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, so any view of that window will do; a view
            // not attached to a window has no token to hide by.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
