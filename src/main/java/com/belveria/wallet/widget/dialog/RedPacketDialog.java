/*
 * A dialog presenting red-packet text whose font shrinks as the text grows, with a close icon and
 * a send button. The constructor stores the text and callback, turns off cancelling by outside
 * touch and builds the views. Each time the window gains focus it is resized to 260 by 340 dp with
 * a rounded-corner background. The close icon dismisses. The send button calls the callback's
 * onCancel and leaves the dialog open.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.rey.material.widget.Button;

/**
 * 红包Dialog
 */
public class RedPacketDialog extends Dialog {
    public static final String TAG = "RedPacketDialog";
    
    private final Context context;
    private String content;
    private ValidationCallback<Integer> callback;
    
    private ImageView closeButton;
    private Button sendButton;
    
    public RedPacketDialog(Context context, String content, ValidationCallback<Integer> callback) {
        super(context);
        this.context = context;
        this.content = content;
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        initViews();
    }
    
    private void initViews() {
        if (context == null) {
            dismiss();
            return;
        }
        View cView = View.inflate(context, R.layout.widget_dialog_red_packet, null);
        closeButton = (ImageView) cView.findViewById(R.id.crossIv);
        setContentView(cView);
        
        TextView contentTv = (TextView) cView.findViewById(R.id.contentTv);
        // Sizes are in sp and step down with character count: up to 9 gets 42, 10–11 gets 36,
        // 12–14 gets 28, and longer gets 22. For example, 12 characters give 28sp. Blank content
        // leaves the layout's own text.
        if (StringUtils.isNotBlank(content)) {
            if (content.length() <= 9) {
                contentTv.setTextSize(42);
            } else if (content.length() <= 11) {
                contentTv.setTextSize(36);
            } else if (content.length() <= 14) {
                contentTv.setTextSize(28);
            } else {
                contentTv.setTextSize(22);
            }
            contentTv.setText(content);
        }
        sendButton = (Button) cView.findViewById(R.id.sendToFriendsBtn);
        bindListeners();
    }
    
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so closing it after a send is up to the
                // callback.
                callback.onCancel();
            }
        });
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus changes nothing. The size and background are applied again on every regain.
        if (false == hasFocus) {
            return;
        }
        applyWindowLayout();
    }
    
    private void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        
        params.width = DisplayUtil.dpToPx(getContext(), 260f);
        params.height = DisplayUtil.dpToPx(getContext(), 340f);
        
        // The edited params take effect on the window only once they are set back.
        window.setAttributes(params);
        
        getWindow().setBackgroundDrawableResource(R.drawable.widget_dialog_round_corner);
    }
    
    
}
