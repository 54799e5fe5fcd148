/*
 * Abstract base for the app's screens. onCreate sets the window background and portrait lock, then
 * runs overridable hooks that build views, set the status bar, load data and attach listeners, and
 * finally reports the app start to the push agent. Helper methods find shared header views by
 * fixed ids (toolbar title, back, cross, cancel and right buttons) and route their clicks to a
 * ValidationCallback. One loading dialog is kept in a field and reused until onDestroy. A push
 * message can start a gesture-password check whose result, handled in onActivityResult, may close
 * the screen.
 */
package com.belveria.wallet.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.proto.notice.NoticeHelper;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.UmengHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.locale.LanguageUtil;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.HashMap;

public abstract class BaseActivity extends UmengNotifyClickActivity {

	/**
	 * Modes for initToolbar: MODE_HIDDEN skips all toolbar setup, MODE_NORMAL adds the back
	 * navigation icon, and MODE_SECONDARY and MODE_CUSTOM set the title and click handler without
	 * an icon.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SECONDARY = 1;
	public static final int MODE_HIDDEN = 2;
	public static final int MODE_CUSTOM = 3;

	/**
	 * Request code shared by onMessage and onActivityResult; any other request that uses this
	 * value would have its result read as a gesture check.
	 */
	private static final int REQUEST_GESTURE_VALIDATE = 123456;

	private static final String TAG = "BaseActivity";
	/**
	 * Created on first use by showLoadingDialog or showLoadingDialogWithText, reused after that,
	 * and set back to null in onDestroy.
	 */
	public Dialog loadingDialog = null;
	private View loadingView = null;
	protected Toolbar toolbar;
	protected TextView toolbarTitle, rightText;
	public Context context = this;
	public InputMethodManager inputMethodManager;
	private RelativeLayout titleLayout;
	public final int defaultTimeout = 200;
	public final int noValue = -1;
	public final int invalidValue = -2;
	protected ImageView backIcon;
	private ImageView rightIcon;
	protected View headerView;
	public HashMap<String, Object> extras = new HashMap<String, Object>();
	/**
	 * When true, the header back button and the system back key both start TabMainActivity.
	 */
	protected boolean offlineMode = false;
	protected Activity activity;
	private TextView cancelText;

