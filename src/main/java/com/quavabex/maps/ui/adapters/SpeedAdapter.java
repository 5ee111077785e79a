/*
 * Shows a list of strings, one per row inflated from list_item_speed, and reports row taps. Each
 * ItemViewHolder finds its name TextView once and listens for clicks on the whole row.
 * onBindViewHolder only sets the text, so the list content decides everything shown. getItemCount
 * reads the list passed in, so changes to it count once the adapter is notified of them.
 */
package com.quavabex.maps.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;

import java.util.ArrayList;

/**
 * Binds the speed labels ("5X" .. "1X") to rows of text; a row tap goes to the click listener.
 */
public class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private OnItemClickListener mItemClickListener;
    private ArrayList<String> list;

    public SpeedAdapter(Context ctx, ArrayList<String> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).name.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the item's index in the adapter's data at the moment of
                // the tap, not the row's place on screen.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
}
