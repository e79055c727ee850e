/*
 * Calls a listener repeatedly on the main thread, every given number of milliseconds, through a
 * runnable that reposts itself to this main-looper Handler; starting again replaces the running
 * timer.
 */
package com.belrazo.binder.dsjava;

import android.os.Handler;
import android.os.Looper;

public class UITimer extends Handler {
    private TimerRunnable timerRunnable;
    private OnTimerListener listener;
    private int intervalMillis;

    public UITimer() {
        super(Looper.getMainLooper());
    }

    public void startTimer(OnTimerListener listener, int milliSeconds) {
        if (timerRunnable != null) {
            stopTimer();
        }
        this.listener = listener;
        this.intervalMillis = milliSeconds;
        if (timerRunnable == null) {
            timerRunnable = new TimerRunnable();
        }
        // The first tick runs as soon as the main thread handles it, not after one interval.
        post(timerRunnable);
    }

    public void stopTimer() {
        removeCallbacks(timerRunnable);
        timerRunnable = null;
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimer();
            }
            // Only the current runnable reposts itself, so a tick left over from an earlier start
            // or a stop ends its chain.
            if (timerRunnable == this) {
                postDelayed(this, intervalMillis);
            }
        }
    }

    public static interface OnTimerListener {
        void onTimer();
    }
}
