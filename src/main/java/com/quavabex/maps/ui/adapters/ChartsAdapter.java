/*
 * Shows a list of chart types as rows, each with an icon loaded through Fresco and a name, taken
 * from the ChartTypesModel entries given to the constructor. Binding colors premium entries with
 * the error color for users who are not both subscribed and logged in. A tap on a row goes to the
 * OnItemClickListener registered through setOnItemClickListener, if one has been set.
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
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.ChartTypesModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ChartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context ctx;
    private OnItemClickListener mItemClickListener;
    /**
     * Held by reference, not copied, so changes the caller makes appear here once the caller
     * notifies the adapter.
     */
    private ArrayList<ChartTypesModel> list;

    public ChartsAdapter(Context ctx, ArrayList<ChartTypesModel> list) {

        this.ctx = ctx;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image_type, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A null name leaves the TextView's current text in place, which on a reused row is the
        // text of the item it showed before.
        if (list.get(position).getNameAr() != null) {
            itemHolder.name.setText(list.get(position).getNameAr());
        }
        // Premium entries get the error color unless the user is both subscribed and logged in;
        // every other row gets the layout's text color back, as rows are reused.
        itemHolder.name.setTextColor(ctx.getResources().getColor(R.color.dashboard_text_color));
        if (!BusinessManager.isUserSubscribed() || !BusinessManager.isLoggedInUser()) {
            if (list.get(position).isPremium()){
                itemHolder.name.setTextColor(ctx.getResources().getColor(R.color.color_snake_bar_error));
            }
        }

        // The image string is parsed into a Uri and handed to Fresco to load; a null image skips
        // the call.
        if (list.get(position).getImage() != null) {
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

            // Taps before a listener is set are dropped; the position is read when the tap
            // happens, not at bind time.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }
}
