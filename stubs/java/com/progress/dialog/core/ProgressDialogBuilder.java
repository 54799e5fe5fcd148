// Stand-in for the progress dialog library com.progress.dialog.core: apply() makes a plain
// ProgressDialog with the chosen settings applied and hands it back; showing it is left to the
// caller.
package com.progress.dialog.core;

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

    public ProgressDialog apply() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
