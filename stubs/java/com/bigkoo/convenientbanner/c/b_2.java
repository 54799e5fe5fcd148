/*
 * Stand-in for the obfuscated copy of ConvenientBanner 2.1.x's Holder
 * (com.bigkoo.convenientbanner.holder.Holder) that the app's release build carries as
 * com.bigkoo.convenientbanner.c.b_2; ConvenientBanner is not served. A page's view holder:
 * a(View) = initView, called from the constructor; a(T) = updateUI, called with the page's item.
 */
package com.bigkoo.convenientbanner.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class b_2<T> extends RecyclerView.ViewHolder {

    public b_2(View itemView) {
        super(itemView);
        a(itemView);
    }

    protected abstract void a(View itemView);

    public abstract void a(T data);
}
