/*
 * A dialog with a spinning indicator and an optional message, built through the nested Builder.
 * The builder collects the message, its visibility and the cancel flags. create then inflates the
 * layout, picks the indicator and applies the flags to a dialog styled with LoadingDialog. create
 * does not show the dialog, so callers must call show.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }
    
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    
    
    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults: the message is shown, and neither the back key nor an outside touch cancels.
         */
        private boolean showMessage = true;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        /**
         * 设置提示信息
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        /**
         * 设置是否显示提示信息
         */
        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }
        
        /**
         * 设置是否可以按返回键取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        
        /**
         * 设置点击外部是否可以取消
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        
        public LoadingDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.LoadingDialog);
            
            TextView msgText = view.findViewById(R.id.tipTextView);
            if (showMessage) {
                // When no message was set this shows an empty text that still takes space.
                // setShowMessage(false) removes the view from layout instead.
                msgText.setText(message);
            } else {
                msgText.setVisibility(View.GONE);
            }
            
            AVLoadingIndicatorView avi = view.findViewById(R.id.avi);
            // The indicator is chosen by its class name in the AVLoadingIndicatorView library.
            avi.setIndicator("BallSpinFadeLoaderIndicator");
            
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(cancelable);
            // On the platform Dialog, passing true here also turns cancelable on. So cancelable
            // false with canceledOnTouchOutside true still lets the back key cancel.
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            
            
            return loadingDialog;
        }
    }
}