	@Override
	protected void attachBaseContext(Context newBase) {
		// 应用用户选择语言
		super.attachBaseContext(LanguageUtil.applySavedLanguage(newBase));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.color.APP_BACKGROUND);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 限制横竖屏
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hooks run in this fixed order; the activity field is set before any of them.
		activity = this;
		// initViews sets the layout before setStatusBarColor and initData run, so overrides of
		// those can already find views.
		initViews();
		setStatusBarColor();
		initData();
		initListeners();
		initViewModel();
		loadData();
		startPush();
	}

	// 设置statusbar的颜色
	protected void setStatusBarColor() {
		// Runs right after initViews; subclasses override it to use another color or to skip
		// coloring.
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_eusc_bcak));
	}

	/**
	 * Dark status bar icons and text for a light status bar, light ones otherwise (API 23 and
	 * later).
	 */
	protected void setStatusBarDarkFont(boolean darkFont) {
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
		// current icon color.
		if (Build.VERSION.SDK_INT >= 23) {
			View decorView = getWindow().getDecorView();
			int flags = decorView.getSystemUiVisibility();
			// Only the light-status-bar bit changes: OR sets it and AND with its complement clears
			// it, so any other system UI flags stay as they were.
			decorView.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	private void startPush() {
		// 统计应用启动数据
		PushAgent.getInstance(BaseActivity.this).onAppStart();
	}

	protected void setTitleText(String text) {
		// Blank or null text, or a layout without tv_title, leaves the title unchanged.
		if (StringUtils.isNotBlank(text)) {
			TextView tv_content = findViewById(R.id.tv_title);
			if (tv_content != null) {
				tv_content.setText(text);
			}
		}
	}

	public void initToolbar(int titleId, int playMode) {
		if (playMode != MODE_HIDDEN) {
			// Unless the mode is hidden, the layout must contain R.id.toolbar; titleId is used as
			// a string resource only when greater than 0, otherwise the title is set to empty.
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (titleId > 0) {
				// 显示标题
				toolbar.setTitle(getString(titleId));
				toolbar.setTitleTextAppearance(this, R.style.ToolBarReturnText);
			} else {// 无标题

				toolbar.setTitle("");
			}
			if (playMode == MODE_NORMAL) {
				toolbar.setNavigationIcon(R.mipmap.back);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// exit() finishes by default; a subclass overrides exit() to change what the
					// navigation button does.
					exit();
				}
			});
		}
	}

	public void setBackIcon(int iconId) {
		// This does nothing until initToolbar or applyToolbarStyle has stored the toolbar.
		if (toolbar != null) {
			toolbar.setNavigationIcon(iconId);
		}
	}

	protected void applyToolbarStyle(boolean backButton) {
		// Styling happens only when backButton is true; a missing toolbar or title view is
		// skipped.
		if (backButton) {
			toolbar = (Toolbar) this.findViewById(R.id.toolbar);
			if (toolbar != null) {
				toolbar.setBackgroundResource(R.mipmap.hd_icon_title_bar_bg);
				toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
				if (toolbarTitle != null) {
					toolbarTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				}
			}
		}
	}

	public void setToolbarTitle(String title) {
		// A null title is ignored; otherwise the layout must contain toolbar_title.
		if (title != null) {
			toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
			toolbarTitle.setText(title);
		}
	}

	public void setTitleAction(String title, int right, ValidationCallback callback) {
		if (title != null) {
			toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
			toolbarTitle.setText(title);
		}

		// With a null title, toolbarTitle must already be set by an earlier call; a right drawable
		// id above 0 is drawn after the text with 10px padding.
		if (right > 0) {
			toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
			toolbarTitle.setCompoundDrawablePadding(10);
		}
		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	public void setTitleDrawable(int rightResId) {
		if (rightResId > 0) {
			Drawable drawableRight = ContextCompat.getDrawable(getApplicationContext(), rightResId);
			// setCompoundDrawables uses the bounds exactly as given, so they are taken from the
			// drawable's minimum size; toolbarTitle must already be set.
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			toolbarTitle.setCompoundDrawables(null, null, drawableRight, null);
		}
	}

	/**
	 * 根据事件隐藏键盘
	 * 
	 * @param event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space closes the keyboard.
		hideKeyboardOnTouch(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 触屏事件处理
	 * 
	 * @param event
	 */
	private void hideKeyboardOnTouch(MotionEvent event) {
		// Only ACTION_DOWN is handled, so the keyboard is hidden once per gesture, not for every
		// move event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				// Without a focused view there is no window token to pass, so nothing is hidden.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 初始化页面元素
	 */
	protected void initViews() {
		// Subclasses override initContentView to set the layout and initView to look up views, or
		// override initViews itself.
		initContentView();
		initView();
	}

	/**
	 * 设置页面布局
	 */
	protected void initContentView() {
	}

	/**
	 * 查找页面元素，在initContentView之后执行
	 */
	protected void initView() {
	}

	/**
	 * 初始化业务数据
	 */
	protected void initData() {
	}

	/**
	 * 初始化事件监听器
	 */
	protected void initListeners() {
		// Subclasses can override either initListeners or initListener.
		initListener();
	}

	protected void initListener() {
	}

	/**
	 * 初始化ViewModel
	 */
	protected void initViewModel() {
	}

	/**
	 * 加载数据
	 */
	protected void loadData() {
	}

	public Activity getActivity() {
		return this;
	}

	protected void showBackButton(boolean show) {
		// The layout must contain iv_back. A click finishes the screen, or in offline mode starts
		// TabMainActivity and leaves this screen on the stack.
		if (show) {
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtils.log(TAG, "是否是离线模式打开的页面——>" + offlineMode);
					if (!offlineMode) {
						finish();
					} else {
						startActivity(new Intent(getActivity(), TabMainActivity.class));
					}
				}
			});
		} else {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
		}
	}

	protected void showBackButtonWithIcon(boolean show, int selectLangIcon) {
		if (show) {
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv_back)).setImageResource(selectLangIcon);
			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtils.log(TAG, "是否是离线模式打开的页面——>" + offlineMode);
					if (!offlineMode) {
						finish();
					} else {
						startActivity(new Intent(getActivity(), TabMainActivity.class));
					}
				}
			});
		} else {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
		}
	}

	protected void setBackAction(boolean show, ValidationCallback callback) {
		if (show) {
			findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When show is true, callback must be non-null, because the click calls it
					// directly.
					callback.onCancel();
				}
			});
		} else {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the close button (iv_cross); a click calls callback.onCancel().
	 */
	protected void setBackVisible(boolean show, ValidationCallback callback) {
		// Kept as a second name for showCrossButton.
		showCrossButton(show, callback);
	}

	protected void setLineVisible(boolean show) {
		// A layout without lineView makes this a no-op.
		if (findViewById(R.id.lineView) == null) {
			return;
		}
		if (show) {
			findViewById(R.id.lineView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lineView).setVisibility(View.GONE);
		}
	}

	protected void showCrossButton(boolean show, ValidationCallback callback) {
		if (show) {
			// The layout must contain iv_cross, and the callback must be non-null.
			findViewById(R.id.iv_cross).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getActivity() != null) {
						callback.onCancel();
					}
				}
			});
		} else {
			findViewById(R.id.iv_cross).setVisibility(View.GONE);
		}
	}

	protected void showCancelText(boolean show, String text, ValidationCallback callback) {
		if (show) {
			LogUtils.log(TAG,show+"   "+text);
			// The view changes are posted to the UI thread, as in the hide branch. The log after
			// this may print before the views change.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
					// A null text keeps whatever the cancel view already shows.
					if (text != null) {
						((TextView)findViewById(R.id.tv_cancel)).setText(text);
					}
					findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							callback.onCancel();
						}
					});
				}
			});
			LogUtils.log(TAG,"设置完成");
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.tv_cancel).setVisibility(View.GONE);
				}
			});
		}
	}

	protected void showRightIcon(boolean show, int drawable, ValidationCallback callback) {
		// The view lookup runs on the caller's thread; a missing rightIv makes this a no-op.
		ImageView right_Image = findViewById(R.id.rightIv);
		if (right_Image == null) {
			return;
		}
		if (show) {
			runOnUiThread(() -> {
				// A drawable of 0 or less keeps the current image.
				if (drawable > 0) {
					right_Image.setImageResource(drawable);
				}
				right_Image.setVisibility(View.VISIBLE);
				right_Image.setOnClickListener(view -> {
					callback.onCancel();
				});
			});
		} else {
			// This branch is not posted, so hiding must be called on the UI thread.
			right_Image.setVisibility(View.GONE);
		}
	}

	public void setRightText(String text, ValidationCallback validationCallback) {
		// Blank text sets nothing, not even the listener. Clicks call onSuccess with the clicked
		// view, while the other right-text helpers call onCancel.
		if (!StringUtils.isBlank(text)) {
			rightText = (TextView) findViewById(R.id.rightTv);
			rightText.setText(text);
			if (validationCallback != null) {
				rightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						validationCallback.onSuccess(view);
					}
				});
			}
		}
	}

	public void setRightText(String text, int color, int rightImgResId, ValidationCallback callback) {
		// Same behavior as setRightButton; both delegate to setRightTextStyle.
		setRightTextStyle(text, color, rightImgResId, callback);
	}

	public void setRightButton(String text, int color, int rightImgResId, ValidationCallback callback) {
		setRightTextStyle(text, color, rightImgResId, callback);
	}

	/**
	 * color and rightImgResId are resource ids, used only when above 0. For example, ("Save",
	 * R.color.white, 0, cb) sets the text, the color and a click listener. When both text and
	 * image are given with a callback, the second listener replaces the first, and both call
	 * onCancel.
	 */
	public void setRightTextStyle(String text, int color, int rightImgResId, ValidationCallback callback) {
		rightText = (TextView) findViewById(R.id.rightTv);
		if (!StringUtils.isBlank(text)) {
			if (rightText == null) {
				return;
			}
			rightText.setText(text);
			if (callback != null) {
				rightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
		if (color > 0) {
			rightText.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
		}
		if (rightImgResId > 0) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
			rightText.setCompoundDrawablePadding(10);
			if (callback != null) {
				rightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
	}

	public void setCancelTextStyle(String text, int color, int rightImgResId, ValidationCallback callback) {
		TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
		if (cancelView == null) {
			return;
		}
		// The cancel view is made visible even when text is blank, so it can show just an image.
		cancelView.setVisibility(View.VISIBLE);
		if (!StringUtils.isBlank(text)) {
			if (cancelView == null) {
				return;
			}
			cancelView.setText(text);
			if (callback != null) {
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
		if (color > 0) {
			cancelView.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
		}
		if (rightImgResId > 0) {
			cancelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
			cancelView.setCompoundDrawablePadding(10);
			if (callback != null) {
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
	}

	public void setRightTextDrawable(int rightImgResId, ValidationCallback callback) {
		// The listener and drawable are set independently; a null callback keeps any existing
		// listener.
		rightText = (TextView) findViewById(R.id.rightTv);
		if (rightText == null) {
			return;
		}
		if (callback != null) {
			rightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callback.onCancel();
				}
			});
		}
		if (rightImgResId > 0) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
			rightText.setCompoundDrawablePadding(10);
		}
	}

	public void setCancelTextStyled(String text, int color, int rightImgResId, ValidationCallback callback) {
		if (!StringUtils.isBlank(text)) {
			// The tv_cancel view is stored in the rightText field, so later uses of rightText in
			// this class act on the cancel view until another call reassigns it.
			rightText = (TextView) findViewById(R.id.tv_cancel);
			if (rightText == null) {
				return;
			}
			rightText.setText(text);
			rightText.setVisibility(View.VISIBLE);
			if (callback != null) {
				rightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
		if (color > 0) {
			rightText.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
		}
		if (rightImgResId > 0) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
			rightText.setCompoundDrawablePadding(10);
		}
	}

	public void setRightTextById(int id, String text, int color, int rightImgResId, ValidationCallback callback) {
		if (!StringUtils.isBlank(text)) {
			// Works on any TextView id, which is made visible only when text is non-blank.
			rightText = (TextView) findViewById(id);
			if (rightText == null) {
				return;
			}
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(text);
			if (callback != null) {
				rightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callback.onCancel();
					}
				});
			}
		}
		if (color > 0) {
			rightText.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
		}
		if (rightImgResId > 0) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgResId, 0);
			rightText.setCompoundDrawablePadding(10);
		}
	}

	/**
	 * 默认取消操作
	 */
	protected void exit() {
		// Called by the toolbar navigation click in initToolbar.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void showLoadingDialog() {
		// Posted to the UI thread so it can be called from background threads. The dialog is built
		// once and reused, and a call while it is showing is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new Dialog(getActivity());
					loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
					loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loadingDialog.setContentView(loadingView);
					// Touches outside do not close the dialog; the back key can still cancel it,
					// as a Dialog is cancelable by default.
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				if (loadingDialog.isShowing()) {
					return;
				}
				loadingDialog.show();
			}
		});
	}

	public void showLoadingDialogWithText(String content) {
		// Runs on the calling thread, with no post. If the dialog is already showing, the new
		// content is dropped.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this);
			loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(loadingView);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (loadingDialog.isShowing()) {
			return;
		}
		if (loadingView != null) {
			((TextView) loadingView.findViewById(R.id.contentTv)).setText(content);
		}
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		// Posted to the UI thread; does nothing if the dialog was never built or is not showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A showing dialog is dismissed and the references are dropped. The next showLoadingDialog call builds a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingView = null;
		loadingDialog = null;

		super.onDestroy();
	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void toggleKeyboard() {
		// A show-flags value of 0 with HIDE_NOT_ALWAYS shows the keyboard if hidden and hides it
		// if it was shown without being forced.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showAuthDialog() {

		// defaultWalletId "2" shows an info dialog whose confirm action dismisses it, using
		// customView as the CommonDialog. "0" and "-1" show a confirm dialog. Any other value
		// shows nothing.
		if (BaseApplication.defaultWalletId.equals("2")) {
			DialogUtil.showActionDialog(this,
					"",
					getString(R.string.waiting_checking_success),
					getString(R.string.i_know),
				new ValidationCallback() {
					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onSuccess(Object customView) {
						super.onSuccess(customView);
						((CommonDialog) customView).dismiss();
					}
				});
		} else if (BaseApplication.defaultWalletId.equals("0")
				|| BaseApplication.defaultWalletId.equals("-1")) {
			DialogUtil.showConfirmDialog(this,
					"",
					getString(R.string.complete_id_authen_first),
					getString(R.string.go_to_authen),
					getString(R.string.cancel),
				new ValidationCallback() {
					@Override
					public void onCancel() {
						super.onCancel();
						// For "-1" both login branches open the same screen; for "0", channelName
						// is passed as validation_rejection_reason.
						if (BaseApplication.defaultWalletId.equals("-1")) {
							if (BaseApplication.loggedIn) {
								// 进入身份认证
								startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
							} else {
								startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
							}
						} else if (BaseApplication.defaultWalletId.equals("0")) {
							// 进行身份认证
							startActivity(new Intent(getActivity(), AuthenRegionActivity.class).putExtra("validation_rejection_reason", BaseApplication.channelName));
						}
					}
				});
		}
	}

	/**
	 * 处理消息推送：按需验证手势密码，更新推送消息状态
	 * 
	 * @param intent
	 */
	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		// 已设置手势密码时，按推送要求重新验证
		if (StringUtils.isNotBlank(GestureHelper.getGesturePwd(getApplicationContext()))) {
			String needValidateGesturePwd = UmengHelper.resolveExtraValue(intent, "needValidateGesturePwd");
			if (StringUtils.isNotBlank(needValidateGesturePwd) && "1".equals(needValidateGesturePwd)) {
				// 需要验证手势密码
				startActivityForResult(new Intent(getActivity(), ValidateOriginGesturePwdActivity.class).putExtra("gesture_validation_type", 3), REQUEST_GESTURE_VALIDATE);
			}
		}
		// 更新推送状态
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String noticeInfoId = UmengHelper.resolveExtraValue(intent, "noticeInfoId");
				NoticeHelper.markSystemNoticesRead(getApplicationContext(), noticeInfoId);
				NoticeHelper.markPersonNoticesRead(UmengHelper.resolveExtraValue(intent, "msgId"));
			}
		});
	}

	/**
	 * 手势密码验证失败并要求退出时，关闭当前页面
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes only for this request code, RESULT_OK, non-null data, and
		// validate_fail_and_exit set to true; every other result keeps it open.
		if (requestCode == REQUEST_GESTURE_VALIDATE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// 是否验证失败退出
					boolean validateFailAndExit = data.getBooleanExtra("validate_fail_and_exit", false);
					if (validateFailAndExit) {
						finish();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (offlineMode) {
			// TabMainActivity is started first, then super closes this screen as usual.
			startActivity(new Intent(getActivity(), TabMainActivity.class));
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * true表示已经登录，false 则表示游客
	 * @return true/false
	 */
	protected boolean isLoggedIn() {
		// Each link of the cache chain is null-checked; a user counts as logged in only with a
		// non-blank token.
		return AppCache.getInstance() != null
				&& AppCache.getInstance().cacheDataRoot != null
				&& AppCache.getInstance().cacheDataRoot.userInfoDao != null
				&& StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
	}
	
	public boolean requireLogin() {
		// When not logged in, it opens LoginActivity with request code 1000 unless the screen is
		// finishing, and still returns false, so callers should stop their action; code 1000 is
		// not handled in this class.
		if (isLoggedIn()) return true;

		if (getActivity() != null && !getActivity().isFinishing()) {
			startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("need_login", true), 1000);
		}

		return false;
	}

	protected String getToken2() {
		// Returns "" rather than null when any link is missing or the token is blank.
		if (AppCache.getInstance() != null
				&& AppCache.getInstance().cacheDataRoot != null
				&& AppCache.getInstance().cacheDataRoot.userInfoDao != null
				&& StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
			return AppCache.getInstance().cacheDataRoot.userInfoDao.token;
		} else {
			return "";
		}
	}

}
