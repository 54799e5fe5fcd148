/*
 * Provides a FrameLayout in which all three constructors route into init, which does nothing with
 * the context, so the view shows only children added to it from outside.
 */
package com.belveria.wallet.hdmodule.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MnemonicBoardView extends FrameLayout {

    // ==========================
    // 控件
    // ==========================
    private LinearLayout boardLayout;


    // ==========================
    // 构造函数
    // ==========================
    public MnemonicBoardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * This two-argument constructor is the one Android calls when the view is declared in an XML
     * layout.
     */
    public MnemonicBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MnemonicBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    // ==========================
    // 自定义函数
    // ==========================
    private void init(Context context) {
    }

}
