/*
 * Shows the countries inside one region. onCreate reads the region id and a "from" value from the
 * launching intent, then getLocation asks the server for that region's locations. It picks the
 * full or trial endpoint from the user type saved in shared preferences and fills the list with a
 * CountryListAdapter, which also receives from and the id. With no network the list is swapped for
 * a retry panel that relaunches the screen. Both back routes open a new EditActivity and finish
 * this screen instead of simply returning.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.adapters.CountryListAdapter;
import com.quavabex.maps.requestresponse.LocationRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

public class CountryActivity extends Activity {

    private ImageView imgtoggle,img_share, img_back;
    CountryListAdapter adapter;
    ListView list;
    LinearLayout lrconnection;
    Button btnRetry;
    private TextView tv_toggle, txt_label;
    private Toolbar mToolbar;
    /**
     * Stays the empty string unless the intent carries a non-null "id"; it is both the request
     * argument and an adapter argument.
     */
    String locationID="";
    /**
     * Zero when the "from" extra is absent; otherwise it is passed on untouched to
     * CountryListAdapter.
     */
    int from=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.editviewlayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        list = (ListView) findViewById(R.id.listregion);
        lrconnection=(LinearLayout)findViewById(R.id.lrconnection);
        btnRetry=(Button)findViewById(R.id.btnRetry);

        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);

        if(getIntent().getStringExtra("id")!=null){
            locationID=getIntent().getStringExtra("id");
        }

        // getIntExtra already defaults to 0, so only a non-zero extra changes the field; for
        // example "from" = 3 in the intent gives from = 3 here.
        if(getIntent().getIntExtra("from",0)!=0){
            from=getIntent().getIntExtra("from",0);
        }

        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        txt_label.setText(R.string.country);
        // Toolbar back starts a fresh EditActivity and finishes this one, so the region list is
        // requested again in that new instance's onCreate.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CountryActivity.this, EditActivity.class);
                startActivity(i);

                finish();
            }
        });

        // A saved user type of 1 takes the full endpoint; any other value takes the trial endpoint
        // (type 2).
        if (Utils.getSharedPreInt(CountryActivity.this, Utils.USER_TYPE) == 1) {
                getLocation( 1 ,locationID);
        } else {
                getLocation( 2 ,locationID);
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, EditActivity is started anew and this screen finished,
        // with the slide animation applied to the switch.
        Intent i = new Intent(this, EditActivity.class);
        startActivity(i);

        finish();

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }



    /**
     *      Get Location List
     *
     *      1 : full location service
     *      otherwise : trial location service
     *
     */
    private void getLocation(final int type, String locId) {
        // The try covers only the network check, call setup and enqueue; the callbacks run later
        // and are not inside it.
        try {


            // Offline, no request is made: the list is hidden and the connection panel shown.
            // Retry finishes this instance and starts its own intent again, so onCreate re-reads
            // the same id and from and checks the network once more.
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

            Utils.showProgress(CountryActivity.this);
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            Call<LocationRequestResponse> call;
            if(type==1)
            {
                // locId is never null on this path, because locationID is only ever assigned
                // non-null strings, so String.valueOf returns it unchanged.
                call =service.getLocation(String.valueOf(locId));
            }else {
                call =service.getTrialLocation(String.valueOf(locId));
            }

            call.enqueue(new Callback<LocationRequestResponse>() {
                @Override
                public void onResponse(Call<LocationRequestResponse> call, retrofit2.Response<LocationRequestResponse> response) {
                    // The progress indicator is dismissed first so it closes on any response,
                    // successful or not.
                    Utils.hideProgress();
                    if (response.isSuccessful()) {
                        LocationRequestResponse result = response.body();
                        // Only a true status with at least one entry sets an adapter; a false
                        // status or an empty list leaves the list as it was and shows no message.
                        if(result.isStatus()){
                            if(result.getResponse().size()>0){
                               // The raw ArrayList cast passes the same response list object to
                               // the adapter, together with from and locationID.
                               adapter = new CountryListAdapter(CountryActivity.this,(ArrayList) result.getResponse(),from,locationID);
                               list.setAdapter(adapter);
                            }
                        }
                        } else {
                        Utils.hideProgress();
                    }

                }

                @Override
                public void onFailure(Call<LocationRequestResponse> call, Throwable t) {
                    // A transport failure only logs and closes the progress indicator; the list
                    // stays without an adapter.
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
