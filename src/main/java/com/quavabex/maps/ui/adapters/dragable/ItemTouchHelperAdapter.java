/*
 * Receives reorder and swipe-dismiss events for rows, identified by adapter position.
 */
package com.quavabex.maps.ui.adapters.dragable;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
