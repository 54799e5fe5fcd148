/*
 * Base lazy-loading fragment on the shizhefei LazyFragment that adds view lookup, a context
 * fallback for detached states, loading-dialog shortcuts, a login check, and helpers that style
 * title, back button and text views found by id in the current layout. The view helpers assume
 * that the layout holds the ids they look up.
 */
package com.belveria.wallet.Base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

public class BaseLazyFragment extends com.shizhefei.fragment.LazyFragment {

	private final static String LOG_TAG = "MLazyFragment";

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * The host activity, or the application context while the fragment is detached.
	 */
	public Context getHostContext() {
		return getActivity() != null ? getActivity() : BaseApplication.getAppContext();
	}

	public Context getContextSafely() {
		return getHostContext();
	}

	public Context getFragmentContext() {
		return getHostContext();
	}

	public void showLoading() {
		// Delegates to the library's dialog, so showLoading and hideLoading keep the library's own
		// dialog state.
		showLoadingDialog();
	}

	public void hideLoading() {
		hideLoadingDialog();
	}

	protected boolean isLoggedIn() {
		// Logged in means every link from AppCache down to the token is non-null and the token is
		// not blank.
		return AppCache.getInstance() != null && AppCache.getInstance().cacheDataRoot != null && AppCache.getInstance().cacheDataRoot.userInfoDao != null && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
	}

	protected boolean requireLogin() {
		if (isLoggedIn()) return true;
		// Returns false even when detached and nothing was launched; a successful login returns to
		// onActivityResult with code 1000.
		if (getActivity() != null) startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true), 1000);
		return false;
	}

	protected void setTitleText(String title){
		// A blank title or a layout without tv_title leaves the current title unchanged.
		if (StringUtils.isNotBlank(title)) {
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			if (tvTitle != null) tvTitle.setText(title);
		}
	}

	protected void setBackButtonVisible(boolean visible) {
		if (visible) {
			// findViewById is called again for each use, and a layout without iv_back makes this
			// line throw a NullPointerException.
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		} else findViewById(R.id.iv_back).setVisibility(View.GONE);
	}

	/**
	 * A null text leaves visibility, text and click handling unchanged, and the click handler
	 * reports through callback.onCancel. Ids of 0 or below skip the colour or icon step, so
	 * passing 0 keeps the current colour or drawable. The icon goes in the right-hand slot with 10
	 * pixels of padding.
	 */
	protected void setTextViewStyle(int viewId, String text, int textColorId, int iconId, final ValidationCallback callback) {
		TextView btn = (TextView) findViewById(viewId);
		if (btn == null) return;
		if (text != null) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			if (callback != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onCancel();
					}
				});
			}
		}
		if (textColorId > 0) btn.setTextColor(ContextCompat.getColor(getApplicationContext(), textColorId));
		if (iconId > 0) {
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
			btn.setCompoundDrawablePadding(10);
		}
	}
}
