/*
 * Hooks into OneSignal's notification extender service, which sees each incoming push before it is
 * shown. Its processing hook lets every notification display as delivered. A private helper can
 * look up a notification's details on the server and open the satellite screen for it.
 */
package com.quavabex.maps;

import android.content.Intent;
import android.util.Log;

import com.quavabex.maps.activity.SatelliteActivity;
import com.quavabex.maps.requestresponse.GetNotificationRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationExtenderAW extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationPayload notification) {
        // Returning false tells OneSignal not to suppress the notification, so it is shown with
        // its payload unchanged.
        return false;
    }

    /**
     * Asks the server for the notification with this id on a background Retrofit call. The
     * callbacks run later, so the method returns before any screen opens.
     */
    private void getnotification(final String id) {
        try {
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
            }
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();

            // String.valueOf on a String resolves to valueOf(Object), so a null id is sent as the
            // text "null" rather than throwing.
            Call<GetNotificationRequestResponse> call = service.getnotification(String.valueOf(id));
            call.enqueue(new Callback<GetNotificationRequestResponse>() {
                @Override
                public void onResponse(Call<GetNotificationRequestResponse> call, Response<GetNotificationRequestResponse> response) {
                    if (response.isSuccessful()) {
                        final GetNotificationRequestResponse result = response.body();
                        // Only a body whose status flag is true opens a screen; a false status is
                        // dropped without any message.
                        if (result.isStatus()) {

                            // The extras carry the requested id plus the image type and location
                            // name from the response.
                            Intent intent = new Intent(getApplicationContext(), SatelliteActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("imgname", result.getImagetype());
                            intent.putExtra("locationName", result.getLocation());
                            startActivity(intent);
                        }
                    } else {
                        // An HTTP error status only hides the shared progress indicator; no screen
                        // is opened.
                        Utils.hideProgress();
                    }

                }

                @Override
                public void onFailure(Call<GetNotificationRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
