/*
 * Wraps android.util.Log so every level logs under APPConstants.TAG, gated by one flag.
 */
package com.quavabex.maps.helpers;

import android.util.Log;

public class LoggerHelper {
    /**
     * This is a compile-time constant, so setting it false makes every method here a no-op and
     * lets the compiler drop the guarded calls.
     */
    public static final boolean DEBUG_EANBLED = true;

    public static void info(String message) {
        if (DEBUG_EANBLED)
            Log.i(APPConstants.TAG, message);
    }

    public static void error(String message) {
        if (DEBUG_EANBLED)
            Log.e(APPConstants.TAG, message);
    }

    public static void verbose(String message) {
        if (DEBUG_EANBLED)
            Log.v(APPConstants.TAG, message);
    }

    public static void debug(String message) {
        if (DEBUG_EANBLED)
            Log.d(APPConstants.TAG, message);
    }

    public static void warning(String message) {
        if (DEBUG_EANBLED)
            Log.w(APPConstants.TAG, message);
    }
}
