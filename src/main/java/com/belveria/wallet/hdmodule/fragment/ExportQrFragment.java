/*
 * Renders the hosting ExportWalletHomeActivity's private key as a QR image, but only after the
 * user taps the button, which also hides a cover layout placed over the image. onCreateView runs
 * initViews before bindListeners, so the click handler finds its view fields already set.
 */
package com.belveria.wallet.hdmodule.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belveria.wallet.Base.BaseAuthenFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.btc.ExportWalletHomeActivity;
import com.rey.material.widget.Button;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ExportQrFragment extends BaseAuthenFragment {

    private static final String TAG = "ImportBtcWalletFragment";
    private Button copyButton;
    private ImageView qrImageView;
    private LinearLayout coverLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hd_layout_export_wallet_qr, container, false);
        initViews(rootView);
        bindListeners();
        return rootView;
    }


    private void bindListeners() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is read on each click, not when the view is created. With no host, or a
                // host of another type, the click returns early and the cover stays visible.
                if (getActivity() == null || !(getActivity() instanceof ExportWalletHomeActivity)) {
                    return;
                }
                // The cover is hidden before the bitmap is set, so the image shows as soon as it
                // has content.
                coverLayout.setVisibility(View.GONE);
                // The bitmap is built at a fixed 560 by 560 pixels from the key string, whatever
                // the size of the ImageView.
                Bitmap qrBitmap = CodeUtils.createImage(((ExportWalletHomeActivity) getActivity())
                        .getPrivateKey(), 560, 560, null);
                qrImageView.setImageBitmap(qrBitmap);
            }
        });

    }

    private void initViews(View rootView) {
        copyButton = (Button)rootView.findViewById(R.id.copyBtn);
        qrImageView = (ImageView) rootView.findViewById(R.id.qrIv);
        coverLayout = ((LinearLayout) rootView.findViewById(R.id.coverLl));

    }

}
