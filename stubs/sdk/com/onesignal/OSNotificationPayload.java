/*
 * Stand-in for the OneSignal SDK's notification payload (com.onesignal), which is not served here
 * in a version with this API. The app reads none of its fields; it carries what
 * NotificationExtenderService reads from the incoming notification: title, body and additional
 * data.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
