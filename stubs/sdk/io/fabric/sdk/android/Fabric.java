/*
 * Stand-in for Fabric (io.fabric.sdk.android), which is not served here. It holds only what the
 * app calls: Fabric.with(Context, Kit...), which starts the given kits once per process; later
 * calls return the same instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                kit.onStart(appContext);
            }
        }
        return singleton;
    }
}
