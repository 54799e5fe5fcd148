/*
 * Stand-in for the obfuscated copy of ViewPagerIndicator's BaseFragment
 * (com.shizhefei.fragment.BaseFragment) that the app's release build carries as com.shizhefei.a.a_2.
 * Obfuscated members as called: c(int) = setContentView(int), d(int) = findViewById(int),
 * j() = getApplicationContext().
 */
package com.shizhefei.a;

import android.content.Context;
import android.view.View;

import com.shizhefei.fragment.BaseFragment;

public class a_2 extends BaseFragment {

    public void c(int layoutResID) {
        setContentView(layoutResID);
    }

    public View d(int id) {
        return findViewById(id);
    }

    public Context j() {
        return getApplicationContext();
    }
}
