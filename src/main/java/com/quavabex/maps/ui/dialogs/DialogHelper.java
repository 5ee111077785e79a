/*
 * Static entry points that build a dialog, fill its text through the chained setters and show it
 * in one call, so callers pass only a context, strings and result handlers. Most of them forward
 * the handlers unchanged. The speed dialog gets wrapper handlers that relay its results, and the
 * charts dialog closes the calling activity when its button is pressed.
 */
package com.quavabex.maps.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.LaunchModel;

public class DialogHelper {
    public static void showSuccessDialog(Context ctx, String title, String msg, Handler okHandler) {
        new SuccessDialog(ctx, okHandler)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    public static void showConfirmationDialog(Context ctx, String title, String msg, Handler okHandler, Handler cancelHandler) {
        new ConfirmationDialog(ctx, okHandler, cancelHandler)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    public static void showLogoutDialog(Context ctx, String title, String msg, Handler okHandler, Handler cancelHandler) {
        new LogoutDialog(ctx, okHandler, cancelHandler)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    public static void showErrorDialog(Context ctx, String title, String msg) {
        new ErrorDialog(ctx)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    public static void showSpeedDialog(Context ctx, Handler itemSelected, Handler cancelClicked) {
        // The wrapper handlers take no looper argument, so they bind to the calling thread's
        // looper, which must exist.
        new SpeedDialog(ctx, new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // A fresh message is built because the one being handled is still owned by the
                // framework and cannot be sent again. Only its data bundle, which holds the
                // "SPEED" entry, is copied, so what stays 0.
                Message message = new Message();
                message.setData(msg.getData());
                itemSelected.sendMessage(message);
            }
        }, new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // A cancel is relayed as what 1 with no data.
                cancelClicked.sendEmptyMessage(1);
            }
        }).show();
    }

    public static void showLaunchDialog(Context ctx, LaunchModel launchModel) {
        new LaunchDialog(ctx, launchModel).show();
    }

    /**
     * ctx must be an Activity, because the click casts it in order to finish it. The empty title
     * keeps the title view hidden. GeneralDialog cannot be cancelled, so the button is the only
     * way out: it closes the dialog and then the activity.
     */
    public static void showChartsNotAvailableDialog(Context ctx) {
        GeneralDialog dialog = new GeneralDialog(ctx);
        dialog.setTitle("");
        dialog.setMessage(ctx.getString(R.string.charts_not_available));
        dialog.setButtonText(ctx.getString(R.string.close));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) ctx).finish();
            }
        });
        dialog.show();
    }
}
