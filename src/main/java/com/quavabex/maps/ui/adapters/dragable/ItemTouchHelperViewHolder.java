/*
 * Lets a row react when a drag or swipe starts and ends.
 */
package com.quavabex.maps.ui.adapters.dragable;

public interface ItemTouchHelperViewHolder {

    void onItemSelected(int pos);


    void onItemClear();
}
