// Stand-in for the progress dialog library com.library.dialog.progress: build() makes a plain
// ProgressDialog with the chosen settings and hands it back without showing it.
package com.library.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogBuilder {

    private boolean cancelable = true;
    private Activity activity;

    public static ProgressDialogBuilder create() {
        return new ProgressDialogBuilder();
    }

    public ProgressDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialogBuilder with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ProgressDialog build() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
