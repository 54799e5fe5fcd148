/*
 * Shows the private key held by the hosting ExportWalletHomeActivity in a text view, and lets the
 * submit button hand that text to AppUtils.copyAndOpenUrl. onCreateView fills the view fields in
 * initViews before bindListeners runs, because the click handler reads those fields.
 */
package com.belveria.wallet.hdmodule.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseAuthenFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.belveria.wallet.utils.AppUtils;
import com.rey.material.widget.Button;

public class ExportPrvKeyFragment extends BaseAuthenFragment {

    private static final String TAG = "ImportBtcWalletFragment";
    private Button submitButton;
    private TextView prvKeyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hd_layout_export_wallet, container, false);
        initViews(rootView);
        bindListeners();
        return rootView;
    }


    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty text view makes the click do nothing. This happens when the host is not
                // an ExportWalletHomeActivity, so no key was set.
                if (!TextUtils.isEmpty(prvKeyTextView.getText().toString()))
                    AppUtils.copyAndOpenUrl(getHostContext(), prvKeyTextView.getText().toString(),
                            getString(R.string.already_copy));
            }
        });

    }

    private void initViews(View rootView) {
        submitButton = (Button) rootView.findViewById(R.id.submitBtn);
        prvKeyTextView = (TextView) rootView.findViewById(R.id.prvKeyTv);
        // With no host, or a host of another type, the text view keeps whatever the layout gives
        // it, and the key is never read.
        if (getActivity() == null || !(getActivity() instanceof ExportWalletHomeActivity)) {
            return;
        }
        String prvKey = ((ExportWalletHomeActivity) getActivity()).getPrivateKey();
        prvKeyTextView.setText(prvKey);
    }

}
