/*
 * Reports whether the device has a connected network. It reads the connectivity service of the
 * application instance, so callers need no context.
 */
package com.quavabex.maps.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavabex.maps.business.MapsApplication;

public class NetworkHelper {

    /**
     * Asks the system through the application context whether a network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MapsApplication.getAppInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network the info is null, and that counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
