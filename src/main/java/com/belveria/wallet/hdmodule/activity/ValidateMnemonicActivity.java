/*
 * Checks that the user can put a mnemonic back in order. The words from the mnemonic_list extra
 * are copied, shuffled and shown as buttons in the bottom flow layout. Tapping a word adds a copy
 * to the top layout and disables the original, and tapping that copy removes it and re-enables the
 * original. Submit compares the top buttons, position by position, with the unshuffled list and
 * finishes with RESULT_OK only on a full match.
 */
package com.belveria.wallet.hdmodule.activity;

import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.widget.MnemonicButton;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.liangfeizc.flowlayout.FlowLayout;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Collections;

public class ValidateMnemonicActivity extends HDBaseActivity {

    private static final String TAG = "ValidateMnemonicActivity";

    /**
     * Words in their original order; only a copy is shuffled, so this list stays the reference for
     * isMnemonicCorrect.
     */
    private ArrayList<String> mnemonicList;

    private Button submitButton;

    private FlowLayout topFlowLayout;

    private FlowLayout bottomFlowLayout;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.hd_activity_validate_mnemonic);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_validate_mnemonic));
        topFlowLayout = (FlowLayout) findViewById(R.id.contentTopFlowLayout);
        bottomFlowLayout = (FlowLayout) findViewById(R.id.contentBottomFlowLayout);
        bottomFlowLayout.setBackground(null);
        submitButton = (Button) findViewById(R.id.submitBtn);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            mnemonicList = getIntent().getStringArrayListExtra("mnemonic_list");
            ArrayList<String> mixedList = new ArrayList<>();
            mixedList.addAll(mnemonicList);
            fillBottomButtons(mixedList);
        }
    }

    /**
     * Creates one button per non-null word, so a null entry leaves fewer buttons than words and
     * the check can then never pass.
     */
    private void fillBottomButtons(ArrayList<String> mixedList) {
        if (mixedList != null && mixedList.size() > 0) {
            Collections.shuffle(mixedList);
            for (int i = 0; i < mixedList.size(); i++) {
                final MnemonicButton mnemonicButton = new MnemonicButton(getActivity());
                if (mixedList.get(i) != null) {
                    mnemonicButton.setText(mixedList.get(i));
                    mnemonicButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.log(TAG, "点击了——>" + mnemonicButton.getText());
                            // Each tap appends a fresh copy at the end of the top layout, so the
                            // top order follows the order of taps. Disabling the original lets
                            // each word be used once until its copy is removed.
                            final MnemonicButton button = new MnemonicButton(getActivity());
                            button.setText(mnemonicButton.getText());
                            mnemonicButton.setClickedView(true);
                            mnemonicButton.setEnabled(false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removing a copy shifts the later words one place left and
                                    // re-enables its source button.
                                    topFlowLayout.removeView(button);
                                    mnemonicButton.setClickedView(false);
                                    mnemonicButton.setEnabled(true);
                                }
                            });
                            topFlowLayout.addView(button);
                        }
                    });
                    bottomFlowLayout.addView(mnemonicButton);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMnemonicCorrect()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Requires at least 12 words and exactly one chosen button per word before any word is
     * compared. With nothing chosen it asks for input; with a wrong count it reports the length,
     * so 12 words with 11 chosen fail here. A list under 12 words whose count does match fails
     * without a toast.
     */
    private boolean isMnemonicCorrect() {
        if (mnemonicList == null || mnemonicList.size() < 12
                || topFlowLayout == null || topFlowLayout.getChildCount() != mnemonicList.size()) {
            if (topFlowLayout != null && topFlowLayout.getChildCount() == 0) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.hd_validate_mnemonic_not_null));
            } else if (topFlowLayout != null && topFlowLayout.getChildCount() != mnemonicList.size()) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.hd_validate_mnemonic_length_not_right));
            }
            return false;
        }
        // Every position is compared. Words are matched by text, so repeated words
        // can be placed in either slot.
        for (int i = 0; i < mnemonicList.size(); i++) {
            // A non-button child or a mismatch at any position stops the check with the same
            // toast.
            if (topFlowLayout.getChildAt(i) == null || !(topFlowLayout.getChildAt(i) instanceof MnemonicButton)) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.hd_validate_mnemonic_not_right));
                return false;
            } else if (mnemonicList.get(i) == null ||
                    !mnemonicList.get(i).equals(((MnemonicButton) topFlowLayout.getChildAt(i)).getText())) {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.hd_validate_mnemonic_not_right));
                return false;
            }
        }
        return true;
    }
}
