/*
 * The label and action of the switch come from the static ApiConstants.BindActions.currentStatus,
 * read again on every show and every click. A click dismisses the popup first and then starts
 * GoogleDoValidationActivity with the operation as an extra. Cancel and the dimmed area only
 * dismiss.
 */
package com.belveria.wallet.widget.e;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.validation.GoogleDoValidationActivity;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.utils.constant.ExtraKeys;

/**
 * <p>谷歌验证操作</p>
 * Bottom panel over the window of a bound Google Authenticator: suspend it (status "bind") or turn
 * it back on (status "suspend"), or unbind it. Each action opens GoogleDoValidationActivity with
 * the operation, where the Google code and an SMS code confirm it.
 */
public class GoogleAuthDialog extends PopupWindow {
    private final Activity activity;
    private final View anchorView;
    private final TextView switchView;

    public GoogleAuthDialog(Activity activity, View anchorView) {
        // Width and height MATCH_PARENT make the popup cover the whole window, so the dimmed area
        // around the panel belongs to the content view. Focusable true lets the popup take focus
        // and key input.
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_google_auth, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.anchorView = anchorView;
        // The translucent graytrans colour behind the panel dims the screen under it.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.graytrans)));
        View contentView = getContentView();
        switchView = (TextView) contentView.findViewById(R.id.googleSwitchTv);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the authenticator is open the switch suspends it; in every other state it
                // opens it again.
                startOperation(isOpen() ? ApiConstants.BindActions.suspendAction : ApiConstants.BindActions.openAction);
            }
        });
        contentView.findViewById(R.id.googleUnbindTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOperation(ApiConstants.BindActions.unbindAction);
            }
        });
        // Cancel and a tap on the dimmed area close the panel.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        contentView.findViewById(R.id.cancelTv).setOnClickListener(closeListener);
        // The content root fills the popup, so a tap that no clickable child of the panel handles
        // reaches the root and closes the popup.
        contentView.setOnClickListener(closeListener);
    }

    private boolean isOpen() {
        // Open means the status equals bindAction; any other value, null included, counts as not
        // open and shows the open action.
        return ApiConstants.BindActions.bindAction.equals(ApiConstants.BindActions.currentStatus);
    }

    public void show() {
        // The label is set on each show, not once in the constructor, because the status can
        // change between two shows.
        switchView.setText(isOpen() ? R.string.google_auth_suspend : R.string.google_auth_open);
        // Calling show on a popup that is already visible only refreshes the label.
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        dismiss();
    }

    private void startOperation(String operation) {
        // Dismissing before the activity starts keeps the popup from staying over the window when
        // the user comes back.
        dismiss();
        activity.startActivity(new Intent(activity, GoogleDoValidationActivity.class)
                .putExtra(ExtraKeys.googleValidationOpKey, operation));
    }
}
