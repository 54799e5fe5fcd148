/*
 * Colors the status bar of an activity or dialog window through a StatusBarTint that is created on
 * demand, and switches the status bar icons to dark. apply must run first: it creates the tint
 * only when StatusBarUtil reports immersive mode 1, and updateColor reaches the tint only once it
 * exists. The static methods pick a dark-icon technique and return a code (1, 2, 3, or 0 for none)
 * that applyMode and removeMode accept to redo or undo that same technique.
 */
package com.belveria.wallet.widget.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belveria.wallet.utils.StatusBarUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

	private StatusBarTint		tintManager;
	public Drawable			tintDrawable;
	private Drawable		backgroundDrawable;
	public boolean			enabled = true;
	/**
	 * Holds the last color accepted by updateColor. Because it starts at 0, a request for color 0
	 * is skipped until some other color has been recorded.
	 */
	public int				appliedColor = 0;
	public boolean			visible = true;
	private Window			window;
	private int				defaultColor;

	public StatusBarHelper(Activity activity, boolean translucentStatusBar, int defaultColor) {
		this.window = activity.getWindow();
		this.enabled = translucentStatusBar;
		this.defaultColor = defaultColor;
	}

	public StatusBarHelper(Dialog dialog, boolean translucentStatusBar, int defaultColor) {
		this.window = dialog.getWindow();
		this.enabled = translucentStatusBar;
		this.defaultColor = defaultColor;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	@TargetApi(19)
	public void apply() {
        if (StatusBarUtil.getImmersiveMode() == 1) {
            this.ensureTintManager();
            // The tint is only built when immersive mode is 1. Otherwise tintManager stays null,
            // and later color and visibility calls only update this helper's fields.
            this.tintManager.setVisible(this.enabled);
        }
		this.updateColor(this.defaultColor);
		this.visible = true;
	}

	@TargetApi(19)
	public void updateColor(int color) {
		// Repeated colors are skipped. The color is recorded even when no tint exists yet, so a
		// later call with the same color does not send it again.
		if (this.enabled && this.appliedColor != color) {
			this.appliedColor = color;
            if (tintManager != null && StatusBarUtil.getImmersiveMode() == 1) {
                this.tintManager.setColor(color);
            }
		}
	}

	private void ensureTintManager() {
		if (this.tintManager == null) {
			this.tintManager = new StatusBarTint(this.window, this.enabled);
		}
	}

	public void setVisibleAnimated(boolean visible, int duration) {
		this.visible = visible;
		if (this.tintManager != null) {
			this.tintManager.showOrHideDelayed(visible, duration);
		}

	}

	public static int applyBestDarkMode(Activity act) {
		int effect = 0;

        // Tries the techniques in order and stops at the first that succeeds: setMiuiDarkIcon (1),
        // setMeizuDarkIcon (2), then the platform light-status-bar flag on API 23 and up (3).
        // Below API 19 nothing is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            if (StatusBarHelper.setMiuiDarkIcon(act, true)) {
                effect = 1;
            } else {
                if (StatusBarHelper.setMeizuDarkIcon(act.getWindow(), true)) {
                    effect = 2;
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        effect = 3;
                    }
                }
            }
        }
		return effect;
	}

	public static void applyMode(Activity act, int mode) {
		if (mode == 1) {
			setMiuiDarkIcon(act, true);
		} else 	if (mode == 2) {
			setMeizuDarkIcon(act.getWindow(), true);
		}else 	if (mode == 3) {
			act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public static void removeMode(Activity act, int mode) {
		if (mode == 1) {
			setMiuiDarkIcon(act, false);
		} else 	if (mode == 2) {
			setMeizuDarkIcon(act.getWindow(), false);
		}else 	if (mode == 3) {
			// Setting 0 clears every system UI flag on the decor view, including the fullscreen
			// layout flag that mode 3 set.
			act.getWindow().getDecorView().setSystemUiVisibility(0);
		}
	}

	public static boolean setMeizuDarkIcon(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams attributes = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				// The flag constant is a static field, which is why it is read with a null target.
				// Its bit is set or cleared in the per-window value of the other field, and that
				// value is written back through setAttributes. Any reflection failure returns
				// false.
				int bit = darkFlag.getInt((Object) null);
				int value = meizuFlags.getInt(attributes);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}

				meizuFlags.setInt(attributes, value);
				window.setAttributes(attributes);
				result = true;
			} catch (Exception ignored) {
				;
			}
		}

		return result;
	}

	public static boolean setMiuiDarkIcon(Activity act, boolean darkmode) {
		Window window = act.getWindow();
		boolean result = false;
		if (window != null) {
			Class clazz = window.getClass();

			try {
				Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlag = field.getInt(layoutParamsClass);
				Method extraFlagField = clazz.getMethod("setExtraFlags", new Class[] { Integer.TYPE, Integer.TYPE });
				if (darkmode) {
					// Dark mode passes the flag as both arguments; light mode passes 0 and then
					// the flag.
					extraFlagField.invoke(window, new Object[] { Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag) });
				} else {
					extraFlagField.invoke(window, new Object[] { Integer.valueOf(0), Integer.valueOf(darkModeFlag) });
				}

				result = true;
			} catch (Exception ignored) {
				// Returning here means the API 23 step only runs after the reflective call
				// succeeded. Failures inside that step do not change the result.
				return false;
			}

            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        act.getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        act.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception ignored) {
                ;
            }
		}

		return result;
	}
}
