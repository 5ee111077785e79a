/*
 * Shows the chart types available for the region and country passed in the launching intent, and
 * adds the one the user picks as a dashboard card before opening the main screen. initUI reads
 * both models from the extras and binds the RecyclerView to an adapter that shares the allData
 * list. It then calls getData, which fetches charts from the web service and appends them to that
 * list. onItemClick looks for an existing card with the same region, chart, country and code. Only
 * when none exists and the subscription and premium rules allow it does gotoPlayer save the card
 * and navigate.
 */
package com.quavabex.maps.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.business.databaseManagers.DashboardManager;
import com.quavabex.maps.entities.ChartTypesModel;
import com.quavabex.maps.entities.CountryModel;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.adapters.ChartsAdapter;
import com.quavabex.maps.ui.adapters.OnItemClickListener;
import com.quavabex.maps.ui.customviews.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class ChartTypesActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    private TextView title;
    private ImageView btnBack;
    private RelativeLayout root;
    private RecyclerView recList;
    private LinearLayoutManager layoutManager;
    private ChartsAdapter adapter;
    /**
     * Handed to ChartsAdapter by reference in initUI, so it must be changed in place (addAll) and
     * followed by notifyDataSetChanged; assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private ArrayList<ChartTypesModel> allData = new ArrayList<>();
    private RegionModel selectedRegion;
    private CountryModel selectedCountry;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_region_list;
    }

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The launcher must put both RegionModel and CountryModel in the extras, as
        // CountriesListActivity does, because getData, onItemClick and saveSelectedChart use these
        // models without null checks.
        selectedRegion = (RegionModel) getIntent().getExtras().getSerializable("RegionModel");
        selectedCountry = (CountryModel) getIntent().getExtras().getSerializable("CountryModel");
        title = findViewById(R.id.tb_title);
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        recList = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        // The adapter gets the same list instance as allData, which is what lets getData fill the
        // screen just by appending to allData.
        adapter = new ChartsAdapter(this, allData);

        recList.setHasFixedSize(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recList.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(this);
        recList.setAdapter(adapter);

        btnBack.setOnClickListener(this);

        title.setText(getString(R.string.choose_chart));

        // Called last, so root and the adapter exist before the loading animation and the response
        // handlers use them.
        getData();
    }

    @Override
    protected void onPause() {
        exitToBottomAnimation();
        super.onPause();
    }

    /**
     * Builds a dashboard card from the chart at position plus the selected region and country, and
     * stores it. An exception, including from create, is logged and thrown on, so the caller does
     * not navigate when nothing was saved.
     */
    private DashboardModel saveSelectedChart(int position) {
        DashboardModel dashboardSaved = new DashboardModel();
        try {
            DashboardManager dashboardManager =
                    BusinessManager.getInstance().getDashboardManager();

            dashboardSaved
                    .setChartId(allData.get(position).getId());
            dashboardSaved
                    .setRegionId(selectedRegion.getId());
            dashboardSaved
                    .setCountryId(selectedCountry.getId());
            dashboardSaved
                    .setCode(allData.get(position).getCode());
            // Concatenating with "" turns the boolean into the string "true" or "false", the form
            // that setIsPremium takes.
            dashboardSaved
                    .setIsPremium(allData.get(position).isPremium() + "");
            dashboardSaved
                    .setItemIndex(0);
            dashboardSaved
                    .setNameAr(allData.get(position).getNameAr());
            dashboardSaved
                    .setNameEn(allData.get(position).getNameEn());
            dashboardSaved
                    .setCountryName(selectedCountry.getNameAr());

            // The card is stored before the analytics event, so if create throws, no event is
            // logged.
            dashboardManager.create(dashboardSaved);

            // The label joins the region, country and chart getNameAr values with underscores, for
            // example "R_C_X".
            AnalyticsHelper.addAnalyticsEvent("MapsHome", "MapAdded",
                    selectedRegion.getNameAr() + "_"
                            + selectedCountry.getNameAr() + "_"
                            + allData.get(position).getNameAr());

        } catch (Exception e) {
            e.printStackTrace();
            // The rethrown exception leaves gotoPlayer and is caught by onItemClick's catch, where
            // it is only printed, so the screen stays as it is with no message.
            throw new RuntimeException(e);
        }
        return dashboardSaved;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The sync flag is set on every tap by a logged-in user, before the duplicate and
        // subscription checks, so it is set even when no card ends up being added.
        if (BusinessManager.isLoggedInUser()){
            BusinessManager.setSyncCardFlag(true);
        }
        // The probe carries only region, chart, country and code. A non-empty search result means
        // this combination is already on the dashboard, and the tap then only shows a warning.
        DashboardModel dashboardSearch = new DashboardModel();
        dashboardSearch
                .setRegionId(selectedRegion.getId());
        dashboardSearch
                .setChartId(allData.get(position).getId());
        dashboardSearch
                .setCountryId(selectedCountry.getId());
        dashboardSearch
                .setCode(allData.get(position).getCode());

        try {
            DashboardManager dashboardManager =
                    BusinessManager.getInstance().getDashboardManager();
            List<DashboardModel> search =
                    dashboardManager.search(dashboardSearch);

            // With no duplicate, a subscribed user can always add the card. An unsubscribed user
            // is blocked only for premium charts: for example, unsubscribed and isPremium true
            // gives the error snackbar and nothing is saved.
            if (search.isEmpty()) {
                if (BusinessManager.isUserSubscribed()) {
                    gotoPlayer(position);
                } else if (allData.get(position).isPremium()) {
                    SnackBarHelper
                            .showErrorMessage(
                                    this,
                                    getString(R.string.please_sub_to_show_map));
                } else {
                    gotoPlayer(position);
                }
            } else {
                SnackBarHelper.showWarningMessage(
                        this,
                        getString(R.string.already_added_card));
            }
        } catch (Exception e) {
            // Failures from search, and failures from saving through gotoPlayer, end here and are
            // only printed.
            e.printStackTrace();

        }
    }

    /**
     * Saves first, so the bundle carries the stored DashboardModel. If saving throws, no bundle is
     * built and there is no navigation.
     */
    private void gotoPlayer(int position) {
        DashboardModel dashboardSaved = saveSelectedChart(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RegionModel", selectedRegion);
        bundle.putSerializable("CountryModel", selectedCountry);
        bundle.putSerializable("ChartTypesModel", allData.get(position));
        bundle.putSerializable("DashboardModel", dashboardSaved);
        ActivityHelper.goToActivityWithClearTop(this, MainActivity.class, false, bundle);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * When online, starts the loading animation on root and requests the charts; the success
     * handler fills the list and the error handler shows a server-error layout. When offline,
     * shows a no-internet layout instead. Both retry paths call getData again, which checks the
     * network afresh.
     */
    private void getData() {
        if (NetworkHelper.isNetworkAvailable()) {
            LoadingHelper.startAnim(root);
            // Each Handler is created with the no-argument constructor on the thread running
            // getData, which is the UI thread via initUI, so its handleMessage runs there and may
            // touch views.
            BusinessManager.getChartsWs(
                    selectedRegion.getId(),
                    selectedCountry.getId(),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LoadingHelper.stopAnim(root);
                            // The charts are read from the message bundle under the key
                            // "ChartTypesModel".
                            ArrayList<ChartTypesModel> listData =
                                    (ArrayList<ChartTypesModel>) msg.getData().getSerializable("ChartTypesModel");

                            allData.addAll(listData);
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LoadingHelper.stopAnim(root);

                            LayoutHelper.showServerErrorLayout(
                                    root,
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // retry button clicked
                                            if (msg.what == LayoutHelper.SERVER_ERROR_HANDLER) {
                                                // A retry goes through the connectivity check again,
                                                // so it can show the no-internet layout instead of
                                                // repeating the request.
                                                getData();
                                            }
                                        }
                                    });
                        }
                    });

            // Runs as soon as getChartsWs returns; the new rows are shown by the success handler's
            // own notifyDataSetChanged.
            adapter.notifyDataSetChanged();
        } else {
            //no internet clicked try again
            LayoutHelper.showNoInternetConnection(
                    root,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // try again clicked
                            if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) {
                                getData();
                            }
                        }
                    });
        }
    }
}
