/*
 * Stand-in for ConvenientBanner 2.1.x's CBViewHolderCreator (com.bigkoo.convenientbanner.holder),
 * which is not served: makes the holder of a page from the view inflated from getLayoutId().
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import com.bigkoo.convenientbanner.c.b_2;

public interface CBViewHolderCreator {

    b_2 createHolder(View itemView);

    int getLayoutId();
}
