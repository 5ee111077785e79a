/*
 * Binds dashboard entries into the reorder card layout on top of CdsRecyclerViewAdapter, which
 * also receives the context and the list. Each card shows its cover image and a title made of the
 * name and the country. Through the ItemTouchHelperViewHolder callbacks, the holder changes the
 * card's look while it is picked up and restores it when the card is released.
 */
package com.quavabex.maps.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.ui.adapters.cds.CdsRecyclerViewAdapter;
import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RecyclerViewAdapter extends CdsRecyclerViewAdapter<DashboardModel, RecyclerViewAdapter.ItemViewHolder> {


    private Context ctx;
    private ArrayList<DashboardModel> list;

    public RecyclerViewAdapter(Context ctx, ArrayList<DashboardModel> list) {
        super(ctx, list);
        this.ctx = ctx;
        // Keeps its own references to the same context and list passed to the superclass, and
        // binds and counts from them.
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_re_arrange_dashboard, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // A null cover path leaves whatever image the reused card last showed.
        if (list.get(position).getCoverPath() != null) {
            itemHolder.icon.setImageURI(Uri.parse(list.get(position).getCoverPath()));
        }
        // Joins the name and the country with an Arabic comma and a space, so A and B give A، B.
        itemHolder.title.setText(list.get(position).getNameAr() + "\u060c " + list.get(position).getCountryName());

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private CardView cardView;
        private SimpleDraweeView icon;
        private ImageView ivOptions;
        private TextView title;
        private ListPopupWindow listPopupWindow = new ListPopupWindow(ctx);

        public ItemViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardview);
            icon = itemView.findViewById(R.id.icon);
            ivOptions = itemView.findViewById(R.id.iv_option);
            title = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.cardview);

        }

        @Override
        public void onItemSelected(int position) {

            LoggerHelper.error("onItemSelected ...... ");
            // While the card is selected, the title takes the primary color and the layer view
            // rises to 0.15 alpha.
            title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            itemView.findViewById(R.id.layer).setAlpha(0.15f);


        }

        @Override
        public void onItemClear() {

            LoggerHelper.error("onItemClear ...... ");

            // Release restores a black title and the 0.05 alpha layer, undoing onItemSelected.
            title.setTextColor(ctx.getResources().getColor(R.color.black));
            itemView.findViewById(R.id.layer).setAlpha(0.05f);


        }


    }
}
