/*
 * Static helpers over one private preferences file, a single shared progress dialog, short toasts,
 * the active-network check, an e-mail check passed on to FormValidationHelper, and a pixel-to-dp
 * conversion. Each preference method reopens the same file by name, so a value written by one
 * screen can be read by any other. showProgress and hideProgress share the one static dialog
 * field, so a new dialog replaces the old one and one hideProgress call closes whichever is up.
 */
package com.quavabex.maps.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.quavabex.maps.helpers.FormValidationHelper;

/**
 * Shared helpers of the older screens: stored values, the progress dialog, toasts, the network
 * check and the e-mail check.
 */
public class Utils {
    // preference keys
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String REFEREELCODE = "REFEREELCODE";
    public static final String IMAGE_ID1 = "IMAGE_ID1";
    public static final String IMAGE_ID2 = "IMAGE_ID2";
    public static final String IMAGE_ID3 = "IMAGE_ID3";
    public static final String IMAGE_ID4 = "IMAGE_ID4";

    /**
     * Request timeout in milliseconds (handler delays take milliseconds).
     */
    public static final int TIMEOUT_MILLIS = 30000;

    private static final String PREF_NAME = "QuavaBexPref";

    /**
     * One dialog at a time; hideProgress closes it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Each call opens the same file in private mode; the setters use apply, so a new value can be
     * read at once while the disk write finishes later.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getSharedPreString(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void setSharedPreInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 when nothing is stored under the key.
     */
    public static int getSharedPreInt(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void deleteFromSharedPref(Context context, String key) {
        getPref(context).edit().remove(key).apply();
    }

    public static void showProgress(Context context) {
        // Any earlier dialog is closed first, because overwriting the field would otherwise lose
        // it while it is still on screen.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("جاري التحميل...");
        // The back key cannot close it, so hideProgress has to be called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a dialog already dismissed
        // another way is not kept.
        progressDialog = null;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that is
        // present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The same rule as the current version's forms.
     */
    public static boolean isValidEmail(String email) {
        return FormValidationHelper.isEmailValid(email);
    }

    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Float division, then rounding: 30 px at density 2.0 gives 15, and 5 px at density 1.5
        // gives 3.33, which rounds to 3.
        return Math.round(px / displayMetrics.density);
    }
}
