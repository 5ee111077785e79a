/*
 * Stand-in for the OneSignal SDK (com.onesignal), which is not served here in a version with this
 * API. It holds only what the app calls: startInit(Context) -> Builder with
 * setNotificationOpenedHandler(...) and init(), and the NotificationOpenedHandler interface.
 * A tap on a notification is delivered with deliverOpened(...), which hands it to the handler that
 * init() registered (as the real SDK does when the user opens a notification).
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    /** Called when the user opens (taps) a notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Delivers an opened notification (its message, its additional data and whether the app was
     * in the foreground) to the handler registered by init(). Does nothing before init().
     */
    public static void deliverOpened(String message, JSONObject additionalData, boolean isActive) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler != null) {
            handler.notificationOpened(message, additionalData, isActive);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
