/*
 * Binds a list of RegionModel items to rows inflated from list_item_country, each row showing a
 * name and an image. onCreateViewHolder inflates a row, and its ItemViewHolder looks up the two
 * views once and becomes the row's click listener. onBindViewHolder then fills those views for a
 * position. A tap goes to the OnItemClickListener last given to setOnItemClickListener, with the
 * row view and its position; taps made while no listener is set are dropped.
 */
package com.quavabex.maps.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.RegionModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Shows regions as an Arabic name and an image, in the same rows as CountryAdapter. The list
 * passed in is kept by reference.
 */
public class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context ctx;
    private OnItemClickListener mItemClickListener;
    private ArrayList<RegionModel> list;

    public RegionAdapter(Context ctx, ArrayList<RegionModel> list) {

        this.ctx = ctx;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout params from the row XML, while
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // When a field is null its setter is skipped, so that view keeps whatever it last showed.
        if (list.get(position).getNameAr() != null) {
            itemHolder.name.setText(list.get(position).getNameAr());
        }

        if (list.get(position).getImage() != null) {
            // The image string is parsed as a URI and loaded by the SimpleDraweeView.
            itemHolder.icon.setImageURI(Uri.parse(list.get(position).getImage()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView icon;
        private TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }
}
