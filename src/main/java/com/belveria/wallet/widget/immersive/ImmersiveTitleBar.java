/*
 * A plain colored spacer view whose height is the status bar height when immersive mode is active
 * and zero otherwise, filled with the app's main color.
 */
package com.belveria.wallet.widget.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.StatusBarUtil;

public class ImmersiveTitleBar extends View {

	private int			statusBarHeight;
	public int			customHeight;
	public static boolean		immersiveEnabled = true;
	public static boolean	enabledByDefault = true;

	public ImmersiveTitleBar(Context context) {
		super(context);
		init(context);
	}

	public ImmersiveTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImmersiveTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		// Every instance recomputes this and stores it in a static shared by all of them, so the
		// most recently constructed bar decides the value that other code reads.
		ImmersiveTitleBar.immersiveEnabled = ImmersiveTitleBar.enabledByDefault && StatusBarUtil.getImmersiveMode() == 1;
		this.statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
		if (ImmersiveTitleBar.immersiveEnabled) {
			this.setCustomHeight(this.statusBarHeight);
		}else{
			this.setCustomHeight(0);
		}
		this.setBackgroundColor(getResources().getColor(R.color.CL_APP_MAIN));
	}

	public void setTint(int resid) {
		this.setBackgroundColor(resid);
	}

	public void setCustomHeight(int customHeight) {
		this.customHeight = customHeight;
		this.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to customHeight whatever the parent allows, while the width follows
		// the parent's spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.customHeight, MeasureSpec.EXACTLY));
		this.setMeasuredDimension(getMeasuredWidth(), this.customHeight);
	}
}
