/*
 * Lists the regions that lead to the country screen. onCreate binds the toolbar, reads an optional
 * "fromMenu" value, and calls getLocation. That method picks the full or trial region endpoint
 * from the saved user type and, on a non-empty successful answer, shows the regions through
 * CustomListAdapter. When a region is tapped, the adapter forwards the "fromMenu" value as "from"
 * to CountryActivity and finishes this screen. Without a network connection a retry panel replaces
 * the list and relaunches the activity.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.requestresponse.RegionRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import retrofit2.Call;
import retrofit2.Callback;

public class EditActivity extends Activity {

    private ImageView imgtoggle,img_share, img_back;
    CustomListAdapter adapter;
    ListView list;
    LinearLayout lrconnection;
    private TextView tv_toggle, txt_label;
    private Toolbar mToolbar;
    /**
     * Taken from the "fromMenu" extra, not a "from" extra; it stays zero when that extra is absent
     * or zero.
     */
    int from=0;
    Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.editviewlayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        list = (ListView) findViewById(R.id.listregion);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        lrconnection=(LinearLayout)findViewById(R.id.lrconnection);
        btnRetry=(Button)findViewById(R.id.btnRetry);

        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);

        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        txt_label.setText(R.string.region);
        // Toolbar back just finishes this screen, whereas the country screen opens a new
        // EditActivity when leaving.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(getIntent().getIntExtra("fromMenu",0)!=0){
            from=getIntent().getIntExtra("fromMenu",0);
        }

            // A saved user type of 1 takes the full region endpoint; any other value takes the
            // trial one.
            if (Utils.getSharedPreInt(EditActivity.this, Utils.USER_TYPE) == 1) {
                getLocation( 1);
            } else {
                getLocation(2);
            }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     *      Get Region List
     *
     *      1 : full region service
     *      otherwise : trial region service
     *
     */
    private void getLocation(final int type) {
        // Only the network check, call setup and enqueue are inside the try; the callbacks run
        // later, outside it.
        try {


            // With no network no request is sent; Retry finishes this instance and relaunches its
            // own intent, so "fromMenu" is re-read and the check repeats.
            if (!Utils.isNetworkAvailable(this)) {
                list.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                    }
                });
                return;
            }

            Utils.showProgress(EditActivity.this);
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            Call<RegionRequestResponse> call;
            if(type==1)
            {
                // Neither region endpoint takes an argument, unlike the country and image-type
                // requests.
                call =service.getRegion();
            }else {
                call =service.getTrialRegion();
            }

            call.enqueue(new Callback<RegionRequestResponse>() {
                @Override
                public void onResponse(Call<RegionRequestResponse> call, retrofit2.Response<RegionRequestResponse> response) {
                    // Closing the progress indicator first hides it on any response that arrives.
                    Utils.hideProgress();
                    if (response.isSuccessful()) {
                        RegionRequestResponse result = response.body();
                        // The adapter is set only for a true status with entries; otherwise the
                        // list keeps its previous content, which is nothing on a first load.
                        if(result.isStatus()){
                            if(result.getResponse().size()>0){
                                   // from goes into the adapter so that CountryActivity receives
                                   // it as "from" when a row is tapped.
                                   adapter = new CustomListAdapter(EditActivity.this,result.getResponse(),from);
                                   list.setAdapter(adapter);
                            }
                        }
                    } else {
                        Utils.hideProgress();
                    }

                }

                @Override
                public void onFailure(Call<RegionRequestResponse> call, Throwable t) {
                    // Failures are only logged; the indicator closes over a list with no adapter.
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
