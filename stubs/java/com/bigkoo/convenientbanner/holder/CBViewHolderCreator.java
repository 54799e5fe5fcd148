/*
 * Stand-in for ConvenientBanner 2.1.x's CBViewHolderCreator (com.bigkoo.convenientbanner.holder),
 * which is not served: makes the holder of a page from the view inflated from getLayoutId().
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
