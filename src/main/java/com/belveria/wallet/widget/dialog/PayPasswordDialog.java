/*
 * Shows a non-cancelable payment-password prompt with a six-character input, a confirm button, a
 * close icon, an error line and an optional content line. The password reaches the caller's
 * PasswordListener either from the text watcher when six characters are reached or from the
 * confirm button. The submitted flag keeps the two from sending the same entry twice. The caller
 * answers through the dialog passed back, calling showError to clear and retry or dismiss to
 * close.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.InputMethodUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.PayPsdInputView;

public class PayPasswordDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private PasswordListener listener;

    private PayPsdInputView passwordInput;
    private TextView errorTv;
    private ImageView closeIv;
    private Button confirmBtn;
    /**
     * True after an entry has been sent; every edit recomputes it from the length, so only an
     * unchanged entry blocks confirm.
     */
    private boolean submitted;
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires as soon as the sixth character is entered, without waiting for the confirm
            // button. Any later edit that leaves six characters fires it again; confirm does not
            // resend digits already sent.
            submitted = s != null && s.length() == 6;
            if (submitted) {
                listener.onPasswordComplete(passwordInput.getPasswordString(), PayPasswordDialog.this);
            }
        }
    };

    /**
     * The listener is assigned after the constructor, which has already attached the watcher, and
     * before show, so it is set before the user can type.
     */
    public static PayPasswordDialog newInstance(Activity activity, PasswordListener listener) {
        PayPasswordDialog dialog = new PayPasswordDialog(activity);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    public static PayPasswordDialog newInstance(Activity activity, String content,PasswordListener listener) {
        PayPasswordDialog dialog = new PayPasswordDialog(activity,content);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    public PayPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    public PayPasswordDialog(Activity activity,String content) {
        super(activity);
        this.activity = activity;
        initViews();
        setContentText(content);
    }
    private void setContentText(String content) {
        TextView contentTv = dialog.findViewById(R.id.contentTv);
        if (contentTv == null){
            return;
        }
        if (StringUtils.isBlank(content)){
            contentTv.setVisibility(View.GONE);
        }else{
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
            // Example: 18 characters give 20 sp; 16 or fewer give 24 sp; more than 20 keeps the
            // layout's size.
            if (content.length() <= 16) {
                contentTv.setTextSize(24);
            } else if (content.length() <= 20) {
                contentTv.setTextSize(20);
            }
        }
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_transfer_out, null);
    }

    private void initViews() {
        confirmBtn = dialog.findViewById(R.id.btn_confirm);
        closeIv = dialog.findViewById(R.id.btn_dialog_pwd_title);
        passwordInput = dialog.findViewById(R.id.psi_password);
        passwordInput.restoreSoftInputMode();
        errorTv = dialog.findViewById(R.id.errTv);
        passwordInput.addTextChangedListener(passwordWatcher);
        requestPasswordFocus();

        closeIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The back key and outside taps do not close it. Only the close icon or the
        // caller's dismiss do.
        setCancelable(false);
    }

    /**
     * Posting defers showing the keyboard until the view's queued work has run, so it happens
     * after the dialog has been set up.
     */
    private void requestPasswordFocus() {
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showSoftInput(passwordInput);
            }
        });

    }

    /**
     * A null message does nothing. Otherwise the message is shown, the entry is cleared, and focus
     * and the keyboard return to the input for another try.
     */
    public void showError(String error) {
        if (error == null) {
            return;
        }
        if (errorTv != null) {
            errorTv.setText(error);
        }
        if (passwordInput != null) {
            passwordInput.clear();
            passwordInput.requestFocus();
            passwordInput.setSelection(0);
            requestPasswordFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_pwd_title:
                dismiss();
                break;
            case R.id.btn_confirm:
                // The dialog stays open so the listener can call showError or dismiss
                PasswordListener confirmListener = listener;
                // Example: with four characters typed, the first tap sends those four and sets the
                // flag; further taps send nothing until an edit resets it.
                if (!submitted) {
                    submitted = true;
                    confirmListener.onPasswordComplete(passwordInput.getPasswordString(), PayPasswordDialog.this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window closes, and the listener and activity
        // references are released before the base dismiss runs.
        InputMethodUtils.hideSoftInput(passwordInput);
        if (activity != null) {
            activity = null;
        }
        if (listener != null) {
            listener = null;
        }
        super.dismiss();
    }

    @Override
    protected int getThemeResId() {
        return R.style.dialog;
    }

    public interface PasswordListener {
        void onPasswordComplete(String password, PayPasswordDialog dialog);
    }

}
