/*
 * Lists the countries of the region passed in the launching intent and opens ChartTypesActivity
 * for the one the user taps. initUI reads the region from the extras, binds the RecyclerView to an
 * adapter that shares allData, and calls getData. getData fetches countries for the region's id
 * and appends them to that list, or shows a server-error or no-internet layout whose retry calls
 * getData again.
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
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.CountryModel;
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.ui.adapters.CountryAdapter;
import com.quavabex.maps.ui.adapters.OnItemClickListener;
import com.quavabex.maps.ui.customviews.LayoutHelper;

import java.util.ArrayList;

public class CountriesListActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    private TextView title;
    private ImageView btnBack;
    private RelativeLayout root;
    private RecyclerView recList;
    private LinearLayoutManager layoutManager;
    private CountryAdapter adapter;
    /**
     * Shared by reference with CountryAdapter, so it is only ever changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<CountryModel> allData = new ArrayList<>();
    private RegionModel selectedRegion;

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
        // The launcher must supply a RegionModel extra, because getData uses its id and
        // onItemClick passes it on without a null check.
        selectedRegion = (RegionModel) getIntent().getExtras().getSerializable("RegionModel");
        title = findViewById(R.id.tb_title);
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        recList = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        adapter = new CountryAdapter(this, allData);

        recList.setHasFixedSize(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recList.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(this);
        recList.setAdapter(adapter);

        btnBack.setOnClickListener(this);

        title.setText(getString(R.string.choose_country));

        getData();
    }

    @Override
    protected void onPause() {
        exitToBottomAnimation();
        super.onPause();
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle bundle = new Bundle();
        // Both models are passed under the keys ChartTypesActivity reads in its initUI, and it
        // needs both of them.
        bundle.putSerializable("CountryModel", allData.get(position));
        bundle.putSerializable("RegionModel", selectedRegion);
        ActivityHelper.goToActivity(this, ChartTypesActivity.class, false, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * The no-argument Handlers are bound to the UI thread that runs getData, so their callbacks
     * can update root and the adapter directly.
     */
    private void getData() {
        if (NetworkHelper.isNetworkAvailable()) {
            LoadingHelper.startAnim(root);

            BusinessManager.getCountriesWs(selectedRegion.getId(),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LoadingHelper.stopAnim(root);
                            ArrayList<CountryModel> listData =
                                    (ArrayList<CountryModel>)
                                            msg.getData().getSerializable("CountryModel");

                            // The countries come from the "CountryModel" bundle key and are
                            // appended to the list the adapter already holds.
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
                                                // Retrying re-enters getData, so the network check
                                                // runs again before a new request is sent.
                                                getData();
                                            }
                                        }
                                    });
                        }
                    });
            // Runs once getCountriesWs returns; the rows appear when the success handler notifies
            // again.
            adapter.notifyDataSetChanged();
        } else {
            LayoutHelper.showNoInternetConnection(
                    root,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // try again clicked
                            if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) {
                                // The no-internet layout's try-again button comes back here, and
                                // the request is sent only once connectivity is reported.
                                getData();
                            }
                        }
                    });
        }
    }

}
