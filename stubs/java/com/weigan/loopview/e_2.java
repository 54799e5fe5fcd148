/*
 * Stand-in for LoopView's OnItemSelectedListener (com.weigan.loopview), which the app's release
 * build carries as com.weigan.loopview.e_2; LoopView is not served. a(int) = onItemSelected(int):
 * told the index of the item the wheel settled on.
 */
package com.weigan.loopview;

public interface e_2 {

    void a(int index);
}
