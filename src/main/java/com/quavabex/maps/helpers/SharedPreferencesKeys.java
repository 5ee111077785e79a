/*
 * Key names for stored preferences. Each value equals its constant's name, and changing a value
 * leaves data saved under the old key unread.
 */
package com.quavabex.maps.helpers;

public interface SharedPreferencesKeys {
    String LOGGED_IN = "LOGGED_IN";
    String IS_FIRST_TIME = "IS_FIRST_TIME";
    String FIRST_LAUNCH = "FIRST_LAUNCH";
    String SYNC_RECEIPT = "SYNC_RECEIPT";
    String SYNC_CARDS = "SYNC_CARDS";
    String TIMESTAMP = "TIMESTAMP";
    String HIDE_EXPIRE_LYT = "HIDE_EXPIRE_LYT";
    String RECEIPT_DETAILS = "RECEIPT_DETAILS";

}
