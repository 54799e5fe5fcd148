/*
 * Builds and shows modal Android dialogs for a wallet app: confirmations, password and login
 * input, locale-specific hint images, a QR code for a token, web pages with an agree checkbox, and
 * a recharge prompt. Each show method creates a new Dialog and stores it in the shared dialog
 * field, replacing any earlier one. It then fills and wires the views from the caller's strings
 * and callbacks, and installs backKeyBlocker so the back key does not close the dialog. Many show
 * methods also size the window to 80% of the display width before calling show(). dismiss() closes
 * whichever dialog was created last. The web dialog exposes a WebPayBridge to page scripts as
 * "app". The bridge hands out the user token only while the current page has the same origin as
 * the first URL, and it forwards a payment result to the callback.
 */
package com.belveria.wallet.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.loader.ImageLoader;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.InputMethodUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ItemListener;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.GeneralMyCombinEdit;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	description:圖片 文字窗口  
 */
public class CommonDialog {
	/**
	 * View references are reassigned by each show method, so after a call they point into the most
	 * recently built dialog; a layout without one of these ids leaves that field holding whatever
	 * findViewById returned.
	 */
	TextView titleView, contentView;
	Button okButton, cancelButton;
	/**
	 * Shared by every show method, dismiss() and WebPayBridge.payCallBack; listeners that call
	 * dismiss() or dialog.dismiss() read this field at click time, so they act on the dialog most
	 * recently created through this instance.
	 */
	Dialog dialog;
	WebPayBridge jsBridge;
	/**
	 * Drops an inserted chunk only when it is exactly one space or one newline, and returns null
	 * otherwise so the text is kept as typed; typing "a b" key by key yields "ab", but pasting "a
	 * b" arrives as one three-character source and passes.
	 */
	InputFilter spaceFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
				return "";
			}
			return null;
		}
	};
	
	/**
	 * Returns true, consuming the event, for the back key when its repeat count is 0, so the
	 * Dialog never reaches its own cancel handling; every other key, and repeated back events,
	 * return false and get default handling.
	 */
	private OnKeyListener backKeyBlocker = new OnKeyListener() {      //屏蔽返回键
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
		}
	};
	
	/**
	 * Title, content and both labels are parsed as HTML, so tags such as <b> render as styling.
	 * The ok button only runs the caller's listener and does not close the dialog itself; cancel
	 * and the close icon both dismiss.
	 */
	public void showTwoButtonDialog(Context context, String title, String contentText, String ok, String cancel, BaseClickListener okClickListener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		titleView.setText(Html.fromHtml(title));
		contentView.setText(Html.fromHtml(contentText));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(okClickListener);
		cancelButton.setText(Html.fromHtml(cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The confirm button passes the field's text to callback.onSuccess unless it contains a space,
	 * in which case a toast is shown instead; neither path dismisses here, only the cancel button
	 * does.
	 */
	public void showPassValidateDialog(Context context, String title,final ValidationCallback<String> callback) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.hd_widget_pass_validate_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		final GeneralMyCombinEdit passInput = (GeneralMyCombinEdit) dialog.findViewById(R.id.passGce);
		// setFilters replaces the whole filter array of the EditText, so any filter it had before,
		// such as a length limit from the layout, is no longer applied.
		passInput.getEditText().setFilters(new InputFilter[] { spaceFilter });
		Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// spaceFilter blocks only single typed spaces, so a space that arrives inside
				// pasted text is caught here before the callback sees it.
				if(passInput.getEditContent() != null && passInput.getEditContent().contains(" ")){
					ToastUtils.showShortToast(context,context.getString(R.string.hd_pass_not_contain_null));
				}else{
					callback.onSuccess(passInput.getEditContent());
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The ok button runs the caller's listener without dismissing. The context must be a
	 * BaseActivity or BaseFragmentActivity, because the window manager is looked up only from
	 * those two types before its display is read.
	 */
	public void showOneButtonDialog(Context context, String title, String contentText, String ok, BaseClickListener okClickListener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_one_button);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		// A blank title hides the title view entirely instead of showing an empty line above the
		// content.
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		contentView.setText(Html.fromHtml(contentText));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(okClickListener);
		Window window = dialog.getWindow();
		WindowManager windowManager=null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		// The width is cast down to an int, so a 1080-pixel display gives 864 and a 1081-pixel
		// display also gives 864 (864.8 truncated).
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}
	
	/**
	 * Same flow and context requirement as showOneButtonDialog, plus an icon loaded from iconUrl
	 * with centre cropping; a blank iconUrl leaves the icon as the layout defines it.
	 */
	public void showSignInDialog(Context context, String title, String contentText, String iconUrl,String ok, BaseClickListener okClickListener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_sign_in);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		ImageView iconIv=(ImageView) dialog.findViewById(R.id.iconIv);
		if(StringUtils.isNotBlank(iconUrl)){
			ImageLoader.with(context).load(iconUrl).centerCrop().into(iconIv);
		}
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		contentView.setText(Html.fromHtml(contentText));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(okClickListener);
		Window window = dialog.getWindow();
		WindowManager windowManager=null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}
	
	
	/**
	 * Unlike most dialogs here, a touch outside closes it, while the back key is still blocked.
	 * The English hint image is chosen when SupportedLocales reports English, and the default
	 * image otherwise.
	 */
	public void showTodayProfitDialog(Context context){
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.widget_dialog_today_profit, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(backKeyBlocker);
		if(view!=null){
			ImageView todayProfitIv=(ImageView) view.findViewById(R.id.todayProfitIv);
			if(SupportedLocales.isEnglish(context)){
				todayProfitIv.setImageResource(R.mipmap.icon_today_profit_hint_en);
			}else{
				todayProfitIv.setImageResource(R.mipmap.icon_today_profit_hint);
			}
		}
		// The close area dismisses through the shared dialog field rather than through a local
		// reference.
		View closeLl=dialog.findViewById(R.id.closeLl);
		closeLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}
	
	/**
	 * Swaps all three index images together for the English or default set, so the three always
	 * come from the same locale. Outside touch closes it, and the window is sized like
	 * showTodayProfitDialog.
	 */
	public void showTodayIndexDialog(Context context){
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.widget_dialog_today_index, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(backKeyBlocker);
		if(view!=null){
			ImageView capabilityIv=(ImageView) view.findViewById(R.id.capabilityIv);
			ImageView luckIv=(ImageView) view.findViewById(R.id.luckIv);
			ImageView activenessIv=(ImageView) view.findViewById(R.id.activenessIv);
			if(SupportedLocales.isEnglish(context)){
				capabilityIv.setImageResource(R.mipmap.icon_dig_treasure_capability_en);
				luckIv.setImageResource(R.mipmap.icon_dig_treasure_luck_en);
				activenessIv.setImageResource(R.mipmap.icon_dig_treasure_active_en);
			}else{
				capabilityIv.setImageResource(R.mipmap.icon_dig_treasure_capability);
				luckIv.setImageResource(R.mipmap.icon_dig_treasure_luck);
				activenessIv.setImageResource(R.mipmap.icon_dig_treasure_active);
			}
		}
		View closeLl=dialog.findViewById(R.id.closeLl);
		closeLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}
	
	
	/**
	 * imgId must be a drawable resource id. The content is set as plain text while the button
	 * label is parsed as HTML. The context is cast straight to Activity, so any Activity works
	 * here, not only the two base classes.
	 */
	public void showErrorDialog(Context context, int imgId, String contentText, String ok, BaseClickListener okClickListener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_err_hint);
		ImageView iconIv=(ImageView) dialog.findViewById(R.id.iconIv);
		iconIv.setImageResource(imgId);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(backKeyBlocker);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		contentView.setText(contentText);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(okClickListener);
		Window window = dialog.getWindow();
		// The 80% width comes from the display of the passed Activity's window manager.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}

	/**
	 * The ok button calls listener.onRemoved(null) and cancel calls listener.onAdded(null);
	 * neither dismisses, so closing is left to code that calls dismiss().
	 */
	public void showConfirmDialog(final Context context, String title, String contentText, String ok, String cancel, final ItemListener listener) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		// The title view is only ever made visible here; with a blank title its visibility stays
		// as the layout declares it.
		if (StringUtils.isNotBlank(title)) {
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(Html.fromHtml(title));
		// A blank content string is replaced by "" before HTML parsing, so the content view shows
		// nothing rather than the raw argument.
		contentView.setText(Html.fromHtml(StringUtils.isNotBlank(contentText) ? contentText : ""));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRemoved(null);
			}
		});
		cancelButton.setText(Html.fromHtml(cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAdded(null);
			}
		});

		dialog.show();
	}
	
	/**
	 * Simple two button dialog
	 */
	public void showSimpleTwoButtonDialog(final Context context, String title, String contentText, String ok, String cancel,final ItemListener listener) {
		// Differs from showConfirmDialog by hiding the title view when the title is blank and by
		// turning a blank title into "" before HTML parsing; the button callbacks are the same
		// onRemoved(null) and onAdded(null) pair.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_two_button_simple);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		if (StringUtils.isNotBlank(title)) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		titleView.setText(Html.fromHtml(StringUtils.isNotBlank(title) ? title : ""));
		contentView.setText(Html.fromHtml(StringUtils.isNotBlank(contentText) ? contentText : ""));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRemoved(null);
			}
		});
		cancelButton.setText(Html.fromHtml(cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAdded(null);
			}
		});

		dialog.show();
	}
	
	/**
	 * Show notification authority dialog
	 */
	public void showNotificationAuthorityDialog(final Context context, String title, String contentText, String ok, String cancel,final ItemListener listener) {
		// The ok button calls listener.onRemoved(null) and ignores the checkbox. Cancel records
		// the "no reminder" choice first and then calls listener.onAdded(null). Neither button
		// dismisses.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_notification_authority_ask_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		contentView = (TextView) dialog.findViewById(R.id.tv_title_content);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		if (StringUtils.isNotBlank(title)) {
			titleView.setVisibility(View.VISIBLE);
		}
		final CheckBox noReminderCb = (CheckBox) dialog.findViewById(R.id.noReminderCb);
		titleView.setText(Html.fromHtml(title));
		contentView.setText(Html.fromHtml(contentText));
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRemoved(null);
			}
		});
		cancelButton.setText(Html.fromHtml(cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (noReminderCb.isChecked()) {
					// Only true is ever written, and only when the box is checked at the time
					// cancel is pressed; leaving it unchecked writes nothing, so a value stored
					// earlier stays as it was.
					SpUtil.saveBoolean(context, "no_reminder_of_notification_authority_ask", true);
				}
				listener.onAdded(null);
			}
		});
		dialog.show();
	}
	
	/**
	 * Show login dialog
	 */
	public void showLoginDialog(final Context context, String ok, String cancel, final ItemListener listener) {
		// The ok button passes the trimmed input text to listener.onRemoved, and cancel calls
		// listener.onAdded(null); the ok label is parsed as HTML.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_login_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		okButton.setText(Html.fromHtml(ok));
		final GeneralMyCombinEdit loginInput = (GeneralMyCombinEdit) dialog.findViewById(R.id.loginGmc);
		// post queues the runnable on the UI thread, and dialog.show() runs later in this same
		// method, so the soft keyboard request happens only after the dialog has been shown.
		loginInput.post(new Runnable() {
			
			@Override
			public void run() {
				InputMethodUtils.showSoftInput(loginInput.getTvEditHint());
				
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRemoved(loginInput.getEditContent().toString().trim());
			}
		});
		cancelButton.setText(Html.fromHtml(cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAdded(null);
			}
		});
		dialog.show();
	}
	
	/**
	 * A null or empty token returns before any dialog is created, leaving the dialog field
	 * pointing at the previous one. Otherwise the token is drawn as a 400x400 QR bitmap and also
	 * printed as text.
	 */
	public void showQrCodeDialog(final Context context, String title, final String token){
		if(TextUtils.isEmpty(token)) return;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.hd_layout_wallet_qr_code);
		 ImageView qrCodeIv=(ImageView) dialog.findViewById(R.id.qrCodeIv);
		ImageView crossIv=(ImageView) dialog.findViewById(R.id.crossIv);
		TextView walletNameTv=(TextView) dialog.findViewById(R.id.walletNameTv);
		TextView tokenFirstTv=(TextView) dialog.findViewById(R.id.tokenFirstTv);
		TextView tokenSecondTv=(TextView) dialog.findViewById(R.id.tokenSecondTv);
		LinearLayout copyLl=(LinearLayout) dialog.findViewById(R.id.copyLl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		walletNameTv.setText(title);
		Bitmap qrCodeImg = CodeUtils.createImage(token, 400, 400, null);
		// The text is split after 24 characters: a 42-character token shows 24 characters on the
		// first line and the remaining 18 on the second. A token of 24 characters or fewer stays
		// on one line, and the second view is hidden.
		if(token.length()>24){
			String firstToken=token.substring(0,24);
			tokenFirstTv.setText(firstToken);
			tokenSecondTv.setVisibility(View.VISIBLE);
			String secondToken=token.substring(24,token.length());
			tokenSecondTv.setText(secondToken);
		}else{
			tokenFirstTv.setText(token);
			tokenSecondTv.setVisibility(View.GONE);
		}
		// When the QR bitmap could not be produced, the image view keeps its layout default and
		// the text lines are still shown.
		if (qrCodeImg != null) {
				qrCodeIv.setImageBitmap(qrCodeImg);
		}
		
		crossIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		copyLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the full, unsplit token and keeps the dialog open.
				ClipboardUtils.copyToClipboard(context, token);
				ToastUtils.showShortToast(context, context.getString(R.string.copy_success));
			}
		});
		dialog.show();
	}
	
	/**
	 * 	show prototal dialog
	 * 
	 * @param context
	 * @param title
	 * @param description url loaded into the web view
	 * @param ok
	 * @param callback
	 */
	public void showProtocolDialog(final Context context, String title, String description, String ok,
			final ValidationCallback callback) {
		// The ok button fires callback.onSuccess with the Dialog itself, and only while the
		// checkbox state is on. The cross dismisses first and then calls onFinish. The context
		// must be a BaseActivity or BaseFragmentActivity for the width sizing.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_prototal);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		WebView webView = (WebView) dialog.findViewById(R.id.webView);
		ImageView crossIv=(ImageView) dialog.findViewById(R.id.crossIv);
		LinearLayout selectLl=(LinearLayout) dialog.findViewById(R.id.selectLl);
		ImageView selectIv=(ImageView) dialog.findViewById(R.id.selectIv);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		
		// A one-element array gives the anonymous listeners a shared flag they can change, since
		// captured locals must be effectively final.
		final boolean[] isChecked = {false};
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens, not even a message, when the box is unchecked or no callback
				// was given.
				if(callback!=null && isChecked[0])
					callback.onSuccess(dialog);
				
			}
		});
		selectLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChecked[0] = !isChecked[0];
				// The ok button turns blue and the radio icon selected when checked; toggling
				// again restores the gray button and unselected icon.
				okButton.setBackgroundResource(isChecked[0]?R.drawable.shape_btn_checked_blue_little_round:R.drawable.shape_btn_checked_gray_little_round);
				selectIv.setBackgroundResource(isChecked[0]?R.mipmap.icon_finance_radio_selected:R.mipmap.icon_finance_radio_unselect);
			}
		});
		crossIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callback!=null)
					callback.onFinish();
			}
		});

		// Only strings starting with "http" are loaded, which also covers "https". Any other
		// description, such as a relative path, leaves the WebView empty while the rest of the
		// dialog still shows.
		if (StringUtils.isNotBlank(description) && description.startsWith("http")) {

			WebSettings ws = webView.getSettings();
			// http与https：mixed content 问题
			ws.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= 21) {
				WebSettings settings = webView.getSettings();
				// On API 21 and later this lets an https page load http subresources; earlier
				// versions keep their platform default.
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(description);
		}

		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		
		dialog.show();
	}

	/**
	 * 	show web dialog
	 * 
	 * @param context
	 * @param title
	 * @param description url loaded into the web view
	 * @param callback
	 */
	public void showWebDialog(final Context context, String title, String description,
			final ValidationCallback callback) {
		// Sized to 80% of both width and height of the display. When description is an http(s)
		// URL, the page gets a WebPayBridge as "app", and the cross dismisses before calling
		// onFinish.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_webview);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		WebView webView = (WebView) dialog.findViewById(R.id.webView);
		ImageView crossIv=(ImageView) dialog.findViewById(R.id.crossIv);
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		crossIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callback!=null)
					callback.onFinish();
			}
		});

		if (StringUtils.isNotBlank(description) && description.startsWith("http")) {
			WebSettings ws = webView.getSettings();
			// http与https：mixed content 问题
			ws.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= 21) {
				WebSettings settings = webView.getSettings();
				// Here http subresources are blocked on https pages on API 21 and later, unlike
				// the protocol dialogs above.
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
			webView.setWebChromeClient(new WebChromeClient());
			// allowedOrigin is fixed from the first URL, while pageUrl starts at that URL and is
			// then updated on every page start. If the page navigates to another host or port, the
			// two origins stop matching and getToken returns null.
			final WebPayBridge bridge = new WebPayBridge(callback);
			bridge.allowedOrigin = originOf(description);
			bridge.pageUrl = description;
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					bridge.pageUrl = url;
					super.onPageStarted(view, url, favicon);
				}
			});
			webView.loadUrl(description);
			// Page scripts reach the bridge as window.app and can call only its methods annotated
			// with @JavascriptInterface.
			webView.addJavascriptInterface(bridge,"app");
		}
		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		params.height = (int) (d.getHeight() * 0.8);
		window.setAttributes(params);	
		dialog.show();
	}

	/**
	 * 	Show selectable web dialog, only while the main tab is selected
	 * 
	 * @param context
	 * @param title
	 * @param description url loaded into the web view
	 * @param ok
	 * @param callback
	 */
	public void showSelectableWebDialog(final Context context, String title, String description, String ok,
			final ValidationCallback callback) {
		// Same layout and checkbox flow as showProtocolDialog, with a green rather than blue
		// checked button. The dialog is fully built and stored in the dialog field before the tab
		// check, so dismiss() targets it even when it was never shown.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_prototal);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		WebView webView = (WebView) dialog.findViewById(R.id.webView);
		ImageView crossIv=(ImageView) dialog.findViewById(R.id.crossIv);
		LinearLayout selectLl=(LinearLayout) dialog.findViewById(R.id.selectLl);
		ImageView selectIv=(ImageView) dialog.findViewById(R.id.selectIv);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		final boolean[] isChecked = {false};
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		
		okButton.setText(Html.fromHtml(ok));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback!=null && isChecked[0])
					callback.onSuccess(dialog);
			}
		});
		selectLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isChecked[0] = !isChecked[0];
				okButton.setBackgroundResource(isChecked[0]?R.drawable.shape_btn_checked_green_little_round:R.drawable.shape_btn_checked_gray_little_round);
				selectIv.setBackgroundResource(isChecked[0]?R.mipmap.icon_finance_radio_selected:R.mipmap.icon_finance_radio_unselect);
			}
		});
		crossIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(callback!=null)
					callback.onFinish();
			}
		});

		if (StringUtils.isNotBlank(description) && description.startsWith("http")) {

			WebSettings ws = webView.getSettings();
			// http与https：mixed content 问题
			ws.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= 21) {
				WebSettings settings = webView.getSettings();
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(description);
		}

		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		// Because the check comes after setup, the WebView has already begun loading the URL even
		// when the dialog is not shown.
		if(TabMainActivity.tabSelected){
			LogUtils.d("開始顯示彈窗");
			dialog.show();
		}else{
			LogUtils.d("不符合彈窗規則");
		}
		
	}
	
	/**
	 * Does nothing before the first show call; afterwards it closes only the dialog created most
	 * recently through this instance.
	 */
	public void dismiss(){
		if(dialog!=null)
			dialog.dismiss();
	}

	/**
	 * Returns the scheme, "://" and the authority, lowercased. The authority keeps any port, so
	 * the same host on two ports gives two different origins. It returns null for a null URL, and
	 * for a relative string with no scheme or authority, which then never matches in getToken.
	 */
	private static String originOf(String url) {
		if (url == null) return null;
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null || uri.getAuthority() == null) return null;
		return (uri.getScheme() + "://" + uri.getAuthority()).toLowerCase();
	}
	
	/**
	 * 	Show recharge dialog
	 * 
	 * @param context
	 * @param title
	 * @param description
	 * @param callback
	 */
	public void showRechargeDialog(final Context context, String title, String description,
			final ValidationCallback callback) {
		// The description is shown as plain text, and a null or empty one becomes "". The ok
		// button dismisses and then calls onConfirm, while the cross dismisses and then calls
		// onFinish.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.widget_dialog_rechage);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(backKeyBlocker);
		titleView = (TextView) dialog.findViewById(R.id.tv_title);
		
		TextView contentTv=(TextView) dialog.findViewById(R.id.tv_content);
		ImageView crossIv=(ImageView) dialog.findViewById(R.id.crossIv);
		okButton = (Button) dialog.findViewById(R.id.bt_permision_ok);
		cancelButton = (Button) dialog.findViewById(R.id.bt_permision_cancel);
		contentTv.setText(TextUtils.isEmpty(description)?"":description);
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));
		}
		
		
		okButton.setOnClickListener(v -> {
			dialog.dismiss();
			if(callback!=null)
				callback.onConfirm();
		});

		
		crossIv.setOnClickListener(v -> {
			dialog.dismiss();
			if(callback!=null)
				callback.onFinish();
		});

		Window window = dialog.getWindow();
		WindowManager windowManager = null;
		if (context instanceof BaseActivity) {
			windowManager = ((BaseActivity) context).getWindowManager();
		} else if (context instanceof BaseFragmentActivity) {
			windowManager = ((BaseFragmentActivity) context).getWindowManager();
		}
		Display d = windowManager.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(params);	
		
		dialog.show();
	}

	public class WebPayBridge {

		ValidationCallback callback;
		private String allowedOrigin;
		/**
		 * volatile because onPageStarted writes it on the UI thread while getToken reads it on the
		 * JavaScript bridge thread.
		 */
		private volatile String pageUrl;
		
		/**
		 * With this constructor, callback and allowedOrigin stay null, so getToken always returns
		 * null and payCallBack only dismisses and logs.
		 */
		public WebPayBridge(){
			
		}
		
		public WebPayBridge(ValidationCallback callback){
			this.callback=callback;
		}
		@JavascriptInterface
		public String getToken(){
			// A null pageUrl gives a null origin, which never equals a non-null allowedOrigin, so
			// the token is withheld until a page with a matching origin has started loading.
			String current = originOf(pageUrl);
			if (allowedOrigin == null || !allowedOrigin.equals(current)) {
				return null;
			}
			// The token is read from the app-wide AppCache instance at the moment of each call,
			// not copied when the bridge is created.
			return AppCache.getInstance().cacheDataRoot.userInfoDao.token;
		}
		
		@JavascriptInterface
		public void payCallBack(String result) {
			// The dialog is dismissed first, so it closes even when the result turns out to be
			// malformed JSON.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			try {
				LogUtils.d("--------77------------------>"+result);
				JSONObject jsonData = new JSONObject(result);
				// optString returns "" for a missing key, so a result lacking either field still
				// reaches the callback with empty strings.
				String transferType = jsonData.optString("transferType");
				String state = jsonData.optString("state");
				if(callback!=null){
					// Every well-formed result, whatever its state, is reported through
					// callback.onError with the transfer type and the state.
					callback.onError(transferType, state);
				}
			} catch (JSONException e) {
				// On a parse failure only the stack trace is printed and the callback is not
				// called.
				e.printStackTrace();
			}
			LogUtils.d("-------------------------->"+result);
		}
	}
}
