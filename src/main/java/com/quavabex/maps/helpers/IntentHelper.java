package com.quavabex.maps.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavabex.maps.R;

public class IntentHelper {

    /**
     * Offers text to the apps that can share plain text, through the system chooser.
     */
    public static void mainShare(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    /**
     * Opens url in the browser. Without a browser, a message shows on root.
     */
    public static void startWebActivity(View root, Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            SnackBarHelper.showMessage(root, context.getString(R.string.no_browser));
        }
    }
}
