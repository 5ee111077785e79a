package com.quavabex.maps.business;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavabex.maps.R;
import com.quavabex.maps.WeatherApplication;
import com.quavabex.maps.webservices.AnalyticsTrackers;

/**
 * The application of the current version. It builds on the older WeatherApplication, whose setup
 * (image loader, fonts, push and its tap handler, analytics) runs for the whole app.
 */
public class MapsApplication extends WeatherApplication {

    private static MapsApplication appInstance;

    public static MapsApplication getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // The drawee views of the dashboard and the lists need Fresco started first.
        Fresco.initialize(this);
        // Flurry is started here only; AnalyticsHelper logs its events.
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
    }

    /**
     * Google Analytics, through the app tracker that WeatherApplication set up.
     */
    public void addEvent(String category, String action, String label) {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * When the server asks for an update, shows its message with a button to the store listing
     * (as AboutActivity's rate does); otherwise nothing.
     */
    public void showUpdateDialog(android.content.Context ctx, com.quavabex.maps.entities.EnforceUpdateModel model) {
        if (model == null || !model.isUpdateRequired())
            return;
        com.quavabex.maps.ui.dialogs.GeneralDialog dialog = new com.quavabex.maps.ui.dialogs.GeneralDialog(ctx);
        dialog.setTitle("");
        dialog.setMessage(model.getMessage() != null ? model.getMessage() : getString(R.string.update_required));
        dialog.setButtonText(getString(R.string.update_app));
        dialog.setOnClickListener(v -> ctx.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + getPackageName()))));
        dialog.show();
    }

    public void trackScreen(String screenName) {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
