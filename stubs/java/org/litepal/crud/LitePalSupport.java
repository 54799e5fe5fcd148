// Stand-in for LitePal 3.x's LitePalSupport (org.litepal), which the registry doesn't serve.
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Collections;

/**
 * The superclass of the entities that LitePal stores, one table per class. It keeps the row id of
 * an object that was saved or loaded, so that a later save() updates that row instead of adding
 * one.
 */
public class LitePalSupport {

    /** Row id in the entity's table; 0 while the object was never saved or loaded. */
    private long baseObjId;

    /**
     * Inserts this object, or updates its row when it was saved or loaded before (and inserts it
     * again when that row was deleted since). Returns false when the database refuses it.
     */
    public boolean save() {
        return LitePal.saveAll(Collections.singletonList(this));
    }
}
