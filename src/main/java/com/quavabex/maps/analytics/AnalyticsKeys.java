/*
 * Fixed strings for analytics screen names, categories, labels and event actions. Interface fields
 * are implicitly public static final, so these are compile-time constants that implementers and
 * callers can use directly.
 */
package com.quavabex.maps.analytics;

public interface AnalyticsKeys {

    // Screens
    String SCREEN_MAPS_HOME = "MapsHome";
    String SCREEN_MAPS_ABOUT = "MapsAbout";
    String SCREEN_MAPS_SUBSCRIPTION = "MapsSubscription";
    String SCREEN_MAPS_SUBSCRIBED = "MapsSubscribed";

    // Categories
    String CATEGORY_HOME = "MapsHome";
    String CATEGORY_ABOUT = "MapsAbout";
    String CATEGORY_SUBSCRIPTION = "MapsSubscription";
    String CATEGORY_SUBSCRIBED = "MapsSubscribed";
    String CATEGORY_START = "MapsStart";

    // Labels
    String LABEL_TAPPED = "Tapped";
    String LABEL_COMPLETE = "Complete";

    // Events
    String EVENT_REGISTRATION = "Registration";
    String EVENT_FORGET_PASSWORD = "ForgotPassword";
    String EVENT_SKIP = "Skip_Login";
    String EVENT_MAP_VISITED = "MapVisited";
    String EVENT_MAP_ADDED = "MapAdded";
    String EVENT_MAP_REMOVED = "MapRemoved";
    String EVENT_ADD_BTN_TAPPED = "AddBtnTapped";
    String EVENT_SUBSCRIBE_BTN_TAPPED = "SubscribeBtnTapped";
    String EVENT_SUBSCRIPTION_RENEW = "Subscription_RenewBtnTapped";
    String EVENT_PLAYER_SPEED = "Player_Speed";
    String EVENT_PLAYER_HOURS = "Player_Hours";
    String EVENT_ABOUT_APP_RATING = "About_AppRating";
    String EVENT_ANDROID_ABOUT_INVITE = "Android_About_Invite";
    String EVENT_ABOUT_PRIVACY = "About_Privacy";
    String EVENT_LOGOUT = "Android_Menu_Logout";
}
