/*
 * Contract for a component that reloads its shown data when asked.
 */
package com.belveria.wallet.adapter;

public interface Refreshable {
    void refresh();
}
