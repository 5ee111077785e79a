/*
 * Adapts a list of RegionList entries for a ListView, drawing each row as a name, an image loaded
 * through Universal Image Loader, and a caret. Tapping a row's rl_satellite area opens
 * CountryActivity with that entry's id as "id" and the from value given at construction. It then
 * finishes the hosting context, which therefore has to be an Activity.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.requestresponse.RegionRequestResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the caller's list by reference; getCount, getItem and getView all read it directly.
     */
    ArrayList<RegionRequestResponse.RegionList> response;
    int from;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    public CustomListAdapter(Context context, ArrayList<RegionRequestResponse.RegionList> response,int from) {
        this.context = context;
        this.response = response;
        this.from = from;
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public Object getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they only identify an entry while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;


        // A row is inflated and its views cached in a ViewHolder tag only when no recycled view is
        // offered; recycled rows reuse the cached lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.mylist, null);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.rowTextView);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_countryFlag);
            holder.caretIcon = (ImageView) convertView
                    .findViewById(R.id.icon);         holder.rl_satellite=(RelativeLayout)convertView.findViewById(R.id.rl_satellite);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        RegionRequestResponse.RegionList data = response.get(position);

        // Text, image and caret are set on each bind, because a recycled row still holds the
        // previous entry's content.
        holder.txtTitle.setText(data.getName());

        imageLoader.displayImage(data.getImage(), holder.imageView, options);
        holder.caretIcon.setImageResource(R.drawable.left_caret);

        // A new listener is attached on each bind, so a recycled row opens the entry at its
        // current position.
        holder.rl_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at click time using the captured position.
                final RegionRequestResponse.RegionList data = response.get(position);

                Intent intent = new Intent(context,CountryActivity.class);
                intent.putExtra("id",data.getId());
                intent.putExtra("from",from);
                // The cast assumes an Activity context. Finishing it removes the region screen
                // from the back stack, so back from CountryActivity cannot return to it and starts
                // a new EditActivity instead.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });

        return convertView;
    }
    /**
     * Holds the four row views that are looked up once per inflated row.
     */
    static class ViewHolder {
        TextView txtTitle;
        ImageView imageView,caretIcon;
        RelativeLayout rl_satellite;
    }
}
