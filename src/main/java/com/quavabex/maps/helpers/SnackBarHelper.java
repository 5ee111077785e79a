/*
 * Shows short messages at the bottom of the screen. The two View-based methods use plain short
 * Snackbars. The four activity-based ones build a long Restaurant bar, color it by kind (error,
 * warning, success), set white text and pass it through setCustomTextStyle before show(). Colors,
 * strings and the font come from the application instance rather than the passed activity.
 */
package com.quavabex.maps.helpers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavabex.maps.R;
import com.quavabex.maps.business.MapsApplication;
import com.google.android.material.snackbar.Snackbar;
import com.sandro.restaurant.Restaurant;

public class SnackBarHelper {
    public static void showInternetToast(View view) {
        // Any view in the hierarchy works, because Snackbar walks up from it to find a parent to
        // attach to.
        Snackbar.make(view, view.getContext().getString(R.string.not_connected), Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
    public static void showInternetMessage(AppCompatActivity context) {
        // Uses the same error color as showErrorMessage, with the fixed no_internet string.
        Restaurant restaurant = new Restaurant(context, MapsApplication.getAppInstance().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        restaurant.setBackgroundColor(MapsApplication.getAppInstance().getResources().getColor(R.color.color_snake_bar_error));
        restaurant.setTextColor(Color.WHITE);
        setCustomTextStyle(restaurant);
        restaurant.show();
    }

    public static void showErrorMessage(AppCompatActivity context, String message) {
        Restaurant restaurant = new Restaurant(context, message, Snackbar.LENGTH_LONG);
        restaurant.setBackgroundColor(MapsApplication.getAppInstance().getResources().getColor(R.color.color_snake_bar_error));
        restaurant.setTextColor(Color.WHITE);
        setCustomTextStyle(restaurant);
        restaurant.show();
    }

    public static void showWarningMessage(AppCompatActivity context, String message) {
        Restaurant restaurant = new Restaurant(context, message, Snackbar.LENGTH_LONG);
        restaurant.setBackgroundColor(MapsApplication.getAppInstance().getResources().getColor(R.color.orange));
        restaurant.setTextColor(Color.WHITE);
        setCustomTextStyle(restaurant);
        restaurant.show();
    }

    public static void showSuccessMessage(AppCompatActivity context, String message) {
        Restaurant restaurant = new Restaurant(context, message, Snackbar.LENGTH_LONG);
        restaurant.setBackgroundColor(MapsApplication.getAppInstance().getResources().getColor(R.color.subscribe_color));
        restaurant.setTextColor(Color.WHITE);
        setCustomTextStyle(restaurant);
        restaurant.show();
    }

    private static void setCustomTextStyle(Restaurant restaurant) {
        // The font is loaded from assets on every call, and createFromAsset throws if the file is
        // missing.
        Typeface font = Typeface.createFromAsset(MapsApplication.getAppInstance().getAssets(), "NotoNaskhArabicUI-Regular.ttf");

        // Looks up the message TextView by the Material snackbar_text id inside the bar's view.
        TextView tvMessage = restaurant.getView().findViewById(R.id.snackbar_text);
        tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // 16f is in scaled pixels, the unit setTextSize(float) uses, so the size follows the
        // user's font-size setting.
        tvMessage.setTextSize(16f);
        tvMessage.setAlpha(0.87f);
        tvMessage.setTypeface(font);

    }

}
