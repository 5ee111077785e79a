/*
 * Shows one subscription pager page with an image and a description. newInstance stores the
 * drawable resource id under "IMAGE" and the text under "DESCRIPTION". onCreateView finds the
 * views and onViewCreated fills them from those arguments, so instances must come from
 * newInstance.
 */
package com.quavabex.maps.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavabex.maps.R;

public class SubscribePagerFragment extends Fragment {

    private ImageView frame;
    private TextView desc;


    public static final SubscribePagerFragment newInstance(int resId, String description) {
        SubscribePagerFragment fragment = new SubscribePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("IMAGE", resId);
        bundle.putString("DESCRIPTION", description);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_pager, container, false);

        frame = view.findViewById(R.id.phone_frame);
        desc = view.findViewById(R.id.desc);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the arguments set by newInstance; the views were already found in onCreateView.
        frame.setImageResource(getArguments().getInt("IMAGE"));
        desc.setText(getArguments().getString("DESCRIPTION"));
    }
}
