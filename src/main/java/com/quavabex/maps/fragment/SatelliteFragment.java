/*
 * Builds the satellite viewer screen. It inflates the layout, looks up its widgets in init, then
 * wires two zoom buttons and three text labels. The zoom buttons step the zoom field between 1 and
 * 3 and push each new level to the TouchImageView. The labels jump the seek bar to fixed steps:
 * tv24 to 0, tv12 to 1 and tv4 to 2. init must run before the listeners are attached, because it
 * fills the fields they use.
 */
package com.quavabex.maps.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.global.TouchImageView;

public class SatelliteFragment extends BaseFragment {
    View view;
    TouchImageView imgbg;
    SeekBar seekBarDistance;
    TextView tv24,tv12,tv4;
    ImageView imgzoomout,imgzoom,imgback;
    /**
     * Starts at the lower bound. Example: two taps on imgzoom move it 1 to 2 to 3, and a third tap
     * is ignored.
     */
    int zoom=1;
    Spinner spinner;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.satelliteview,container, false);
        init(view);


        imgzoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked before incrementing, so the value never passes 3 and the
                // image is not asked to zoom again at the top level.
                if (zoom<3){
                    zoom++;
                    imgbg.setZoom(zoom);
                }
            }
        });
        imgzoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mirror of the zoom-in guard: zoom never drops below 1.
                if (zoom>1){
                    zoom--;
                    imgbg.setZoom(zoom);
                }

            }
        });
        tv12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBarDistance.setProgress(1);
            }
        });
        tv24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBarDistance.setProgress(0);
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBarDistance.setProgress(2);
            }
        });

        return view;
    }

    public void init(View view) {
        imgzoom=(ImageView)view.findViewById(R.id.imgzoom);
        imgzoomout=(ImageView)view.findViewById(R.id.imgzoomout);
        imgbg=(TouchImageView)view.findViewById(R.id.imgbg);
        tv4=(TextView)view.findViewById(R.id.tv4);
        tv12=(TextView)view.findViewById(R.id.tv12);
        tv24=(TextView)view.findViewById(R.id.tv24);
        seekBarDistance=(SeekBar)view.findViewById(R.id.seekBarDistance);

        // The seek bar starts on step 2, the same step the tv4 label selects.
        seekBarDistance.setProgress(2);

        spinner = (Spinner) view.findViewById(R.id.spinner);
        // The spinner likewise starts on index 2, its third entry.
        spinner.setSelection(2);
    }
}
