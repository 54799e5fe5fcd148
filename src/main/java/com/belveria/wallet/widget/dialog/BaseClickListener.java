/*
 * Abstract type that adds nothing to View.OnClickListener, so subclasses still implement onClick.
 */
package com.belveria.wallet.widget.dialog;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {
}
