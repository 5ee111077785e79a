/*
 * Fills a drawer menu list with a text-and-icon row for each DrawerModel, using the ListView view
 * holder pattern. A new row inflates item_drawer and stores its looked-up views in the row's tag.
 * A recycled row reads those views back from the tag, which skips the lookups.
 */
package com.quavabex.maps.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.DrawerModel;

import java.util.ArrayList;

public class MenuDrawerAdapter extends ArrayAdapter<DrawerModel> {


    private ArrayList<DrawerModel> values;
    private Context ctx;


    public MenuDrawerAdapter(ArrayList<DrawerModel> values, Context ctx) {
        // The superclass gets the same list, so the count it reports follows values.
        super(ctx, R.layout.item_drawer, values);

        this.values = values;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's root layout parameters from the XML are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_drawer, null);

            holder.itemName = convertView.findViewById(R.id.text);
            holder.icon = convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The name and icon are set on every call, so a recycled row never keeps the previous
        // item's content.
        holder.itemName.setText(values.get(position).getName());
        holder.icon.setImageResource(values.get(position).getResId());

        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView itemName;
    }
}
