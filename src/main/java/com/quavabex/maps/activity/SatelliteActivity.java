/*
 * Shows a satellite view with a two-line title built from the imgname and locationName extras,
 * hosts a SatelliteFragment, and loads into it the newest image for the id extra. The getimages
 * request sends the id, the stored USER_TYPE as text and START_HOUR. The callback takes the last
 * entry of the response list and lets Universal Image Loader draw it into the fragment's imgbg
 * view. With no network there is a toast and no request; status false or an empty list gives the
 * charts_not_available toast.
 */
package com.quavabex.maps.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavabex.maps.R;
import com.quavabex.maps.fragment.SatelliteFragment;
import com.quavabex.maps.requestresponse.ImagesRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one satellite image (extras id, imgname, locationName) in SatelliteFragment. The picture
 * comes from getimages for the 4-hour step the fragment starts on.
 */
public class SatelliteActivity extends AppCompatActivity {
    /**
     * The hours of the fragment's start step (seek bar position 2, label tv4).
     */
    private static final String START_HOUR = "4";

    TextView txtTitle;
    SatelliteFragment satelliteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satellite_activity);
        txtTitle = (TextView) findViewById(R.id.txt_label);
        // A missing extra is concatenated as the text "null".
        txtTitle.setText(getIntent().getStringExtra("imgname") + "\n" + getIntent().getStringExtra("locationName"));

        // A new fragment is added only on first creation; after recreation the FragmentManager has
        // already restored it, so looking it up avoids stacking a second copy in the container.
        if (savedInstanceState == null) {
            satelliteFragment = new SatelliteFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.satellite_container, satelliteFragment)
                    .commit();
        } else {
            satelliteFragment = (SatelliteFragment) getSupportFragmentManager().findFragmentById(R.id.satellite_container);
        }

        // The image is fetched again on every onCreate, including after recreation.
        getImages(getIntent().getStringExtra("id"));
    }

    private void getImages(String id) {
        try {
            if (!Utils.isNetworkAvailable(this)) {
                Utils.showToast(this, getString(R.string.no_internet));
                return;
            }
            Utils.showProgress(this);
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            // The stored USER_TYPE int is sent as text, so 1 becomes "1".
            Call<ImagesRequestResponse> call = service.getimages(id, String.valueOf(Utils.getSharedPreInt(this, Utils.USER_TYPE)), START_HOUR);
            call.enqueue(new Callback<ImagesRequestResponse>() {
                @Override
                public void onResponse(Call<ImagesRequestResponse> call, Response<ImagesRequestResponse> response) {
                    Utils.hideProgress();
                    if (response.isSuccessful()) {
                        ImagesRequestResponse result = response.body();
                        // The newest picture is the last one.
                        if (result.isStatus() && !result.getResponse().isEmpty()) {
                            // imgbg is looked up through the fragment's view when the response
                            // arrives, not in onCreate.
                            ImageView imgbg = (ImageView) satelliteFragment.getView().findViewById(R.id.imgbg);
                            // With three images the index is 3 - 1 = 2, the last one.
                            ImageLoader.getInstance().displayImage(result.getResponse().get(result.getResponse().size() - 1).getImage(), imgbg);
                        } else {
                            Utils.showToast(SatelliteActivity.this, getString(R.string.charts_not_available));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ImagesRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();
                }
            });
        } catch (Exception e) {
            // This catches only errors raised while building or queueing the call; code in the
            // callbacks runs later, outside this try.
            e.printStackTrace();
        }
    }
}
