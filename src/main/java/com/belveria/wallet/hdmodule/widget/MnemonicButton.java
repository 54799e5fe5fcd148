/*
 * Wraps a material Button, inflated from a layout, inside a FrameLayout, and forwards enabled
 * state, text and click listener to it. Every constructor runs init, which applies the unchecked
 * look: black text, 15 sp and the unchecked background. setClickedView switches between that look
 * and the checked one, which uses blue text and the checked background.
 */
package com.belveria.wallet.hdmodule.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.belveria.wallet.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.FrameLayout;

public class MnemonicButton extends FrameLayout {

    // ====================================================
    // views
    // ====================================================
    private Button button;

    /**
     * Kept so setClickedView can resolve colors after construction.
     */
    private Context context;

    // ====================================================
    // 构造函数
    // ====================================================
    public MnemonicButton(Context context) {
        super(context);
        init(context);
    }

    public MnemonicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MnemonicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // ====================================================
    // 自定义函数
    // ====================================================
    private void init(Context context) {
        this.context = context;

        // Inflated without a parent and then added as the only child, so the root's XML layout
        // params are not used.
        View root = LayoutInflater.from(context).inflate(R.layout.hd_wighet_mnemonic_btn, null);
        button = root.findViewById(R.id.mnemonicButton);

        button.setTextColor(ContextCompat.getColor(context, R.color.hd_mnemonic_text_black));
        button.setTextSize(15);                 // sp
        button.setBackgroundResource(R.drawable.hd_shape_mnemonic_btn_unchecked);
        button.setAllCaps(false);
        button.setEnabled(true);

        this.addView(root);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button changes; super is not called, so isEnabled on this wrapper does
        // not reflect the value passed.
        button.setEnabled(enabled);
    }

    public void setClickedView(boolean isClicked) {
        if (isClicked) {
            button.setBackgroundResource(R.drawable.hd_shape_mnemonic_btn_checked);
            button.setTextColor(ContextCompat.getColor(context, R.color.hd_mnemonic_text_blue));
        } else {
            button.setBackgroundResource(R.drawable.hd_shape_mnemonic_btn_unchecked);
            button.setTextColor(ContextCompat.getColor(context, R.color.hd_mnemonic_text_black));
        }
    }

    public void setText(String text) {
        button.setText(text);
    }

    /**
     * Converts the inner button's CharSequence text to a String; an empty label yields an empty
     * string.
     */
    public String getText() {
        return button.getText().toString();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the inner button, which receives the touches, so the View passed to
        // onClick is that button and not this wrapper.
        button.setOnClickListener(l);
    }
}
