// Stand-in for Android-PickerView 4.1.x's OnTimeSelectListener (com.contrarywind), which the registry doesn't serve.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Called with the picked date when the user confirms.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
