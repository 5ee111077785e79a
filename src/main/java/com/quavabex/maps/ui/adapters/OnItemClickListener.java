/*
 * Receives a tapped row's view and its adapter position.
 */
package com.quavabex.maps.ui.adapters;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);

}
