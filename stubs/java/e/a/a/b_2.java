/*
 * Stand-in for EasyPermissions 0.x's AppSettingsDialog (pub.devrel.easypermissions), which the app's
 * release build carries as e.a.a.b_2; a() = show(). The nested a_2 = AppSettingsDialog.Builder:
 * a(String) = setTitle, b(String) = setPositiveButton, a(String, OnClickListener) =
 * setNegativeButton, a(int) = setRequestCode, a() = build(). The dialog explains why a permission
 * is needed; its positive button opens the app's system settings for result.
 */
package e.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class b_2 {
    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final DialogInterface.OnClickListener negativeListener;
    private final int requestCode;

    private b_2(a_2 builder) {
        activity = builder.activity;
        fragment = builder.fragment;
        rationale = builder.rationale;
        title = builder.title;
        positiveButton = builder.positiveButton;
        negativeButton = builder.negativeButton;
        negativeListener = builder.negativeListener;
        requestCode = builder.requestCode;
    }

    /** Shows the dialog; nothing is shown when a fragment host is no longer attached. */
    public void a() {
        Context context = activity != null ? activity : fragment.getActivity();
        if (context == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false);
        if (title != null) {
            dialog.setTitle(title);
        }
        DialogInterface.OnClickListener openSettings = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                openSettings();
            }
        };
        if (positiveButton != null) {
            dialog.setPositiveButton(positiveButton, openSettings);
        } else {
            dialog.setPositiveButton(android.R.string.ok, openSettings);
        }
        if (negativeButton != null) {
            dialog.setNegativeButton(negativeButton, negativeListener);
        } else {
            dialog.setNegativeButton(android.R.string.cancel, negativeListener);
        }
        dialog.show();
    }

    private void openSettings() {
        Context context = activity != null ? activity : fragment.getActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static class a_2 {
        private final Activity activity;
        private final Fragment fragment;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        private int requestCode = -1;

        public a_2(Activity activity, String rationale) {
            this.activity = activity;
            this.fragment = null;
            this.rationale = rationale;
        }

        public a_2(Fragment fragment, String rationale) {
            this.activity = null;
            this.fragment = fragment;
            this.rationale = rationale;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public a_2 a(String negativeButton, DialogInterface.OnClickListener listener) {
            this.negativeButton = negativeButton;
            this.negativeListener = listener;
            return this;
        }

        public a_2 a(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
