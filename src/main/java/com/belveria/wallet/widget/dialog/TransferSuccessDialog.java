/*
 * Shows a transfer amount with two buttons. Cancel only closes the dialog, while record calls the
 * TransferSuccessListener with an empty string and then closes it. The amount is displayed exactly
 * as passed in, with no formatting here.
 */
package com.belveria.wallet.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.R;

public class TransferSuccessDialog extends BaseDialog  {
    private TransferSuccessListener listener;
    private String amount;
    private Button cancelBtn;
    private Button recordBtn;

    public static TransferSuccessDialog newInstance(Context context, String amount, TransferSuccessListener listener) {
        TransferSuccessDialog dialog = new TransferSuccessDialog(context,amount);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    /**
     * The amount must be stored before initViews, which copies it into the amount TextView once;
     * later changes to the field are not displayed.
     */
    public TransferSuccessDialog(Context context,String amount) {
        super(context);
        this.amount = amount;
        initViews();
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_transfer_success, null);
    }

    private void initViews() {
        TextView transferAmountTv = dialog.findViewById(R.id.tv_transfer_amount);
        transferAmountTv.setText(amount);

        cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recordBtn = dialog.findViewById(R.id.btn_record);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the cancel button, this calls the listener before dismiss, and the url
                // argument is always an empty string here.
                listener.onRecord("");
                dismiss();
            }
        });
    }



    @Override
    protected int getThemeResId() {
        return R.style.dialog;
    }

    public interface TransferSuccessListener {
        void onRecord(String url);
    }

}
