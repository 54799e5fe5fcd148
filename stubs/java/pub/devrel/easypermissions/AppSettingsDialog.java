/*
 * Stand-in for EasyPermissions 0.x's AppSettingsDialog and its Builder (pub.devrel.easypermissions),
 * which the registry doesn't serve. The dialog explains why a permission is needed; its positive
 * button opens the app's system settings for result.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Builds and shows a system AlertDialog for the rationale, whose positive button opens this app's
 * system settings page through the activity, or else the fragment, given to the Builder. When no
 * request code is set, it stays -1, and Android's startActivityForResult with a negative code
 * opens the settings without ever delivering a result.
 */
public class AppSettingsDialog {
    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final DialogInterface.OnClickListener negativeListener;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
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
    public void show() {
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

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        private int requestCode = -1;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.fragment = null;
            this.rationale = rationale;
        }

        public Builder(Fragment fragment, String rationale) {
            this.activity = null;
            this.fragment = fragment;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener listener) {
            this.negativeButton = negativeButton;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
