// Stand-in for the progress dialog library com.library.ui.builder: one shared builder. apply()
// shows a plain ProgressDialog on the given context while enabled, and hides the one it showed
// (or does nothing) while disabled.
package com.library.ui.builder;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogBuilder {

    private static final ProgressDialogBuilder INSTANCE = new ProgressDialogBuilder();

    private boolean enabled = true;
    private Context context;
    private ProgressDialog dialog;

    private ProgressDialogBuilder() {
    }

    public static ProgressDialogBuilder getInstance() {
        return INSTANCE;
    }

    public ProgressDialogBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ProgressDialogBuilder with(Context context) {
        this.context = context;
        return this;
    }

    public ProgressDialog apply() {
        Context target = context;
        // The shared builder keeps no screen alive after the call.
        context = null;
        if (!enabled) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            return null;
        }
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(target);
            dialog.show();
        }
        return dialog;
    }
}
