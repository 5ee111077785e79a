/*
 * Feeds a list of image types to an Android list view and gates them by the stored USER_TYPE
 * preference. When that preference is 1, every entry is usable. Otherwise, entries whose
 * nonpremium value is "0" are drawn in a darker colour, and tapping them only shows a purchase
 * message. A usable tap opens SatelliteActivity when from is 1, or MainActivity otherwise, passing
 * the entry's id and name. It then finishes the current activity with a slide animation. The done
 * view passed in is hidden at construction and again on every blocked tap.
 */
package com.quavabex.maps.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.activity.SatelliteActivity;
import com.quavabex.maps.navdrawer.MainActivity;
import com.quavabex.maps.requestresponse.ImageTypeRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageTypeListAdapter extends BaseAdapter {

	Context context;
	ArrayList<ImageTypeRequestResponse.ImageTypeList> response;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mSelection = 0;
	/**
	 * Chooses the destination of a usable tap: 1 opens SatelliteActivity and any other value opens
	 * MainActivity.
	 */
	int from;
	private static int save = -1;
	int pos=0;
	View lastSelectedRow;
	/**
	 * Sent only on the SatelliteActivity path, under the key "locationName".
	 */
	String loactionName;
	int type=0;
	TextView done;

	public ImageTypeListAdapter(Context context,
			ArrayList<ImageTypeRequestResponse.ImageTypeList> imageTypes, int from,String loactionName,TextView done,int type) {
		this.context = context;
		this.response = imageTypes;
		this.from = from;
		imageLoader = ImageLoader.getInstance();
		this.loactionName=loactionName;
		this.done=done;
		// The caller's done view is hidden as soon as the adapter is built, whatever state the
		// caller left it in.
		done.setVisibility(View.GONE);
	}

	public int getCount() {
		return response.size();
	}

	public Object getItem(int position) {
		return response.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView imageView, caretIcon;
		TextView txtTitle;
		RelativeLayout rl_satellite;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// When convertView is non-null, the row is a recycled one and its ViewHolder comes back
		// from the tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.myregionlist, null);

			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.rowTextView);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_countryFlag);
			holder.caretIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.rl_satellite = (RelativeLayout) convertView
					.findViewById(R.id.rl_satellite);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageTypeRequestResponse.ImageTypeList data = response.get(position);

		holder.txtTitle.setText(data.getName());


		// Non-premium users see premium-only entries greyed out
		if(Utils.getSharedPreInt(context,Utils.USER_TYPE)!=1) {
			// Example: for a user type of 2, an entry with nonpremium "0" gets the darker title
			// and an entry with "1" gets a black one. A null nonpremium value would throw
			// NullPointerException here.
			if (data.getNonpremium().equalsIgnoreCase("0")) {
				holder.txtTitle.setTextColor(context.getResources().getColor(R.color.darkercolor));
			} else {
				holder.txtTitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}else {
			holder.txtTitle.setTextColor(context.getResources().getColor(R.color.black));

		}

		imageLoader.displayImage(data.getImage(),holder.imageView,options);


		holder.caretIcon.setImageResource(R.drawable.left_caret);
		holder.rl_satellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageTypeRequestResponse.ImageTypeList data = response.get(position);

				// Example: with user type 1 and from 1, a tap opens SatelliteActivity with id,
				// imgname and locationName. With user type 0 and nonpremium "0", the same tap only
				// shows the purchase toast.
				if (Utils.getSharedPreInt(context, Utils.USER_TYPE)==1){
					Intent intent = null;
					if (from == 1) {
						intent = new Intent(context, SatelliteActivity.class);
						intent.putExtra("id", data.getId());
						intent.putExtra("imgname", data.getName());
						intent.putExtra("locationName",loactionName);

					} else {
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("id", data.getId());
						intent.putExtra("imgname", data.getName());

					}
					// The context must be an Activity for the finish and transition calls. The
					// transition is requested right after finish so that the slide animation
					// replaces the default one.
					context.startActivity(intent);
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else {
					// Blocked entries start no activity, so the user stays on this list.
					if (data.getNonpremium().equalsIgnoreCase("0")){
						done.setVisibility(View.GONE);
						Utils.showToast(context,context.getString(R.string.purchasetext));

					}else {

						Log.v("pos","pos"+pos);
						Intent intent = null;
						if (from == 1) {
							intent = new Intent(context, SatelliteActivity.class);
							intent.putExtra("id", data.getId());
							intent.putExtra("imgname", data.getName());
							intent.putExtra("locationName", loactionName);
						} else {
							intent = new Intent(context, MainActivity.class);
							intent.putExtra("id", data.getId());
							intent.putExtra("imgname", data.getName());
						}
						// Same intent as the premium branch above, built separately for
						// non-premium users on entries that are open to them.
						context.startActivity(intent);
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

					}

				}



			}
		});
		return convertView;
	}

}
