/*
 * Full-screen popup that dims the window around a bottom panel and relays its two buttons to a
 * single ValidationCallback. It does not close itself after confirm, so closing it then is left to
 * the caller through hide or dismiss.
 */
package com.belveria.wallet.widget.e;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.callback.ValidationCallback;

/**
 * <p>短信验证码输入框</p>
 * Bottom panel for an SMS code: codeButton asks the caller for a (new) code through
 * callback.onCancel (the caller counts down on the button), confirm hands the entered code to
 * callback.onSuccess.
 */
public class SmsCodePopup extends PopupWindow {
    /**
     * Public so that the caller can change the button's text and state; the popup itself only sets
     * its click listener.
     */
    public TextView codeButton;
    private final View anchorView;

    public SmsCodePopup(Activity activity, View anchorView, final ValidationCallback<String> callback) {
        // The content covers the whole window, so the dimmed area is part of it and takes taps.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_sms_code, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.anchorView = anchorView;
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.graytrans)));
        // With ADJUST_RESIZE the popup window shrinks when the keyboard opens, which keeps the
        // bottom panel with codeEt above the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View contentView = getContentView();
        final EditText codeEdit = (EditText) contentView.findViewById(R.id.codeEt);
        codeButton = (TextView) contentView.findViewById(R.id.codeBtn);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel here means "send a code". callback is called without a null check, so
                // it must not be null.
                callback.onCancel();
            }
        });
        contentView.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed but not checked here, so an empty string can reach
                // onSuccess.
                callback.onSuccess(codeEdit.getText().toString().trim());
            }
        });
        // A tap on the dimmed area closes the panel.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps outside the panel's clickable children get here.
                dismiss();
            }
        });
    }

    public void show() {
        // Calling show on a popup that is already visible does nothing.
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        dismiss();
    }
}
