/*
 * Starts activities with the no-animation flag. Each method can optionally pass a Bundle as
 * extras, clear the activities above an existing instance, or ask for a result. When asked, the
 * calling activity finishes itself right after starting the next one.
 */
package com.quavabex.maps.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper {

    public static void goToActivity(Context context, Class<?> cls, boolean finishActivity) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        context.startActivity(intent);
        // finish() runs only after startActivity has been called. It casts context, so
        // finishActivity true needs an AppCompatActivity, or a ClassCastException is thrown.
        if (finishActivity) {
            ((AppCompatActivity) context).finish();
        }
    }

    public static void goToActivity(Context context, Class<?> cls, boolean finishActivity, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);

        context.startActivity(intent);
        if (finishActivity) {
            ((AppCompatActivity) context).finish();
        }
    }

    /**
     * Context must be an AppCompatActivity. The result comes back to that activity's
     * onActivityResult, tagged with RequestCode.
     */
    public static void startActivityForResult(Context context, Class<?> cls, int RequestCode, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtras(bundle);
        ((AppCompatActivity) context).startActivityForResult(intent, RequestCode);
    }

    public static void goToActivityWithClearTop(Context context, Class<?> cls, boolean finishActivity) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // If cls is already in the task, the activities above it are closed rather than a new copy
        // being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (finishActivity) {
            ((AppCompatActivity) context).finish();
        }
    }

    public static void goToActivityWithClearTop(Context context, Class<?> cls, boolean finishActivity, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtras(bundle);
        context.startActivity(intent);
        if (finishActivity) {
            ((AppCompatActivity) context).finish();
        }
    }

}
