package com.quavabex.maps.business;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavabex.maps.WeatherApplication;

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
    }
}
