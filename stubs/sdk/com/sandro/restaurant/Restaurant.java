/*
 * Stand-in for the Restaurant library (com.sandro.restaurant), which is not served here. It holds
 * only what the app calls: a Material Snackbar over the activity's content with its own background
 * and text colours.
 */
package com.sandro.restaurant;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Restaurant {

    private final Snackbar snackbar;

    public Restaurant(Activity activity, String text, int duration) {
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
    }

    public Restaurant setBackgroundColor(int color) {
        snackbar.setBackgroundTint(color);
        return this;
    }

    public Restaurant setTextColor(int color) {
        snackbar.setTextColor(color);
        return this;
    }

    /** The Snackbar's own layout (it holds the message view, id snackbar_text). */
    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}
