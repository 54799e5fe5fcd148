/*
 * Supplies a pager with two import pages. Both are ImportWalletFragment: the private-key page gets
 * mode 0 and the mnemonic page gets mode 1, and titles come from string resources. getItem creates
 * each fragment once and caches it in a field, and positions other than 0 and 1 return null.
 * setPrivateKey passes text to the mode-0 fragment, so it only works after getItem(0) has run.
 */
package com.belveria.wallet.hdmodule.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.fragment.ImportWalletFragment;

public class ImportWalletPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "ImportBtcAdapter";
    private String titles[] = new String[0];
    private Context context;
    private ImportWalletFragment prvkeyFragment;
    private ImportWalletFragment mnemonicFragment;

    public ImportWalletPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // Index 0 is the private-key title and index 1 the mnemonic title, matching the positions
        // used in getItem.
        titles = new String[]{context.getString(R.string.hd_wallet_prvkey), context.getString(R.string.hd_mnemonic)};
    }


    /**
     * With this constructor titles stays empty, so getCount is 0 and getItem is never called.
     */
    public ImportWalletPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                if (prvkeyFragment == null) {
                    prvkeyFragment = new ImportWalletFragment();
                    // The mode is set right after construction and before the pager first gets the
                    // fragment, so the fragment has its mode from the start.
                    prvkeyFragment.setMode(0);
                }
                return prvkeyFragment;

            case 1:
                if (mnemonicFragment == null) {
                    mnemonicFragment = new ImportWalletFragment();
                    mnemonicFragment.setMode(1);
                }

                return mnemonicFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the titles array fall back to the superclass title.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }

    public void setPrivateKey(String privateKey) {
        // If page 0 has not been created yet, the key is dropped and not kept for later.
        if (prvkeyFragment != null) {
            prvkeyFragment.setContent(privateKey);
        }
    }
}
