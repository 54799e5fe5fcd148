/*
 * A ListView that measures itself at the full height of its content, for use inside a scrolling
 * parent. onMeasure swaps the height spec for AT_MOST with a very large size.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScollViewListView extends ListView {
    public ScollViewListView(Context context) {
        super(context);
    }
    
    public ScollViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScollViewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected     void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right shift by 2 keeps the size inside the 30 bits a MeasureSpec holds, because the
        // top two bits carry the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
