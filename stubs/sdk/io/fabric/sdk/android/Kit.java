/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served here. A kit is a part
 * that Fabric.with(...) starts once with the application context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Starts the kit; Fabric calls it once, with the application context. */
    protected abstract void onStart(Context context);
}
