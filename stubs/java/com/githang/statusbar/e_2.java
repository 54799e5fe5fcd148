/*
 * Stand-in for the obfuscated copy of StatusBarCompat (com.githang.statusbar.StatusBarCompat) that
 * the app's release build carries as com.githang.statusbar.e_2: a(Activity, int) =
 * setStatusBarColor(Activity, int).
 */
package com.githang.statusbar;

import android.app.Activity;

public class e_2 {

    public static void a(Activity activity, int color) {
        StatusBarCompat.setStatusBarColor(activity, color);
    }
}
