/*
 * Fills the drawer list from the older_drawer_items strings and passes each tap to the hosting
 * activity. The activity must implement NavigationDrawerCallbacks; it is cast when the fragment
 * attaches and cleared when it detaches. setup must run after the fragment's view is in the
 * activity and before openDrawer or closeDrawer, because both use the drawer layout and container
 * view that setup stores.
 */
package com.quavabex.maps.navdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavabex.maps.R;

/**
 * The older dashboard's drawer. A tapped row closes the drawer and is passed by its position to
 * the activity's NavigationDrawerCallbacks (0 is the dashboard itself, 1 to 5 the menu items).
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the interface fails here with
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach does not call into the detached activity.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.older_navigation_drawer, container, false);
        mDrawerList = (ListView) view.findViewById(R.id.older_drawer_list);
        // A list position is the index in older_drawer_items, so reordering that array changes
        // which position each callback receives.
        mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.older_drawer_items)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return view;
    }

    /**
     * fragmentId is the id of this fragment's view inside drawerLayout.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity rather than in this fragment's view, because the drawer opens
        // and closes the container view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    private void selectItem(int position) {
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
