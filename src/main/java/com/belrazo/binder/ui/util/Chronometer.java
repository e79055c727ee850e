package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that implements a simple timer.
 * <p>
 * It counts up from a base time in the {@link android.os.SystemClock#elapsedRealtime} timebase and
 * reports the elapsed hours, minutes and seconds to an {@link OnChronometerTickListener}.
 * <p>
 */

public class Chronometer {
    private static Logger logger = LoggerFactory.getLogger(Chronometer.class);

    /**
     * A callback that notifies when the chronometer has incremented on its own.
     */
    public interface OnChronometerTickListener {

        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(long hours, long minutes, long seconds);
    }

    private long hours;
    private long minutes;
    private long seconds;

    private long base;
    private String format;
    private StringBuilder formatBuilder;
    private Object[] formatArgs = new Object[1];
    private StringBuilder recycle = new StringBuilder(8);
    private boolean started;
    private boolean running;
    private OnChronometerTickListener listener;


    /**
     * Starts with the base at the current time, so the first tick reports zero.
     */
    private Chronometer() {
        setFormat(null);
        resetBase();
    }

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    private void resetBase() {
        base = SystemClock.elapsedRealtime();
        updateElapsed(base);
    }

    /**
     * Set a listener that will be invoked whenever the Chronometer's time is changed.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onChronometerTick(hours, minutes, seconds);
        }
    }

    /**
     * Sets the format string.
     */
    public void setFormat(String format) {
        this.format = format;
        if (format != null && formatBuilder == null) {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * Returns the current format string.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Set the time that the count-up timer is in reference to.
     */
    public void setBase(long base) {
        this.base = base;
        updateElapsed(SystemClock.elapsedRealtime());
    }

    /**
     * Return the base chronometer value.
     */
    public long getBase() {
        return base;
    }

    /**
     * Start counting.
     */
    public void start() {
        started = true;
        updateRunning();
    }

    /**
     * Stop counting.
     */
    public void stop() {
        started = false;
        updateRunning();
    }

    /**
     * Set the base to {@link android.os.SystemClock#elapsedRealtime} and stop counting.
     */
    public void reset() {
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    /**
     * Control whether the timer is running or not. If you set it to true, it will start counting
     * (relative to its base) and if you set it to false, it will stop.
     */
    public void setStarted(boolean started) {
        this.started = started;
        updateRunning();
    }


    /**
     * Reuses the given builder after clearing it; the returned String is a copy, so later reuse
     * leaves it intact. Prints 3725 seconds as 1:02:05 and 125 seconds as 02:05.
     */
    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());

        if (hours > 0) {
            return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return f.format("%1$02d:%2$02d", minutes, seconds).toString();
        }

    }

    /**
     * The format puts a line break between minutes and seconds, so 2 and 5 become "2", newline,
     * ":05".
     */
    public static String formatElapsedTime(StringBuilder recycle, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());
        return f.format("%1$d\n:%2$02d", minutes, seconds).toString();
    }

    private synchronized void updateElapsed(long now) {
        long elapsed = now - base;
        // Whole seconds only; 1999 ms counts as 1 second.
        long seconds = elapsed / 1000;
        updateFields(seconds);
    }

    /**
     * Splits seconds into parts, e.g. 3725 gives 1 h, 2 min, 5 s, and minutes never pass 59 while
     * there are hours.
     */
    private void updateFields(long elapsedSeconds) {
        hours = minutes = seconds = 0;
        if (elapsedSeconds >= 3600) {
            hours = elapsedSeconds / 3600;
            elapsedSeconds -= hours * 3600;
        }
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;

        if (listener != null) {
            listener.onChronometerTick(hours, minutes, seconds);
        }
    }

    /**
     * Created on the thread that builds the instance, which needs a Looper, and ticks are
     * delivered on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (running) {
                updateElapsed(SystemClock.elapsedRealtime());

                // Run again in a second
                Message m = Message.obtain(this, 2);
                // Each tick schedules the next one, so small delays add up over time; elapsed time
                // is still read from the clock on every tick.
                sendMessageDelayed(m, 1000);
            }
        }
    };

    /**
     * Acts only on a real change, so calling start twice does not queue a second tick chain.
     */
    private void updateRunning() {
        boolean running = started;
        if (running != this.running) {
            if (running) {
                updateElapsed(SystemClock.elapsedRealtime());
                Message m = Message.obtain(handler, 2);
                handler.sendMessageDelayed(m, 1000);
            } else {
                // Drops the pending tick; even if one still runs, running is false by then and it
                // does not reschedule.
                handler.removeMessages(2);
            }
            this.running = running;
        }
    }

    public boolean isRunning() {
        return running;
    }


}
