/*
 * Stand-in for Badoo's WeakHandler (com.badoo.mobile.util), which is not served here. It holds only
 * what the app calls: a Handler on the creating thread's looper whose queued messages hold the
 * posted Runnables only weakly; the WeakHandler itself holds them until they run or are removed,
 * so a dropped WeakHandler leaks nothing through the message queue.
 */
package com.badoo.mobile.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeakHandler {

    private final Handler exec = new Handler();
    /** Posted wrappers and the Runnables they run (strong references, owned by this handler). */
    private final Map<WeakRunnable, Runnable> pending = new LinkedHashMap<>();

    public WeakHandler() {
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        WeakRunnable wrapper = new WeakRunnable(this, r);
        synchronized (pending) {
            pending.put(wrapper, r);
        }
        return exec.postDelayed(wrapper, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        synchronized (pending) {
            Iterator<Map.Entry<WeakRunnable, Runnable>> it = pending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakRunnable, Runnable> entry = it.next();
                if (entry.getValue() == r) {
                    exec.removeCallbacks(entry.getKey());
                    it.remove();
                }
            }
        }
    }

    private void done(WeakRunnable wrapper) {
        synchronized (pending) {
            pending.remove(wrapper);
        }
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> delegate;

        WeakRunnable(WeakHandler owner, Runnable delegate) {
            this.owner = new WeakReference<>(owner);
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            WeakHandler handler = owner.get();
            if (handler != null) {
                handler.done(this);
            }
            Runnable r = delegate.get();
            if (r != null) {
                r.run();
            }
        }
    }
}
