/*
 * Stand-in for the OneSignal SDK's NotificationExtenderService (com.onesignal), which is not
 * served here in a version with this API. It is a Service (declared in the manifest through its
 * subclass): each incoming notification arrives as an Intent with the extras "title", "body" and
 * "additionalData" (JSON text); the subclass's onNotificationProcessing is given the payload and,
 * when it returns false, the notification is shown as usual.
 */
package com.onesignal;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    /**
     * Returns true when the subclass has handled the notification itself, so that it is not shown.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationPayload notification);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        String data = intent.getStringExtra("additionalData");
        if (data != null) {
            try {
                payload.additionalData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!onNotificationProcessing(payload)) {
            display(payload);
        }
    }

    private void display(OSNotificationPayload payload) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
