/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package com.quavabex.maps.ui.adapters;

public interface OnLoadMoreListener {

    void onLoadMore();
}
