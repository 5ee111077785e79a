/*
 * Shows dashboard entries as cards with a cover image and a title, and lets each card be removed
 * through a popup menu. Each holder owns a ListPopupWindow anchored to its options icon; binding
 * wires the icon to open that popup and wires the menu's single entry to delete the bound item. A
 * deletion goes to the dashboard manager, then the shared list, the RecyclerView and the
 * IDeleteItemsListener, in that order. The last card gets a fixed height and vertical margins so
 * the list ends with spacing.
 */
package com.quavabex.maps.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.LoggerHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Told after each delete whether rows remain; it must be set before the remove entry is used,
     * because it is called without a null check.
     */
    private IDeleteItemsListener deleteItemsListener;
    private Context ctx;
    private FragmentManager fManager;
    private OnItemClickListener mItemClickListener;
    private ArrayList<DashboardModel> list;

    public DashboardAdapter(FragmentManager fManager, Context ctx, ArrayList<DashboardModel> list) {

        this.ctx = ctx;
        this.list = list;
        this.fManager = fManager;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dashboard, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;


        // Any exception while binding is printed and swallowed so one bad item cannot abort the
        // bind; the popup listener below is attached either way.
        try {
            if (list.get(position) != null) {

                if (list.get(position).getCoverPath() != null) {
                    // Progressive rendering lets progressive JPEG covers sharpen as they download,
                    // and passing the old controller lets Fresco reuse the holder's existing
                    // controller.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(list.get(position).getCoverPath()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(itemHolder.icon.getController())
                            .build();
                    itemHolder.icon.setController(draweeController);
                }
                itemHolder.title.setText(list.get(position).getDashboardNameAr());

                itemHolder.ivOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemHolder.listPopupWindow.show();


                    }
                });

                // Only the final card gets an explicit size: 180dp tall with 16dp above and below,
                // converted to pixels for the screen density; at a density of 2.0 that is 360px
                // tall with 32px margins.
                if (position == list.size() - 1) {
                    Resources resources = ctx.getResources();
                    int heightOfItemInDp = 180;
                    int paddingInDp = 16;

                    int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightOfItemInDp, resources.getDisplayMetrics());
                    int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, resources.getDisplayMetrics());

                    // These LinearLayout params replace whatever the parent assigned; the else
                    // branch later casts the params back to MarginLayoutParams, which
                    // LinearLayout.LayoutParams extends.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
                    itemParams.setMargins(0, paddingPx, 0, paddingPx);
                    itemHolder.itemView.setLayoutParams(itemParams);

                } else {
                    // A reused holder drops the last card's margins.
                    ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams();
                    itemParams.setMargins(0, 0, 0, 0);
                    itemHolder.itemView.setLayoutParams(itemParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try so it is attached even when the item is null or its binding failed;
        // it captures the position this bind received.
        itemHolder.listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemHolder.listPopupWindow.dismiss();

                // Index 0 is the only entry initPopupMenu adds, the remove item; any other index
                // does nothing.
                switch (i) {

                    case 0:

                        try {
                            // The analytics label joins the country name and the item name with an
                            // underscore, so A and B give A_B.
                            AnalyticsHelper.addAnalyticsEvent("MapsHome", "MapRemoved", list.get
                                    (position).getCountryName() + "_" + list.get(position).getNameAr());

                            // Only logged-in users get the card sync flag set.
                            if (BusinessManager.isLoggedInUser()) {
                                BusinessManager.setSyncCardFlag(true);
                            }

                            LoggerHelper.error(" list size = " + list.size());
                            LoggerHelper.error("===== Delete item @ pos : " + position + "" +
                                    " that has the id = " + list.get(position).get_Id() + " and index" +
                                    " = " + list.get(position).getOrder() + " and its title:" +
                                    list.get(position).getNameAr());
                            // Deleted through the dashboard manager before it leaves the list,
                            // while list.get(position) still returns it.
                            BusinessManager.getInstance().getDashboardManager().delete(list.get
                                    (position));

                            // Removing shifts every later item down one index, so positions
                            // captured by other rows' listeners are off by one until those rows
                            // rebind.
                            list.remove(position);

                            notifyItemRemoved(position);

                            for (int index = 0; index < list.size(); index++) {
                                LoggerHelper.error(">>> id : " + list.get(index).get_Id() + "###" +
                                        " index :" + list
                                        .get(index)
                                        .getOrder() + " ## " + list.get(index).getNameAr());
                            }

                            // An empty list gets its own callback; otherwise the listener is told
                            // which position was removed.
                            if (list.size() == 0) {
                                deleteItemsListener.onAllItemsDeleted();
                            } else {
                                deleteItemsListener.onItemsDeleted(position);
                            }
                            // Rebinding every row reattaches each popup listener with its current
                            // position, correcting the positions the removal shifted.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;


                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Builds a one-entry menu whose text comes from the remove string resource and anchors it to
     * the given view; the width of 400 is in pixels, and modal mode makes the popup take focus
     * until it is dismissed.
     */
    private void initPopupMenu(ListPopupWindow popupMenu, View view) {
        ArrayList<String> popups = new ArrayList<>();
        popups.add(ctx.getString(R.string.remove));
        ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.list_item_custom_menu, popups);
        popupMenu.setAdapter(adapter);
        popupMenu.setAnchorView(view);
        popupMenu.setWidth(400);
        popupMenu.setModal(true);
    }

    public void setDeleteItemsListener(IDeleteItemsListener deleteItemsListener) {
        this.deleteItemsListener = deleteItemsListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private SimpleDraweeView icon;
        private ImageView ivOptions;
        private TextView title;
        /**
         * Created along with the holder, using the adapter's context; field initializers run
         * before the constructor body, so initPopupMenu receives a ready window.
         */
        private ListPopupWindow listPopupWindow = new ListPopupWindow(ctx);

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            ivOptions = itemView.findViewById(R.id.iv_option);
            title = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.cardview);
            initPopupMenu(listPopupWindow, ivOptions);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // Taps on the card body outside the options icon reach the item listener, with the
                // position read at click time.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }
}
