/*
 * A dialog that cannot be cancelled, showing HTML content with a close icon and a confirm button.
 * create builds it, stores the listener and shows it straight away. Both buttons route to onClick.
 * Either one dismisses, but only confirm calls the listener.
 */
package com.belveria.wallet.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;

public class DonateDialog extends BaseDialog implements View.OnClickListener {
    
    private Button confirmButton;
    private ImageView closeButton;
    
    private ConfirmListener listener;
    
    
    public DonateDialog(Context context, String content) {
        super(context);
        // Runs after super because the views are looked up in the dialog that the base constructor
        // created.
        initViews(content);
    }
    
    public static DonateDialog create(Context context, String content, ConfirmListener listener) {
        DonateDialog dialog = new DonateDialog(context, content);
        // The listener is assigned before show, so any confirm click in a dialog from create finds
        // it set.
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
        return LayoutInflater.from(context).inflate(R.layout.dialog_donate_coin, null);
    }
    
    private void initViews(String content) {
        closeButton = dialog.findViewById(R.id.btn_cancel);
        closeButton.setOnClickListener(this);
        
        confirmButton = dialog.findViewById(R.id.btn_Get);
        
        TextView contentTv = dialog.findViewById(R.id.contentTv);
        if (contentTv != null) {
            // fromHtml turns tags in the content into styled text. Nothing is set if the layout
            // has no contentTv.
            contentTv.setText(Html.fromHtml(content));
        }
        
        // The back key no longer closes the dialog, so only the two buttons can close it.
        setCancelable(false);
        
        confirmButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            
            case R.id.btn_Get:
                // The dialog is dismissed before onConfirm runs.
                dismiss();
                listener.onConfirm();
                break;
        }
    }
    
    public interface ConfirmListener {
        /**
         * 点击确认按钮后的回调
         */
        void onConfirm();
    }
}
