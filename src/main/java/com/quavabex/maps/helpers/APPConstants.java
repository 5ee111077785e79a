/*
 * Shared app-wide values: the log tag used by LoggerHelper, server and data URLs, and two mutable
 * static flags.
 */
package com.quavabex.maps.helpers;

public class APPConstants {

    public static final String TAG = "AW_ChARTS";
    /**
     * These flags are process-wide and start as false again whenever the process restarts.
     */
    public static boolean subscribed = false;
    public static final String IMAGE_BASE_URL = "http://charts.staging.example/";
    public static final String IMAGE_BASE_URL2 = "http://charts.staging.example";
    public static final String SAT_URL = "http://static.example/sites/all/modules/satSys/satData/region.xml";

    public static boolean isLaunchDialogShown = false;
}
