/*
 * Adds a notification step to the drag callback, so the moves the adapter accepts are also
 * reported. The listener can be set or replaced at any time. With none set, moves still happen but
 * nothing is reported.
 */
package com.quavabex.maps.ui.adapters.cds;

import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperAdapter;
import com.quavabex.maps.ui.adapters.dragable.SimpleItemTouchHelperCallback;

/**
 * SimpleItemTouchHelperCallback for CdsRecyclerView: long-press drags only (no swipe). Each
 * completed step of a drag, a swap of two neighbouring rows, is reported to the
 * ItemDragCompleteListener as from/to positions.
 */
public class CdsItemTouchCallback extends SimpleItemTouchHelperCallback {

    public interface ItemDragCompleteListener {
        void onItemDragComplete(int fromPosition, int toPosition);
    }

    private ItemDragCompleteListener itemDragCompleteListener;

    public CdsItemTouchCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    public void setItemDragCompleteListener(ItemDragCompleteListener itemDragCompleteListener) {
        this.itemDragCompleteListener = itemDragCompleteListener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Both positions are read before super.onMove, so the listener gets the indices from
        // before the move even if that call changes the data.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The listener is called only when the move returned true, so refused moves are not
        // reported.
        boolean moved = super.onMove(recyclerView, source, target);
        if (moved && itemDragCompleteListener != null)
            itemDragCompleteListener.onItemDragComplete(fromPosition, toPosition);
        return moved;
    }
}
