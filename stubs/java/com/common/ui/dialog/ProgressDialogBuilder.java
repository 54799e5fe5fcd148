// Stand-in for the progress dialog library com.common.ui.dialog: show() makes a plain
// ProgressDialog with the chosen settings, shows it and hands it back.
package com.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogBuilder {

    private boolean cancelable = true;
    private Context context;

    public static ProgressDialogBuilder create() {
        return new ProgressDialogBuilder();
    }

    public ProgressDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialogBuilder with(Context context) {
        this.context = context;
        return this;
    }

    public ProgressDialog show() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
