/*
 * Detects single taps on rows with a GestureDetector fed by an item touch listener, and on request
 * wires a CdsItemTouchCallback into an ItemTouchHelper. The drag-complete listener is stored in
 * the view, so it can be set before or after enableItemDrag. The setter forwards it to a callback
 * that already exists, and enableItemDrag hands the stored one to the new callback.
 */
package com.quavabex.maps.ui.adapters.cds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperAdapter;

/**
 * RecyclerView with row taps reported to an ItemClickListener and, after enableItemDrag, rows
 * that can be dragged to new places. enableItemDrag needs the adapter (a CdsRecyclerViewAdapter)
 * set first.
 */
public class CdsRecyclerView extends RecyclerView {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private ItemClickListener itemClickListener;
    private CdsItemTouchCallback.ItemDragCompleteListener itemDragCompleteListener;
    private CdsItemTouchCallback itemTouchCallback;

    public CdsRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CdsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CdsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && itemClickListener != null) {
                    // getChildAdapterPosition returns NO_POSITION for a child whose data was
                    // removed or changed before layout ran again; such taps are ignored.
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION)
                        itemClickListener.onItemClick(position);
                }
                // Returning false leaves the tap unconsumed, so scrolling and dragging still get
                // the gesture.
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // The detector only watches events here; returning false means this listener never
                // takes over the touch stream.
                return false;
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemDragCompleteListener(CdsItemTouchCallback.ItemDragCompleteListener itemDragCompleteListener) {
        this.itemDragCompleteListener = itemDragCompleteListener;
        if (itemTouchCallback != null)
            itemTouchCallback.setItemDragCompleteListener(itemDragCompleteListener);
    }

    public void enableItemDrag() {
        // The adapter must implement ItemTouchHelperAdapter or the cast throws ClassCastException.
        // Called before setAdapter, the callback gets null.
        itemTouchCallback = new CdsItemTouchCallback((ItemTouchHelperAdapter) getAdapter());
        itemTouchCallback.setItemDragCompleteListener(itemDragCompleteListener);
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(this);
    }
}
