/*
 * Singleton that runs Runnables on the Android main thread through one Handler bound to the main
 * Looper; post queues normally, while postImmediately puts the task at the front of the queue.
 */
package com.belrazo.binder.dsjava;

import android.os.Handler;
import android.os.Looper;

public class HandlerOnUIThread {
    private static HandlerOnUIThread instance = null;
    private Handler handler = null;

    private HandlerOnUIThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so concurrent first callers create only one instance.
     */
    public static synchronized HandlerOnUIThread getInstance() {
        if (instance == null) {
            instance = new HandlerOnUIThread();
        }
        return instance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }
    public void postImmediately(Runnable r) {
        handler.postAtFrontOfQueue(r);
    }
}
