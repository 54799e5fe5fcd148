/*
 * A payment-password dialog that shows a coin name and amount above a PayPsdInputView and passes
 * the entered password to a listener. create fills in the texts, stores the listener and shows the
 * dialog. A TextWatcher on the input reports the password once six or more characters are present,
 * then dismisses. A runnable posted to the input toggles the soft keyboard, and the close button
 * dismisses without calling the listener.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.widget.PayPsdInputView;

/**
 * @desc: 交易密码弹窗
 */

public class PasswordDialog extends BaseDialog {
    
    private PayPsdInputView passwordInput;
    private ImageView closeButton;
    
    private TextView amountText;
    private TextView coinNameText;
    
    
    
    private PasswordInputListener listener;
    
    /**
     * This field initialiser runs after BaseDialog's constructor but before initViews, so the
     * watcher already exists when it is attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // The 6 is fixed here, independent of the input's passwordLength attribute. length()
            // counts raw characters, while getPasswordString trims them.
            if (passwordInput.length() >= 6) {
                // Without a listener, reaching six characters still dismisses the dialog.
                if (listener != null) {
                    listener.onPasswordInput(passwordInput.getPasswordString());
                }
                dismiss();
            }
        }
    };
    
    public PasswordDialog(Context context) {
        super(context);
        initViews();
    }
    
    public static PasswordDialog create(Context context, String coinName, String amount, PasswordInputListener listener) {
        PasswordDialog dialog = new PasswordDialog(context);
        dialog.coinNameText.setText(coinName);
        dialog.amountText.setText(amount);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }
    
    @Override
    protected int getThemeResId() {
        return 0;
    }
    
    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_fund_pwd, null);
    }
    
    private void initViews() {
        closeButton = dialog.findViewById(R.id.btn_dialog_pwd_title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        amountText = dialog.findViewById(R.id.tv_dialog_coin_amount);
        coinNameText = dialog.findViewById(R.id.tv_dialog_coin_name);
        
        passwordInput = dialog.findViewById(R.id.psi_password);
        passwordInput.addTextChangedListener(textWatcher);
        
        // The runnable runs later on the UI thread. toggleSoftInput shows the keyboard if it is
        // hidden and hides it if it is shown.
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity, because this cast throws ClassCastException for
                // any other context.
                InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    
    public interface PasswordInputListener {
        /**
         * 输入完密码后的回调
         */
        void onPasswordInput(String password);
    }
}
