/*
 * A dialog for moving a coin amount between the wallet account and another account, with the
 * direction given by TransferType. The constructor fills in the from and to labels, available
 * balance and coin name, and create stores the listener and shows the dialog. On confirm, the
 * typed amount is checked for format, a positive value and enough balance; each failure shows a
 * toast and leaves the dialog open. Only a valid amount dismisses the dialog and is passed to the
 * listener as the typed string. Cancel just dismisses.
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
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

public class TransferDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The same object as the base context, kept with its Activity type for showing toasts.
     */
    private Activity activity;
    private GeneralMyCombinEdit amountInput;
    private ImageView closeButton;
    private Button confirmButton;
    
    private TransferConfirmListener listener;
    
    private TransferType transferType;
    
    
    TextView availableText;
    private TextView fromText;
    private TextView toText;
    
    
    private String availableBalance;
    private String coinName;
    
    
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
            
        }
    };
    
    public TransferDialog(Activity activity, TransferType transferType, String available, String coinName) {
        super(activity);
        this.activity = activity;
        this.transferType = transferType;
        this.availableBalance = available;
        this.coinName = coinName;
        initViews();
    }
    
    public static TransferDialog create(Activity activity, String coinName, TransferType transferType, String available, TransferConfirmListener listener) {
        TransferDialog dialog = new TransferDialog(activity, transferType, available, coinName);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.dialog;
    }
    
    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_transfer_into, null);
    }
    
    /**
     * OUT labels the transfer as from the wallet account. INTO swaps the two labels.
     */
    private void showOutLabels() {
        fromText.setText(R.string.wallet_account);
        toText.setText(R.string.hengjiu_account);
        
    }
    
    private void showIntoLabels() {
        fromText.setText(R.string.hengjiu_account);
        toText.setText(R.string.wallet_account);
    }
    
    private void initViews() {
        fromText = dialog.findViewById(R.id.tv_from);
        toText = dialog.findViewById(R.id.tv_to);
        
        
        switch (transferType) {
            case OUT:
                showOutLabels();
                break;
            case INTO:
                showIntoLabels();
                break;
        }
        
        availableText = dialog.findViewById(R.id.tv_coin_available);
        confirmButton = dialog.findViewById(R.id.btn_confirm);
        closeButton = dialog.findViewById(R.id.btn_cancel);
        amountInput = dialog.findViewById(R.id.gmce_transfer_amount);
        
        // Shown exactly as passed in. The same string is parsed again on confirm.
        availableText.setText(availableBalance);
        ((TextView) dialog.findViewById(R.id.coinNameBigTv)).setText(coinName);
        ((TextView) dialog.findViewById(R.id.coinNameLittleTv)).setText(coinName);
        
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (activity == null) {
                    return;
                }
                String amount = amountInput.getEditContent();
                // Rejects input with a leading dot, such as ".5", and blank input before any
                // parsing. startsWith runs first, so the amount must not be null.
                if (amount.startsWith(".") || StringUtils.isBlank(amount)) {
                    ToastUtils.showToast(activity, context.getString(R.string.input_legal_num));
                    return;
                }
                
                // Both values default to 0.0 if parsing throws. An unparsable amount such as "1.2"
                // followed by ".3" then fails the positive check. An unparsable balance with
                // amount "5" leaves the balance at 0, so the funds check rejects it.
                Double currentAmount = 0.0;
                Double availableAmount = 0.0;
                try {
                    currentAmount = Double.parseDouble(amount);
                    availableAmount = Double.parseDouble(availableBalance);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Zero and negative amounts get the same invalid-number toast as malformed input.
                if (currentAmount <= 0){
                    ToastUtils.showToast(activity, context.getString(R.string.input_legal_num));
                    return;
                }
                
                // An amount equal to the balance passes: balance "10" with amount "10" is
                // accepted.
                if (availableAmount < currentAmount) {
                    ToastUtils.showShortToast(activity.getApplicationContext(), activity.getString(R.string.not_sufficient_funds));
                    return;
                }
                
                dismiss();
                // The listener receives the typed string unchanged, for example "010.50", not the
                // parsed number.
                listener.onConfirm(amount);
                break;
        }
    }
    
    
    public interface TransferConfirmListener {
        /**
         * 点击确认后的回调，返回输入的数量
         */
        void onConfirm(String amount);
    }
    
    public enum TransferType {
        /**
         * 转入
         */
        INTO,
        /**
         * 转出
         */
        OUT
    }
}
