/*
 * Shows the image types available for one location and hands them to ImageTypeListAdapter.
 * onCreate reads four intent extras: "loacationid" for the way back, "id" for the request,
 * "location" as a name for the adapter, and "from". getImageType then calls the full or trial
 * image-type endpoint chosen by the saved user type. The toolbar's tv_toggle view is set up hidden
 * with the done text and passed into the adapter together with the type. Back from the toolbar or
 * the system opens a new CountryActivity with location_id as its "id" and finishes this screen.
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
import com.quavabex.maps.adapters.ImageTypeListAdapter;
import com.quavabex.maps.requestresponse.ImageTypeRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

public class RegionActivity extends Activity {

    private ImageView imgtoggle,img_share, img_back;
    ImageTypeListAdapter adapter;
    ListView list;
    int mSelectedItem;
    LinearLayout lrconnection;
    Button btnRetry;
    private TextView tv_toggle, txt_label;
    private Toolbar mToolbar;
    /**
     * Request argument; stays the empty string without an "id" extra.
     */
    String locationID="";
    int from=0;
    /**
     * Null unless a "loacationid" extra is present; this value, not locationID, is what both back
     * paths send to CountryActivity. A null here reaches CountryActivity as a null "id", so that
     * screen keeps its empty default.
     */
    String location_id;
    /**
     * Passed to the adapter as the location name; empty when no "location" extra arrives.
     */
    String loactionName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // The satelite layout must provide every id looked up below, including tv_toggle, or the
        // casts and calls that follow fail.
        setContentView(R.layout.satelite);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        tv_toggle = (TextView) mToolbar.findViewById(R.id.tv_toggle);
        tv_toggle.setVisibility(View.GONE);
        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);

        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        txt_label.setText(R.string.imagetype);
        // The back icon is replaced with the right_arrow drawable on this screen.
        img_back.setImageResource(R.drawable.right_arrow);

        list = (ListView) findViewById(R.id.listregion);
        // tv_toggle stays hidden while its text is set to the done string; the view is then handed
        // to the adapter.
        tv_toggle.setVisibility(View.GONE);
        tv_toggle.setText(getString(R.string.done));
        lrconnection=(LinearLayout)findViewById(R.id.lrconnection);
        btnRetry=(Button)findViewById(R.id.btnRetry);

        if(getIntent().getStringExtra("loacationid")!=null){
            location_id=getIntent().getStringExtra("loacationid");
        }


        // The new CountryActivity reads its id from the intent in onCreate, so location_id is put
        // in before starting it; the slide animation matches the system back path.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RegionActivity.this, CountryActivity.class);
                i.putExtra("id",location_id);
                startActivity(i);

                finish();
                 overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        if(getIntent().getStringExtra("location")!=null){
            loactionName=getIntent().getStringExtra("location");
        }

        if(getIntent().getStringExtra("id")!=null){
            locationID=getIntent().getStringExtra("id");
        }

        if(getIntent().getIntExtra("from",0)!=0){
            from=getIntent().getIntExtra("from",0);
        }

        // User type 1 gets the full image-type endpoint and any other value the trial one; the
        // same type number is also passed to the adapter.
        if (Utils.getSharedPreInt(RegionActivity.this, Utils.USER_TYPE) == 1) {
            getImageType( 1,locationID );
        } else {
            getImageType(2,locationID );
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Like the toolbar back, this passes location_id as CountryActivity's "id".
        Intent i = new Intent(this, CountryActivity.class);
        i.putExtra("id",location_id);
        startActivity(i);

        finish();

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);


    }

    /**
     *      Get Image Type

     *      1 : full image type service
     *      otherwise : trial image type service
     *
     */
    private void getImageType(final int type,String locId) {
        // Only the network check, call setup and enqueue are inside the try; the callbacks run
        // later, outside it.
        try {

            // Offline, no request is sent: the list gives way to the connection panel, and Retry
            // relaunches this activity from its own intent so all four extras are read again.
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

            Utils.showProgress(RegionActivity.this);
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            Call<ImageTypeRequestResponse> call;
            if(type==1)
            {
                call =service.getImageType(String.valueOf(locId));
            }else {
                call =service.getTrialImageType(String.valueOf(locId));
            }
            call.enqueue(new Callback<ImageTypeRequestResponse>() {
                @Override
                public void onResponse(Call<ImageTypeRequestResponse> call, retrofit2.Response<ImageTypeRequestResponse> response) {
                    // Closing the progress indicator first hides it on any response that arrives.
                    Utils.hideProgress();
                    if (response.isSuccessful()) {
                        ImageTypeRequestResponse result = response.body();
                        // Only a true status with entries creates the adapter; a false status or
                        // an empty list leaves the list blank with no message.
                        if(result.isStatus()){
                            if(result.getResponse().size()>0){
                                 // The adapter gets the same response list object plus from,
                                 // loactionName, the hidden tv_toggle and the request type, 1 for
                                 // full or 2 for trial.
                                 adapter = new ImageTypeListAdapter(RegionActivity.this,(ArrayList) result.getResponse(),from,loactionName,tv_toggle,type);
                                 list.setAdapter(adapter);
                            }
                        }
                    } else {
                        Utils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ImageTypeRequestResponse> call, Throwable t) {
                    // A transport failure only logs and closes the indicator.
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
