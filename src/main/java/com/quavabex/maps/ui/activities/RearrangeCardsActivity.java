/*
 * Shows the dashboard cards in a draggable list and saves a new order only when the user confirms.
 * populateData loads the cards into allData. Each finished drag is stored in locations as a
 * "from,to" string, and the list data is not touched yet. Tapping Done replays those moves in
 * order through changeLocation, which swaps two cards' itemIndex values, saves both and swaps
 * their positions. It then opens MainActivity. Leaving any other way asks the user to confirm that
 * the pending moves will be lost, unless isDonePressed is already set.
 */
package com.quavabex.maps.ui.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quavabex.maps.R;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.business.databaseManagers.DashboardManager;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.ui.adapters.RecyclerViewAdapter;
import com.quavabex.maps.ui.adapters.cds.CdsItemTouchCallback;
import com.quavabex.maps.ui.adapters.cds.CdsRecyclerView;
import com.quavabex.maps.ui.dialogs.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

public class RearrangeCardsActivity extends BaseActivity implements CdsRecyclerView.ItemClickListener, CdsItemTouchCallback.ItemDragCompleteListener, View.OnClickListener {

    private TextView title;
    private RelativeLayout root;
    private ImageView btnBack;
    private ImageView btnDone;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private CdsRecyclerView mRecyclerView;
    /**
     * Cards in display order, filled by populateData. changeLocation swaps entries in this list
     * when the recorded moves are applied.
     */
    private ArrayList<DashboardModel> allData;
    /**
     * Pending drags as "from,to" strings, kept in the order they happened so onClick can replay
     * them in that same order.
     */
    private ArrayList<String> locations = new ArrayList<>();
    /**
     * Set when Done is tapped. While it is false, leaving through the back key or the back icon
     * asks for confirmation first.
     */
    private boolean isDonePressed = false;

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        title = findViewById(R.id.tb_title);
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        btnDone = findViewById(R.id.iv_done);
        // The list is created before the adapter, so the adapter is built with this same list
        // instance.
        allData = new ArrayList<DashboardModel>();


        btnDone.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.re_arrange_cards));

        mRecyclerView = new CdsRecyclerView(this);
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAdapter = new RecyclerViewAdapter(this, allData);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setItemClickListener(this);
        mRecyclerView.setItemDragCompleteListener(this);
        mRecyclerView.enableItemDrag();
        populateData();
        mRecyclerViewAdapter.notifyDataSetChanged();

        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    /**
     * Reloads the cards from the dashboard store. On any exception the stack trace is printed and
     * allData stays empty, so the screen shows an empty list.
     */
    private void populateData() {
        allData.clear();
        mRecyclerViewAdapter.notifyDataSetChanged();
        try {
            DashboardManager manager = new BusinessManager().getDashboardManager();
            allData.addAll(manager.searchAscendingOnIndex());
            mRecyclerViewAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemDragComplete(int fromPosition, int toPosition) {
        // moves are only recorded here and applied when the user confirms
        String position = fromPosition + "," + toPosition;
        // A drag from position 3 to position 1 is stored as "3,1", which onClick later splits on
        // the comma.
        locations.add(position);
    }

    /**
     * Applies one recorded move as a swap, not a shift. Example: positions 0 and 2 hold cards with
     * itemIndex 5 and 7. After changeLocation(0, 2) they hold 7 and 5, and the positional swap
     * then puts the card now indexed 5 at position 0 and the one indexed 7 at position 2.
     */
    private void changeLocation(final int fromPosition, final int toPosition) {

        // onClick calls this on the main thread, so runOnUiThread runs the body at once, and each
        // replayed move finishes before the next one starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerHelper.error("fromPosition: " + fromPosition + " ,,,,, toPosition : " + toPosition);
                DashboardModel fromModel = allData.get(fromPosition);
                DashboardModel toModel = allData.get(toPosition);

                // Both indexes are read into locals before either is written, because the second
                // write needs the first card's original value.
                int fromItemIndex = fromModel.getItemIndex();
                int toItemIndex = toModel.getItemIndex();

                LoggerHelper.error("from model >> id=" + fromModel.get_Id() + " , index= " + fromItemIndex);
                LoggerHelper.error("to model   >> id=" + toModel.get_Id() + " , index= " + toItemIndex);

                allData.get(fromPosition).setItemIndex(toItemIndex);
                allData.get(toPosition).setItemIndex(fromItemIndex);

                LoggerHelper.error("list from model >> id=" + allData.get(fromPosition).get_Id() + " , index= " + allData.get(fromPosition).getItemIndex());
                LoggerHelper.error("list to model   >> id=" + allData.get(toPosition).get_Id() + " , index= " + allData.get(toPosition).getItemIndex());

                // A failed save only prints the stack trace, and the in-memory swap below still
                // happens.
                try {
                    BusinessManager.getInstance().getDashboardManager().updateIndex(allData.get(fromPosition));
                    BusinessManager.getInstance().getDashboardManager().updateIndex(allData.get(toPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Swapping positions after exchanging indexes keeps allData ordered by itemIndex,
                // matching the ascending order populateData loaded.
                Collections.swap(allData, fromPosition, toPosition);
                mRecyclerViewAdapter.notifyItemMoved(fromPosition, toPosition);
                mRecyclerViewAdapter.notifyDataSetChanged();
                for (int i = 0; i < allData.size(); i++)
                    LoggerHelper.error("item id: " + allData.get(i).get_Id() + "and its index: " + allData.get(i).getItemIndex() + " " + allData.get(i).getNameAr());

                LoggerHelper.error("fromPosition: " + fromPosition + " ,,,,, toPosition : " + toPosition);
                LoggerHelper.error("=============================================================");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Without Done, a confirmation dialog appears. The first handler finishes the activity,
        // and the second only calls through to Handler, which leaves the screen open.
        if (isDonePressed) super.onBackPressed();
        else
            DialogHelper.showConfirmationDialog(this, getString(R.string.warning),
                    getString(R.string.lost_changes), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            finish();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_done:
                isDonePressed = true;

                // The card-sync flag is raised only for a logged-in user.
                if (BusinessManager.isLoggedInUser()) BusinessManager.setSyncCardFlag(true);

                // Moves are replayed in recorded order, and each one works on the list as the
                // previous swap left it.
                for (int i = 0; i < locations.size(); i++) {

                    String locationString = locations.get(i);
                    String[] s = locationString.split(",");
                    changeLocation(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
                }
                // This runs after every recorded move has been applied, because changeLocation
                // executes synchronously on this thread.
                ActivityHelper.goToActivityWithClearTop(this, MainActivity.class, true);
                break;
            case R.id.iv_back:
                // Same confirmation flow as onBackPressed, but the dialog title is empty.
                if (isDonePressed) super.onBackPressed();
                else
                    DialogHelper.showConfirmationDialog(RearrangeCardsActivity.this, "",
                            getString(R.string.lost_changes), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    finish();
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                }
                            });
                break;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_re_arrange_cards;
    }

}
