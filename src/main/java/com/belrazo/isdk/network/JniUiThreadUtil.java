package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Helper class used to communicate with native library: native code posts a message from any
 * thread, and the subclass gets it back on the UI thread.
 */
public abstract class JniUiThreadUtil {
    /**
     * Bound to the main looper, so every posted message runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once; onPostMessage runs later, in the order the messages were posted.
     */
    public void postMessage(final long nativeSrcObj, final long msg, final long wParam, final long lParam) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostMessage(nativeSrcObj, msg, wParam, lParam);
            }
        });
    }

    /**
     * Package-private, so a subclass must sit in this package to implement it.
     */
    abstract void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam);
}
