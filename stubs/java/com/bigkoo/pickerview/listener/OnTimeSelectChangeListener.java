// Stand-in for Android-PickerView 4.1.x's OnTimeSelectChangeListener (com.contrarywind), which the registry doesn't serve.
package com.bigkoo.pickerview.listener;

import java.util.Date;

/**
 * Called with the shown date whenever a wheel moves.
 */
public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
