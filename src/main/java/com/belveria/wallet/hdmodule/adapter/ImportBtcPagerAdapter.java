/*
 * Supplies a pager with two pages, a private-key export page and a QR export page, with titles
 * taken from string resources. getItem creates each fragment the first time it is asked for and
 * keeps it in a field, so later calls for the same position return the same instance. Positions
 * other than 0 and 1 return null. The page count is the length of titles.
 */
package com.belveria.wallet.hdmodule.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.fragment.ExportPrvKeyFragment;
import com.belveria.wallet.hdmodule.fragment.ExportQrFragment;

public class ImportBtcPagerAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = "ImportBtcAdapter";
	private String titles[] = new String[0];
	private Context context;
	private ExportPrvKeyFragment prvkeyFragment;
	private ExportQrFragment qrFragment;

	public ImportBtcPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		// The title order must match the positions in getItem: index 0 is the private key and
		// index 1 is the QR page.
		titles = new String[]{context.getString(R.string.hd_wallet_prvkey), context.getString(R.string.hd_qr)};
	}


	/**
	 * This constructor leaves titles as the empty array, so getCount returns 0 and the pager
	 * requests no pages.
	 */
	public ImportBtcPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int i) {
		switch (i) {
			case 0:
				if (prvkeyFragment == null) {
					prvkeyFragment = new ExportPrvKeyFragment();
				}
				return prvkeyFragment;

			case 1:
				if (qrFragment == null) {
					qrFragment = new ExportQrFragment();
				}

				return qrFragment;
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
		// A position past the titles falls back to the superclass title.
		if (titles != null && position < titles.length) {
			return titles[position];
		}
		return super.getPageTitle(position);
	}


}
