/*
 * Offers two follow-up actions after a transfer out; each button closes the dialog and then calls
 * onCurrentPage or onRecord on the TransferOutListener.
 */
package com.belveria.wallet.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belveria.wallet.R;

public class TransferOutSuccessDialog extends BaseDialog implements View.OnClickListener {
    private TransferOutListener listener;

    private Button currentPageBtn;
    private Button recordBtn;

    /**
     * Shows the dialog immediately; the listener is set before show, so it is in place before any
     * button can be tapped.
     */
    public static TransferOutSuccessDialog newInstance(Context context, TransferOutListener listener) {
        TransferOutSuccessDialog dialog = new TransferOutSuccessDialog(context);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    public TransferOutSuccessDialog(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_transfer_out_success, null);
    }

    private void initViews() {
        currentPageBtn = dialog.findViewById(R.id.btn_current_page);
        currentPageBtn.setOnClickListener(this);

        recordBtn = dialog.findViewById(R.id.btn_record);
        recordBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // dismiss runs before the callback, so the dialog is already closing when the listener
            // acts.
            case R.id.btn_current_page:
                dismiss();
                listener.onCurrentPage();
                break;
            case R.id.btn_record:
                dismiss();
                listener.onRecord();
                break;
            default:
                break;
        }

    }

    @Override
    protected int getThemeResId() {
        return R.style.dialog;
    }

    public interface TransferOutListener {
        void onRecord();

        void onCurrentPage();
    }

}
