/*
 * Stand-in for LoopView's OnItemSelectedListener (com.weigan.loopview), which the registry doesn't
 * serve: told the index of the item the wheel settled on.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
