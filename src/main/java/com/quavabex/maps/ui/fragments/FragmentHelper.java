/*
 * Brings a fragment forward in the activity's back stack, using its class name as both back-stack
 * name and tag. The given instance is added to R.id.container only when no entry or fragment with
 * that name exists.
 */
package com.quavabex.maps.ui.fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavabex.maps.R;

public class FragmentHelper {

    public static void openFragment(final AppCompatActivity activity, final Fragment fragment) {
        final String fragmentName = fragment.getClass().getName();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // With flags 0 this pops the entries above the latest one with this name, leaving it on
        // top; the passed fragment is then not used.
        final boolean fragmentPopped = fragmentManager.popBackStackImmediate(fragmentName, 0);

        if (!fragmentPopped && fragmentManager.findFragmentByTag(fragmentName) == null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.addToBackStack(fragmentName);
            ft.add(R.id.container, fragment, fragmentName);
            ft.commit();
        }
    }
}
