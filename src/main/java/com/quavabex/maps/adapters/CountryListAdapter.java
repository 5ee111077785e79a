/*
 * Feeds a list of locations to an Android list view. Each row shows the location's name and a
 * remotely loaded image, and tapping the row's satellite area opens RegionActivity for that
 * location and closes the current screen. Rows are recycled through a ViewHolder stored as the
 * view tag, so widget lookups by id happen only when a row is first inflated. The list, the from
 * value and the location id are fixed at construction and are forwarded unchanged in every click's
 * intent.
 */
package com.quavabex.maps.adapters;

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
import com.quavabex.maps.activity.RegionActivity;
import com.quavabex.maps.requestresponse.LocationRequestResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CountryListAdapter extends BaseAdapter {

	Context context;
	ArrayList<LocationRequestResponse.LocationList> response;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Not read by the adapter itself; it is only passed on as the "from" extra.
	 */
	int from=0;
	/**
	 * Forwarded on each click under the key "loacationid", so the receiving screen must read that
	 * exact spelling.
	 */
	String locationID;

	public CountryListAdapter(Context context,
			ArrayList<LocationRequestResponse.LocationList> locations,int from,String locationID) {
		this.context = context;
		this.response = locations;
		imageLoader = ImageLoader.getInstance();
		this.from=from;
		this.locationID=locationID;
	}

	public int getCount() {
		return response.size();
	}

	public Object getItem(int position) {
		return response.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay meaningful while the list is unchanged.
		return position;
	}

	static class ViewHolder {
		ImageView imageView,caretIcon;
		TextView txtTitle;
		RelativeLayout rl_satellite;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means no row is available for reuse; otherwise the holder saved by
		// setTag is reused instead of searching the layout again.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.mylist, null);

			holder.txtTitle = (TextView) convertView.findViewById(R.id.rowTextView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_countryFlag);
			holder.caretIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.rl_satellite=(RelativeLayout)convertView.findViewById(R.id.rl_satellite);


			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationRequestResponse.LocationList data = response.get(position);
		holder.txtTitle.setText(data.getName());

		imageLoader.displayImage(data.getImage(),holder.imageView,options);
		holder.caretIcon.setImageResource(R.drawable.left_caret);

		// A new listener is attached on every bind, so a recycled row always opens the entry at
		// its current position rather than the one it first showed.
		holder.rl_satellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read again from the list when the tap happens, using the position
				// captured at bind time.
				LocationRequestResponse.LocationList data = response.get(position);
				Intent intent=new Intent(context,RegionActivity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("from",from);
				intent.putExtra("location",data.getName());
				intent.putExtra("loacationid",locationID);
				// The context must be an Activity, or the cast on the next line throws
				// ClassCastException. Finishing it removes this list from the back stack, so going
				// back from RegionActivity does not return here.
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});



		return convertView;
	}

}
