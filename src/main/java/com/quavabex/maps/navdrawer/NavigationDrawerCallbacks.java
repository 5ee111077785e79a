/*
 * Declares one callback that receives a selected item's integer position.
 */
package com.quavabex.maps.navdrawer;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
