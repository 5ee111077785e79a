/*
 * Sends analytics events and screen views to the application instance, and sends events to Flurry
 * as well. Single events swallow any exception, so analytics can never break the caller. The
 * multi-value path has no such guard.
 */
package com.quavabex.maps.analytics;

import com.quavabex.maps.business.MapsApplication;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    public static final String CATEGORY = "category";

    public static void addAnalyticsEvent(String category, String action, String label) {
        try {
            MapsApplication.getAppInstance().addEvent(category, action, label);

            // Flurry
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put(CATEGORY, category);
            // The action is used as both the Flurry event name and a parameter key, with the label
            // as its value. For example, ("Home", "Tapped", "X") logs "Tapped" with
            // {category=Home, Tapped=X}.
            paramMap.put(action, label);
            FlurryAgent.logEvent(action, paramMap);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

    public static void addMultiValuesAnalyticsEvent(String category, Map<String, String> params, String action) {
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            // Null values are skipped for the application events only; they still reach Flurry
            // below.
            if (params.get(key) != null) {
                MapsApplication.getAppInstance().addEvent(category, key, params.get(key));
            }
        }
        // This writes into the caller's map, so the caller sees the added "category" entry
        // afterwards.
        params.put(CATEGORY, category);
        FlurryAgent.logEvent(action, params);
    }

    public static void trackScreen(String screen) {
        MapsApplication.getAppInstance().trackScreen(screen);
    }
}
