/*
 * Lets the user edit the password hint of a BTC wallet passed as the "btc_wallet" extra. The
 * "complete" title action writes a changed, non-empty hint through
 * BtcWalletDbHelper.updatePasswordHint, keyed by the wallet's address, returns it as
 * "new_wallet_pass_hint" with RESULT_OK and finishes. An eye icon switches the field between
 * masked and plain text.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

public class EditPassHintActivity extends HDBaseActivity {

    private static final String TAG54 = "EditPassHintActivity";

    private EditText passHintEditText;
    private LocalBtcWalletEntity walletEntity;
    private ImageView eyeImageView;
    /**
     * Flipped on every eye tap, so the first tap switches the field to plain text.
     */
    private boolean passwordVisible = false;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_edit_pass_hint);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_pwd_hint));

        passHintEditText = (EditText) findViewById(R.id.passHintEt);
        eyeImageView = (ImageView) findViewById(R.id.eyeIv);

        // The save logic sits in the callback's onCancel override.
        setRightText(getString(R.string.complete), R.color.white, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                // With an empty hint nothing happens and the screen stays open.
                if (!TextUtils.isEmpty(passHintEditText.getText().toString())) {
                    // 更新数据并通知上级页面
                    String newHint = passHintEditText.getText().toString();
                    // Requires walletEntity to be non-null. An unchanged hint finishes with no
                    // result set and no database write.
                    if (!newHint.equals(walletEntity.getHint())) {
                        Intent intent = new Intent();
                        intent.putExtra("new_wallet_pass_hint", newHint);
                        setResult(RESULT_OK, intent);
                        BtcWalletDbHelper.updatePasswordHint(newHint, walletEntity.getAddress());
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            walletEntity = (LocalBtcWalletEntity) getIntent().getSerializableExtra("btc_wallet");
            LogUtils.errorWithLabel(TAG54, "" + (walletEntity != null ? walletEntity.getAddress() : null));
            if (walletEntity != null && walletEntity.getHint() != null) {
                passHintEditText.setText(walletEntity.getHint());
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        eyeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passHintEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after each transformation
                    // change; the masked branch below does the same.
                    passHintEditText.setSelection(passHintEditText.getText().length());
                    eyeImageView.setImageResource(R.mipmap.icon_eye_pass_open);
                } else {
                    passHintEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passHintEditText.setSelection(passHintEditText.getText().length());
                    eyeImageView.setImageResource(R.mipmap.icon_eye_pass_close);
                }
            }
        });
    }
}
