/*
 * Lazily builds and caches one Google Analytics tracker per Target value, reached through a
 * process-wide instance. initialize creates that instance, and getInstance returns it or throws if
 * initialize has not run yet. Calling initialize again replaces the instance and drops its cached
 * trackers.
 */
package com.quavabex.maps.webservices;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavabex.maps.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One Google Analytics tracker per target, made on first use. initialize must run (the Application
 * does it) before getInstance.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Keeping only the application context means this instance, which lives in a static field,
        // holds no Activity.
        mContext = context.getApplicationContext();
    }

    public synchronized Tracker get(Target target) {
        // The check and the put happen under the same lock, so two threads asking at once still
        // share one tracker, and later calls get the cached one.
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_trackingId));
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            mTrackers.put(target, tracker);
        }
        return mTrackers.get(target);
    }
}
