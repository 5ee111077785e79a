/*
 * Configures RecyclerView drag-and-drop and swipe gestures and passes their results on to an
 * ItemTouchHelperAdapter. ItemTouchHelper asks getMovementFlags which directions a row may move.
 * It then calls onMove for each step of a drag and onSwiped once a swipe completes, and both hand
 * adapter positions to the adapter. During a swipe onChildDraw fades the row as it slides, and
 * clearView restores full opacity when the gesture ends. Holders that implement
 * ItemTouchHelperViewHolder are told when they are selected and cleared.
 */
package com.quavabex.maps.ui.adapters.dragable;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Opacity of an untouched row; the swipe fade is computed down from it, and clearView returns
     * the row to it.
     */
    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid rows may be dragged in all four directions and cannot be swiped, since their swipe
        // flags are 0. List rows drag vertically and swipe horizontally, with START and END
        // following the layout direction.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT, 0);

        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        // Refusing a move between rows of different view types keeps each type's items among
        // themselves.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored; either way the row at that adapter position is
        // dismissed.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with horizontal travel: on a 400-pixel-wide row, a dX of -100
            // gives 1 - 100/400 = 0.75, and a full-width swipe reaches 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags keep the default drawing, with no fade.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ACTION_STATE_IDLE arrives when a gesture ends, so selection is reported only while a
        // drag or swipe is active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // The layout position is passed, so the holder learns where it currently sits on
            // screen.
            itemViewHolder.onItemSelected(viewHolder.getLayoutPosition());
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // super.clearView resets the row's movement, but the alpha set in onChildDraw is restored
        // only here, so the row is fully opaque again whatever fade the gesture left.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
