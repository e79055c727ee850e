package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Helper class used to communicate with native library.
 */
public class JniUiTimer extends Handler {
    private long mNativePointer = 0;
    private int mDelayMillis;
    private TimerRunnable mTimerRun;

    /**
     * Reposts itself after each tick, so the timer repeats until stopTimer removes it; the first
     * tick runs at once, not after the delay.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            nativeOnTimer(mNativePointer);
            if (mTimerRun == this) {
                postDelayed(this, mDelayMillis);
            }
        }
    }

    /**
     * Bound to the main looper, so every native timer callback runs on the UI thread whatever
     * thread created the timer.
     */
    public JniUiTimer(long native_pointer) {
        super(Looper.getMainLooper());
        this.mNativePointer = native_pointer;
    }
    public void startTimer(int millis) {
        // Restarting cancels the pending runnable first, so two tick chains never run side by
        // side.
        if (mTimerRun != null) {
            stopTimer();
        }
        mDelayMillis = millis;
        if (mTimerRun == null) {
            mTimerRun = new TimerRunnable();
        }
        post(mTimerRun);
    }
    /**
     * After this, a run that is already in progress does not repost itself, since it is no
     * longer the current runnable.
     */
    public void stopTimer() {
        removeCallbacks(mTimerRun);
        mTimerRun = null;
    }
    private native void nativeOnTimer(long nativePointer);

}
