/*
 * Holds one rank entry's id, title, url and selection flag, and orders entries by comparing their
 * id strings lexicographically.
 */
package com.belveria.wallet.fragment.antForest;

import android.support.annotation.NonNull;

public class RankItem implements Comparable{
    public String id;
    public String title;
    public String url;
    public boolean selected;

    public RankItem(String id, String title, String url, boolean selected) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.selected = selected;
    }

    /**
     * Leaves id null, so comparing such an item throws a NullPointerException.
     */
    public RankItem(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The raw Comparable casts its argument, so comparing with anything but a RankItem throws
        // ClassCastException.
        return compareById((RankItem) o);
    }

    public int compareById(@NonNull RankItem rankItem) {
        return this.id.compareTo(rankItem.id);
    }
}
