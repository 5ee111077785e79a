/*
 * Reads and writes strings and booleans in one private preferences file. The file is looked up
 * again from the given context on every call.
 */
package com.quavabex.maps.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app. The keys are plain names (see SharedPreferencesKeys and
 * the key strings of the user's data).
 */
public class SharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "maps_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putSharedPreferencesString(Context context, String key, String value) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value in memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getSharedPreferencesString(Context context, String key, String defaultValue) {
        // defaultValue is returned when the key was never written.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putSharedPreferencesBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defaultValue) {
        // Reading a key that was stored as a string throws ClassCastException, so each key must
        // always keep one type.
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
