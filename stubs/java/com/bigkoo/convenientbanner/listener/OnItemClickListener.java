/*
 * Stand-in for ConvenientBanner 2.1.x's OnItemClickListener (com.bigkoo.convenientbanner.listener),
 * which is not served: told the position of the page item that was tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
