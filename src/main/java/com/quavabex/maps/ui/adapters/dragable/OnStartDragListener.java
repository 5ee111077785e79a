/*
 * Single callback that receives the row holder for which dragging should start.
 */
package com.quavabex.maps.ui.adapters.dragable;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
