/*
 * Reports a removed position, or that no rows remain.
 */
package com.quavabex.maps.ui.adapters;

public interface IDeleteItemsListener {

    void onItemsDeleted(int position);

    void onAllItemsDeleted();
}
