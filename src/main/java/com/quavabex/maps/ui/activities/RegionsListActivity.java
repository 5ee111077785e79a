/*
 * Lists regions fetched from a web service and opens CountriesListActivity for the region the user
 * taps. getData first checks the network. With a connection it shows a loading animation and
 * requests the regions, and the handler that is called appends the result to allData. A failed
 * request shows a server-error layout, and no connection shows a no-internet layout, and both
 * layouts can call getData again through their handlers. The selected region is passed on by
 * serializing it into a Bundle.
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
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.ui.adapters.OnItemClickListener;
import com.quavabex.maps.ui.adapters.RegionAdapter;
import com.quavabex.maps.ui.customviews.LayoutHelper;

import java.util.ArrayList;

public class RegionsListActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {

    private RecyclerView recList;
    private TextView title;
    private RelativeLayout root;
    private ImageView btnBack;
    private RegionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Regions shown by the adapter. getData appends to this list, and onItemClick reads from it by
     * position.
     */
    private ArrayList<RegionModel> allData = new ArrayList<>();

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        title = findViewById(R.id.tb_title);
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        recList = findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(this);
        adapter = new RegionAdapter(this, allData);
        recList.setHasFixedSize(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        recList.setAdapter(adapter);
        btnBack.setOnClickListener(this);

        title.setText(getString(R.string.choose_region));
        // Loading starts as soon as the views and adapter are wired up.
        getData();
    }

    @Override
    protected void onPause() {
        // The exit animation is triggered before super.onPause, each time this screen is paused.
        exitToBottomAnimation();
        super.onPause();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_region_list;
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // Passes the tapped region to the next screen under the "RegionModel" key, the same key
        // used for the web-service result.
        bundle.putSerializable("RegionModel", allData.get(position));
        ActivityHelper.goToActivity(this, CountriesListActivity.class, false, bundle);
    }

    private void getData() {
        if (NetworkHelper.isNetworkAvailable()) {
            // The animation is stopped in both the success and the error handler, so it never
            // keeps running after a reply.
            LoadingHelper.startAnim(root);
            BusinessManager.getRegionsWs(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LoadingHelper.stopAnim(root);
                    // The region list arrives in the message Bundle under "RegionModel". It is
                    // appended without clearing allData first.
                    allData.addAll((ArrayList) msg.getData().getSerializable("RegionModel"));
                    adapter.notifyDataSetChanged();
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LoadingHelper.stopAnim(root);
                    // The retry handler calls getData again, which re-checks the network before
                    // issuing a new request.
                    LayoutHelper.showServerErrorLayout(root, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Only SERVER_ERROR_HANDLER retries; any other code does nothing.
                            if (msg.what == LayoutHelper.SERVER_ERROR_HANDLER) getData();
                        }
                    });
                }
            });
        } else {
            // Without a network no request is made. Only this layout's retry signal can start
            // loading again.
            LayoutHelper.showNoInternetConnection(root, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only NO_INTERNET_CONNECTION_HANDLER retries here.
                    if (msg.what == LayoutHelper.NO_INTERNET_CONNECTION_HANDLER) getData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
