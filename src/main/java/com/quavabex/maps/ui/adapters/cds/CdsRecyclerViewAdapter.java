package com.quavabex.maps.ui.adapters.cds;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Adapter base for CdsRecyclerView. It works on the caller's list itself: a drag step swaps the
 * two items in that list, and a dismissal removes one.
 */
public abstract class CdsRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    protected Context context;
    protected List<T> items;

    public CdsRecyclerViewAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
