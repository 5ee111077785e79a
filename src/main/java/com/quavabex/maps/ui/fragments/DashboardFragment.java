/*
 * Shows the map dashboard as a pull-to-refresh list and picks a logged-in or a guest loading path.
 * Each path fetches through BusinessManager callbacks and, on success, rebuilds the list from the
 * local database in populateDataFromDatabase. The list allData is handed to DashboardAdapter once,
 * then cleared and refilled in place, and each change is followed by notifyDataSetChanged. Network
 * and server failures show error layouts whose retry handlers call the same loader again with the
 * same isRefresh flag. The floating button expands a sheet, and the regions screen opens only when
 * that animation ends.
 */
package com.quavabex.maps.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.LaunchModel;
import com.quavabex.maps.entities.UserResponse;
import com.quavabex.maps.helpers.APPConstants;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.activities.MainActivity;
import com.quavabex.maps.ui.activities.PlayerActivityHandlers;
import com.quavabex.maps.ui.activities.RegionsListActivity;
import com.quavabex.maps.ui.adapters.DashboardAdapter;
import com.quavabex.maps.ui.adapters.IDeleteItemsListener;
import com.quavabex.maps.ui.adapters.OnItemClickListener;
import com.quavabex.maps.ui.customviews.LayoutHelper;
import com.quavabex.maps.ui.dialogs.DialogHelper;
import com.github.fabtransitionactivity.SheetLayout;
import com.melnykov.fab.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DashboardFragment extends Fragment implements OnItemClickListener, IDeleteItemsListener, View.OnClickListener, SheetLayout.OnFabAnimationEndListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to startActivityForResult in onFabAnimationEnd; onActivityResult contracts the sheet
     * only when this code comes back.
     */
    private static final int REQUEST_CODE = 1;

    private SheetLayout mSheetLayout;
    private FloatingActionButton fab;
    private ItemTouchHelper mItemTouchHelper;
    private View view;
    protected FragmentActivity mActivity;
    private RecyclerView recList;
    private LinearLayoutManager layoutManager;
    private DashboardAdapter adapter;
    private ArrayList<DashboardModel> allData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView ivClose;
    private RelativeLayout expireLyt;
    private TextView tvExpireMsg;
    /**
     * Static, so one value is shared by every instance; set to true when the user closes the
     * expiry banner.
     */
    public static boolean isDismissed;
    /**
     * Set by showExpireLayout: true when the expiry day is today or already past, false when it is
     * 1 to 14 days ahead.
     */
    private boolean isSubscriptionEnded = false;


    @Override
    public void onAttach(Context context) {
        // mActivity is set only when the context is an Activity, and it is cast to
        // FragmentActivity; every later use of mActivity depends on this having run first.
        super.onAttach(context);
        if (context instanceof Activity)
            mActivity = (FragmentActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarContent();
        // Created before the adapter because DashboardAdapter receives this same list, so later
        // clear and addAll calls on allData change what the adapter shows.
        allData = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#2196f3"));
        swipeRefreshLayout.setOnRefreshListener(this);

        ivClose = view.findViewById(R.id.iv_close);
        expireLyt = view.findViewById(R.id.lyt_expire);
        tvExpireMsg = view.findViewById(R.id.tv_expire_msg);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        mSheetLayout = (SheetLayout) view.findViewById(R.id.bottom_sheet);

        recList = (RecyclerView) view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(mActivity);
        adapter = new DashboardAdapter(getFragmentManager(), mActivity, allData);
        recList.setHasFixedSize(true);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recList.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        adapter.setDeleteItemsListener(DashboardFragment.this);
        recList.setAdapter(adapter);

        // Links the button to the list so it reacts to scrolling; onItemsDeleted calls fab.show()
        // to bring it back.
        fab.attachToRecyclerView(recList);
        fab.setOnClickListener(this);
        // The sheet takes over the button, so a tap expands the sheet through onClick, and
        // onFabAnimationEnd fires when the expansion finishes.
        mSheetLayout.setFab(fab);
        mSheetLayout.setFabAnimationEndListener(this);
        ivClose.setOnClickListener(this);

        // The expiry banner is checked only for logged-in users. If a date string fails to parse,
        // the error is printed and the banner keeps its layout's default visibility.
        if (BusinessManager.isLoggedInUser()){
            try {
                showExpireLayout();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The launch-status check runs only while the flag in APPConstants is false; nothing in
        // this class sets it.
        if(!APPConstants.isLaunchDialogShown)
            checkLaunchStatus();

        // The first load passes isRefresh false, so the LoadingHelper animation is shown instead
        // of the swipe spinner.
        getDashboardData(false);
    }

    /**
     * Both branches clear the error layouts first. They differ only in the loader: the logged-in
     * loader can sync card order first, and the guest loader does not.
     */
    private void getDashboardData(boolean isRefresh) {
        if (BusinessManager.isLoggedInUser()) {
            LayoutHelper.hideServerErrorLayout(view);
            LayoutHelper.hideNoInternetConnection(view);
            checkNGetData(isRefresh);
        } else {
            LayoutHelper.hideServerErrorLayout(view);
            LayoutHelper.hideNoInternetConnection(view);
            getGuestDashboard(isRefresh);
        }
    }

    /**
     * The list is emptied before the network check, so when offline the no-internet layout appears
     * over an empty list rather than over old cards.
     */
    private void checkNGetData(boolean isRefresh) {
        allData.clear();
        adapter.notifyDataSetChanged();
        if (NetworkHelper.isNetworkAvailable()) {
            LayoutHelper.hideServerErrorLayout(view);
            LayoutHelper.hideNoInternetConnection(view);
            if (!isRefresh)
                LoadingHelper.startAnim(view);
            // When the card-order sync flag is set, chartsOrder runs first. Its success and
            // failure handlers both continue to getDashboard, so a failed sync still loads the
            // dashboard.
            if (BusinessManager.getSyncCardsFlag()) {
                BusinessManager.chartsOrder(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        getDashboard(isRefresh);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        getDashboard(isRefresh);
                    }
                });
            } else {
                getDashboard(isRefresh);
            }
        } else {
            if (isRefresh)
                swipeRefreshLayout.setRefreshing(false);
            // The retry handler acts only on NO_INTERNET_CONNECTION_HANDLER. It calls getDashboard
            // directly, skipping the card-order sync.
            LayoutHelper.showNoInternetConnection(view, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) {
                        getDashboard(isRefresh);
                    }
                }
            });
        }
    }

    /**
     * Checks the network again because this method is also the target of the retry handlers.
     */
    private void getDashboard(boolean isRefresh) {
        if (NetworkHelper.isNetworkAvailable()) {
            LayoutHelper.hideServerErrorLayout(view);
            LayoutHelper.hideNoInternetConnection(view);
            if (!isRefresh)
                LoadingHelper.startAnim(view);
            // The success handler ignores the message contents; the fetched cards are read back
            // from the database by populateDataFromDatabase, not from msg.
            BusinessManager.getDashboardImages(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    LoadingHelper.stopAnim(view);
                    if (isRefresh)
                        swipeRefreshLayout.setRefreshing(false);

                    populateDataFromDatabase();


                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isRefresh)
                        swipeRefreshLayout.setRefreshing(false);

                    // Hides the options button unless the activity is finishing. It then replaces
                    // the loading animation with the server error layout, whose retry repeats
                    // getDashboard with the same isRefresh.
                    if (!mActivity.isFinishing())
                        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);


                    LoadingHelper.stopAnim(view);
                    LayoutHelper.showServerErrorLayout(view, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            getDashboard(isRefresh);
                        }
                    });
                }
            });

        } else {
            if (isRefresh)
                swipeRefreshLayout.setRefreshing(false);
            // Only a NO_INTERNET_CONNECTION_HANDLER message triggers the retry; other message
            // codes are ignored.
            LayoutHelper.showNoInternetConnection(view, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) {
                        if (!mActivity.isFinishing())
                            ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);
                        getDashboard(isRefresh);
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        setToolbarContent();
        mSheetLayout.contractFab();
    }

    /**
     * Requires mActivity to be a MainActivity and the arguments to hold a "TITLE" string. The
     * options button is made visible first, then hidden if the dashboard manager holds no items;
     * if reading the items throws, the button stays visible.
     */
    private void setToolbarContent() {
        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.VISIBLE);
        ((MainActivity) mActivity).setTitle(getArguments().getString("TITLE"));
        try {
            ArrayList<DashboardModel> data = BusinessManager.getInstance().getDashboardManager().getAll();

            if (data.isEmpty())
                ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);
            else
                ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(View v, int pos) {

        if (BusinessManager.isUserSubscribed()) {
            gotoPlayer(pos);
        } else {
            if (allData.get(pos).getIsPremium().equals("true")) {
                SnackBarHelper.showErrorMessage(((AppCompatActivity) mActivity), getString(R.string.end_subscription_msg));
            } else {
                gotoPlayer(pos);
            }
        }
    }

    /**
     * Passes the chosen DashboardModel as a serializable extra under "DashboardModel" and opens
     * PlayerActivityHandlers through ActivityHelper with clear-top.
     */
    private void gotoPlayer(int pos) {
        Bundle extras = new Bundle();
        extras.putSerializable("DashboardModel", allData.get(pos));
        ActivityHelper.goToActivityWithClearTop(mActivity, PlayerActivityHandlers.class, false, extras);
    }

    @Override
    public void onAllItemsDeleted() {
        LayoutHelper.showNoCardsLayout(view, View.VISIBLE);
        mActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);

        LayoutHelper.showHidePullToRefresh(mActivity, view, View.GONE);
    }

    @Override
    public void onItemsDeleted(int pos) {
        // Brings the button back after a single removal and shows a success snackbar.
        fab.show();
        SnackBarHelper.showSuccessMessage(((AppCompatActivity) mActivity), "تم إزالة الخريطة");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE)
            mSheetLayout.contractFab();
    }

    @Override
    public void onClick(View v) {

        // The close icon hides the expiry banner and stores HIDE_EXPIRE_LYT, so showExpireLayout
        // keeps the banner hidden on later loads. The button logs an analytics event and starts
        // the sheet expansion.
        switch (v.getId()) {
            case R.id.iv_close:
                isDismissed = true;
                expireLyt.setVisibility(View.GONE);
                SharedPreferencesHelper.putSharedPreferencesBoolean(mActivity, "HIDE_EXPIRE_LYT",true);
                break;
            case R.id.fab:
                AnalyticsHelper.addAnalyticsEvent("MapsHome", "AddBtnTapped", "Tapped");

                mSheetLayout.expandFab();
                break;
        }
    }

    @Override
    public void onFabAnimationEnd() {
        Intent i = new Intent(mActivity, RegionsListActivity.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerHelper.error("--- onResume ---");
    }


    /**
     * Guest counterpart of checkNGetData plus getDashboard. It does not clear the list first and
     * does not sync card order, and every retry calls getGuestDashboard again.
     */
    private void getGuestDashboard(boolean isRefresh) {
        if (NetworkHelper.isNetworkAvailable()) {
            LayoutHelper.hideServerErrorLayout(view);
            LayoutHelper.hideNoInternetConnection(view);
            if (!isRefresh)
                LoadingHelper.startAnim(view);

            BusinessManager.getGuestDashboardImages(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    LoadingHelper.stopAnim(view);
                    if (isRefresh)
                        swipeRefreshLayout.setRefreshing(false);

                    populateDataFromDatabase();


                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isRefresh)
                        swipeRefreshLayout.setRefreshing(false);

                    if (!mActivity.isFinishing())
                        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);


                    LoadingHelper.stopAnim(view);
                    LayoutHelper.showServerErrorLayout(view, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            getGuestDashboard(isRefresh);
                        }
                    });
                }
            });
        } else {
            if (isRefresh)
                swipeRefreshLayout.setRefreshing(false);
            LayoutHelper.showNoInternetConnection(view, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) {
                        getGuestDashboard(isRefresh);
                        if (!mActivity.isFinishing())
                            ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the list from the result of the dashboard manager's searchAscendingOnIndex.
     * Exceptions are printed and swallowed; because the list is cleared first, a failure can leave
     * it empty.
     */
    private void populateDataFromDatabase() {
        try {
            allData.clear();
            adapter.notifyDataSetChanged();

            ArrayList<DashboardModel> data = new BusinessManager().getDashboardManager().searchAscendingOnIndex();

            // An empty result shows the no-cards layout, sets a colorPrimaryDark navigation bar
            // and hides the options button; these steps run only while mActivity is set.
            if (data.isEmpty()) {

                if (mActivity != null) {
                    mActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                    if (!mActivity.isFinishing())
                        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.INVISIBLE);
                    LayoutHelper.showNoCardsLayout(view, View.VISIBLE);

                }
            } else {
                LayoutHelper.showNoCardsLayout(view, View.GONE);
                if (mActivity != null) {
                    mActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(mActivity, R.color.white));
                    if (!mActivity.isFinishing())
                        ((MainActivity) mActivity).getOptionsBtn().setVisibility(View.VISIBLE);
                    // allData is filled only inside the mActivity check, whereas the no-cards
                    // layout above is hidden in any case.
                    allData.addAll(data);
                    adapter.notifyDataSetChanged();
                }

                // Shows the pull-to-refresh hint on the first non-empty load only, then stores
                // FIRST_LAUNCH as true so later loads skip it.
                if (!SharedPreferencesHelper.getSharedPreferencesBoolean(mActivity, "FIRST_LAUNCH", false)) {
                    LayoutHelper.showHidePullToRefresh(mActivity, view, View.VISIBLE);
                    SharedPreferencesHelper.putSharedPreferencesBoolean(mActivity, "FIRST_LAUNCH", true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored expiry as yyyy-MM-dd and rebuilds today's date from the device calendar in
     * the same pattern. Both are read as GMT midnights, so their difference is a whole number of
     * days. Throws ParseException when either string does not parse.
     */
    private void showExpireLayout() throws ParseException {


        UserResponse userData = BusinessManager.getUserInfo();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strExpiredDate = userData.getExpireDate();

        // A null or empty expiry string leaves the banner untouched.
        if (strExpiredDate != null && !strExpiredDate.isEmpty()) {
            Date expiredDate = format.parse(strExpiredDate);
            Calendar now = Calendar.getInstance();
            String strToday = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
            Date today = format.parse(strToday);

            // Example: an expiry four days after today gives 4 × 86,400,000 ms, so days is 4 and
            // the text uses more_days.
            long diffInMillies = expiredDate.getTime() - today.getTime();
            long days = (TimeUnit.MILLISECONDS.toDays(diffInMillies));

            LoggerHelper.error("Days :" + days);

            // Day counts of 1 and 2 use one_day and two_days. Counts from 3 to 10 print the number
            // with more_days, and 11 to 14 with days. Zero or negative means expired and shows the
            // part of the date before any "T". Counts above 14 hide the banner.
            if (days <= 14) {
                String msg = "";
                if (days > 0 && days <= 14) {
                    msg = getString(R.string.subscription_will_expire) + " ";
                    if (days == 1) {
                        msg += getString(R.string.one_day);
                    } else if (days == 2) {
                        msg += getString(R.string.two_days);
                    } else if (days >= 3 && days <= 10) {
                        msg += days + " " + getString(R.string.more_days);
                    } else {
                        msg += days + " " + getString(R.string.days);
                    }
                    isSubscriptionEnded = false;
                } else {
                    msg = getString(R.string.subscription_expired_in) + " " + strExpiredDate.split("T")[0];
                    isSubscriptionEnded = true;
                }

                tvExpireMsg.setText(msg);
                // A banner the user has closed stays hidden, because HIDE_EXPIRE_LYT is stored by
                // onClick and never cleared here.
                boolean isHidden = SharedPreferencesHelper.getSharedPreferencesBoolean(mActivity, "HIDE_EXPIRE_LYT",false);
                if (isHidden)
                    expireLyt.setVisibility(View.GONE);
                else
                    expireLyt.setVisibility(View.VISIBLE);
            } else {
                expireLyt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only when online. The dialog appears only when the returned LaunchModel exists and its
     * type is 1.
     */
    private void checkLaunchStatus() {
        if (NetworkHelper.isNetworkAvailable()) {
            BusinessManager.checkLaunchStatus(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle bundle = msg.getData();
                    LaunchModel item = (LaunchModel) bundle.getSerializable("LaunchModel");
                    if(item != null && item.getType() == 1){
                        DialogHelper.showLaunchDialog(mActivity,item);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        LayoutHelper.showHidePullToRefresh(mActivity, view, View.GONE);
        getDashboardData(true);
    }


}
