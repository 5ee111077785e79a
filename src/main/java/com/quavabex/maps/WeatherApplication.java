/*
 * Sets up process-wide services at app start: analytics tracking, OneSignal push handling, an app
 * font in place of the system defaults, and the shared image loader. The constructor records the
 * instance, so static code can reach an application context through getContext. When a push
 * notification is opened, its handler reads the payload's id and asks the server for that
 * notification's details. If the server returns an image id, SatelliteActivity opens for that
 * image; a missing id, an error status or a failure opens Splash_Activity instead.
 */
package com.quavabex.maps;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;

import com.quavabex.maps.activity.SatelliteActivity;
import com.quavabex.maps.requestresponse.GetNotificationRequestResponse;
import com.quavabex.maps.utility.TypefaceUtil;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.AnalyticsTrackers;
import com.quavabex.maps.webservices.WebServiceCaller;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherApplication extends Application {
    /**
     * All four style slots point at the same asset, so bold and italic text render with the
     * regular glyphs.
     */
    private static final String DEFAULT_NORMAL_FONT_FILENAME = "QuavaBex-Reg.ttf";
    private static final String DEFAULT_BOLD_FONT_FILENAME = "QuavaBex-Reg.ttf";
    private static final String DEFAULT_ITALIC_FONT_FILENAME = "QuavaBex-Reg.ttf";
    private static final String DEFAULT_BOLD_ITALIC_FONT_FILENAME = "QuavaBex-Reg.ttf";
    /**
     * Set by the constructor, which Android runs when it creates the process's application object.
     */
    private static WeatherApplication instance;
    ImageLoader imageLoader;

    public WeatherApplication() {
        instance = this;
    }

    /**
     * Returns the stored instance; once Android has created the application, that is the object
     * returned.
     */
    public static Context getContext() {
        if (instance == null) {
            instance = new WeatherApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics setup is wrapped, so a failure there is printed and startup carries on.
        try {
            AnalyticsTrackers.initialize(getApplicationContext());
            AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Registering the opened-handler here routes taps on notifications to
        // AWNotificationOpenedHandler for the whole process.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new AWNotificationOpenedHandler())
                .init();


        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", DEFAULT_NORMAL_FONT_FILENAME);
        // Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3. Disk-cache files are named
        // by MD5 hash, memory keeps one size per image, and the newest request is served first
        // (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // ImageLoader must be initialized before any caller of getInstance displays an image,
        // which is why this runs in onCreate.
        ImageLoader.getInstance().init(config);
        setDefaultFont();
    }

    // Replaces the system default typefaces via reflection with the app font.
    private void setDefaultFont() {
        // Every error is swallowed, including a field missing on a given Android version; whatever
        // was already replaced stays replaced.
        try {
            final Typeface bold = Typeface.createFromAsset(getAssets(), DEFAULT_BOLD_FONT_FILENAME);
            final Typeface italic = Typeface.createFromAsset(getAssets(), DEFAULT_ITALIC_FONT_FILENAME);
            final Typeface boldItalic = Typeface.createFromAsset(getAssets(), DEFAULT_BOLD_ITALIC_FONT_FILENAME);
            final Typeface regular = Typeface.createFromAsset(getAssets(), DEFAULT_NORMAL_FONT_FILENAME);

            // DEFAULT and DEFAULT_BOLD are static final fields, so they are replaced through
            // reflection with setAccessible.
            final Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
            DEFAULT.setAccessible(true);
            DEFAULT.set(null, regular);

            final Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULT_BOLD.setAccessible(true);
            DEFAULT_BOLD.set(null, bold);

            // sDefaults is indexed by style (NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3), which
            // matches the order of this array; Typeface.defaultFromStyle reads from it.
            final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            sDefaults.set(null, new Typeface[]{
                    regular, bold, italic, boldItalic
            });

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable c) {
        }
    }

    /**
     * Fetches a notification by id and starts an activity on each callback path: SatelliteActivity
     * for a usable image id, Splash_Activity otherwise.
     */
    private void getnotification(final String id) {
        try {
            if (!Utils.isNetworkAvailable(getContext())) {
            }
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();

            Call<GetNotificationRequestResponse> call = service.getnotification(id);
            call.enqueue(new Callback<GetNotificationRequestResponse>() {
                @Override
                public void onResponse(Call<GetNotificationRequestResponse> call, Response<GetNotificationRequestResponse> response) {
                    if (response.isSuccessful()) {
                        final GetNotificationRequestResponse result = response.body();
                        // A null or empty imageid_new falls through to the splash.
                        if (result.getImageid_new() != null && !result.getImageid_new().equalsIgnoreCase("")) {

                            Intent intent = new Intent(WeatherApplication.getContext(), SatelliteActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from
                            // the application context rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The id passed on is the server's imageid_new, not the id from the
                            // notification.
                            intent.putExtra("id", result.getImageid_new());
                            intent.putExtra("imgname", result.getImagetype());
                            intent.putExtra("locationName", result.getLocation());
                            WeatherApplication.getContext().startActivity(intent);


                        }else {
                            // splash
                            Intent intent = new Intent(WeatherApplication.getContext(), Splash_Activity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WeatherApplication.getContext().startActivity(intent);

                        }
                    } else {
                        Utils.hideProgress();
                        // splash
                        Intent intent = new Intent(WeatherApplication.getContext(), Splash_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WeatherApplication.getContext().startActivity(intent);
                    }

                }

                @Override
                public void onFailure(Call<GetNotificationRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                    // splash
                    Intent intent = new Intent(WeatherApplication.getContext(), Splash_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeatherApplication.getContext().startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user opens a OneSignal notification, possibly while the app has no activity
     * open.
     */
    private class AWNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            try {
                // There are three outcomes: data with an id goes to the server lookup, while data
                // without an id and null data both open the splash.
                if (additionalData != null) {
                    if (additionalData.has("id")) {

                        getnotification(additionalData.getString("id"));
                    }else {
                        // splash
                        Intent intent = new Intent(WeatherApplication.getContext(), Splash_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WeatherApplication.getContext().startActivity(intent);

                    }
                    if (additionalData != null) {
                        // After routing, the selected button id, if any, and the full payload are
                        // logged.
                        if (additionalData.has("actionSelected"))
                            Log.d("OneSignalExample", "OneSignal notification button with id " + additionalData.getString("actionSelected") + " pressed");

                        Log.d("OneSignalExample", "Full additionalData:\n" + additionalData.toString());
                    }
                }else {
                    // splash
                    Intent intent = new Intent(WeatherApplication.getContext(), Splash_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeatherApplication.getContext().startActivity(intent);

                }
            } catch (Throwable t) {
                // Any error thrown while routing or logging is printed and swallowed.
                t.printStackTrace();
            }
        }
    }
}
