/*
 * Shows dashboard entries in a reorder layout where touching any row starts a drag. Binding
 * attaches a touch listener that passes the row's holder to the OnStartDragListener when a finger
 * goes down. The ItemTouchHelperAdapter callbacks then receive the results: a dismiss removes the
 * row from the shared list, and a move is acknowledged with true. setOnStartDragListener must be
 * called before the first touch, because that listener is used without a null check.
 */
package com.quavabex.maps.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperAdapter;
import com.quavabex.maps.ui.adapters.dragable.ItemTouchHelperViewHolder;
import com.quavabex.maps.ui.adapters.dragable.OnStartDragListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ReArrangeableHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {


    private IDeleteItemsListener deleteItemsListener;
    private Context ctx;
    private FragmentManager fManager;
    private OnItemClickListener mItemClickListener;
    private OnStartDragListener mDragStartListener;
    /**
     * The caller's list; onItemDismiss removes from it directly, so the caller sees the removal
     * too.
     */
    private ArrayList<DashboardModel> list;

    public ReArrangeableHomeAdapter(FragmentManager fManager, Context ctx, ArrayList<DashboardModel> list) {

        this.ctx = ctx;
        this.list = list;
        this.fManager = fManager;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_re_arrange_dashboard, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;


        // Start a drag as soon as the item is touched

        itemHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action ignores the pointer index bits, so only the first finger going
                // down starts the drag.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(itemHolder);
                }
                // Returning false leaves the event unconsumed, so the row's click listener still
                // receives the tap.
                return false;
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Builds the same one-entry remove menu as DashboardAdapter does, anchored to the given view,
     * 400 pixels wide and modal.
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

    @Override
    public void onItemDismiss(int position) {

        LoggerHelper.error("onItemDismiss : " + position);
        // The shared list shrinks by one and the RecyclerView animates the row away.
        list.remove(position);
        notifyItemRemoved(position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return true;
    }


    public void setDeleteItemsListener(IDeleteItemsListener deleteItemsListener) {
        this.deleteItemsListener = deleteItemsListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnStartDragListener(OnStartDragListener mDragStartListener) {
        this.mDragStartListener = mDragStartListener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        private CardView cardView;
        private SimpleDraweeView icon;
        private ImageView ivOptions;
        private TextView title;
        private ImageView ivArrange;
        /**
         * Each holder builds its own popup with the adapter context when the holder is created.
         */
        private ListPopupWindow listPopupWindow = new ListPopupWindow(ctx);


        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            ivOptions = itemView.findViewById(R.id.iv_option);
            title = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.cardview);

            itemView.setOnClickListener(this);



        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // Forwards the tap with the position read at click time; taps before a listener is
                // set do nothing.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }

        /**
         * Required by ItemTouchHelperViewHolder; selecting or releasing a row leaves its look
         * unchanged here.
         */
        @Override
        public void onItemSelected(int position) {


        }

        @Override
        public void onItemClear() {


        }


    }
}
