/*
 * A ScrollView that calls one listener every time its scroll position changes.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    /**
     * Only one listener is held: each set replaces the previous one, and null stops the calls. The
     * listener is never registered with the ViewTreeObserver.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

  
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
  
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    public ObservableScrollView(Context context) {
        super(context);
    }
  
    @Override  
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's scroll offsets are already updated when the listener
        // reads them.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollChangedListener!=null){
            scrollChangedListener.onScrollChanged();
        }
    }

    public void setOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener onScrollChangedListener){
        this.scrollChangedListener=onScrollChangedListener;
    }

}
