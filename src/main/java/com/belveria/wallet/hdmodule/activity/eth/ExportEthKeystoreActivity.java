/*
 * Shows an Ethereum keystore JSON passed in the "key_store" extra, lets the user copy it, and lets
 * them leave through the submit button only after copying. initListeners sets the layout and finds
 * the views, initViewModel fills in the text, and loadData attaches both click handlers. The
 * copied flag is shared by those handlers: before a copy, submit shows a hint dialog; after it,
 * submit closes the screen.
 */
package com.belveria.wallet.hdmodule.activity.eth;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.rey.material.widget.Button;

public class ExportEthKeystoreActivity extends HDBaseActivity {

    private String keystoreJson;
    private TextView keystoreView;
    private TextView copyView;
    private Button submitButton;

    private boolean copied = false;

    @Override
    protected void initListeners() {
        // The layout is set before the views are looked up, so findViewById can find them.
        setContentLayout(R.layout.activity_export_eth_keystore);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_back_up_keystore));
        keystoreView = (TextView) findViewById(R.id.keystoreTv);
        copyView = (TextView) findViewById(R.id.copyTv);
        submitButton = (Button) findViewById(R.id.submitBtn);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            keystoreJson = getIntent().getStringExtra("key_store");
            // A missing extra shows empty text and leaves keystoreJson null, which makes the copy
            // view do nothing.
            keystoreView.setText(null == keystoreJson ? "" : keystoreJson);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != keystoreJson) {
                    AppUtils.copyToClipboard(getApplicationContext(), keystoreJson);
                    // Disabling the view and changing its text and color marks the copy as done,
                    // so it runs at most once.
                    copyView.setEnabled(false);
                    copied = true;
                    copyView.setText(getString(R.string.already_copy));
                    copyView.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.hd_copied));
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the keystore has been copied, the dialog is shown instead of closing; its
                // button dismisses the CommonDialog passed to onSuccess, and the user stays on
                // this screen.
                if (!copied) {
                    DialogUtil.showHintDialog(getActivity(), getString(R.string.gentle_hint),
                            getString(R.string.hd_export_prv_hint),
                            getString(R.string.i_know), new ValidationCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    super.onSuccess(o);
                                    ((CommonDialog) o).dismiss();
                                }
                            });
                } else {
                    finish();
                }
            }
        });

    }
}
