/*
 * Tracks whether any activity of the app is in front by listening to every activity's resume and
 * pause. A resume marks the app foreground at once; a pause only schedules a check CHECK_DELAY
 * milliseconds later, which reports background if no resume came in between. Listeners hear only
 * the transitions. One shared instance is created lazily by init or the get overloads and
 * registered with the Application.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global application context which helps to detect whether application is in
 * foreground or background.
 * <p>
 * Use {@link #get(Application)} to retrieve {@link Foreground}
 * instance.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public static interface Listener {

        void onBecameForeground();

        void onBecameBackground();

    }

    private static Foreground instance;
    private static Logger logger = LoggerFactory.getLogger(Foreground.class);
    /**
     * foreground starts false so the first resume counts as a transition; paused tells the delayed
     * check whether a resume followed the pause.
     */
    private boolean foreground = false, paused = true;
    /**
     * Created on the thread that first builds the instance, whose looper then runs the delayed
     * checks.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets listeners add or remove themselves while being notified.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Foreground.Listener>();

    private Runnable pauseCheckRunnable;
    public final static long CHECK_DELAY = 500;

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * If the application context is not an Application, nothing is registered and get() throws.
     */
    public static Foreground get(Context ctx) {
        if (instance == null) {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application) {
                init((Application) appCtx);
            }
        }
        return get();
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check keeps a quick pause and resume silent: one activity paused
        // at 0 ms and another resumed at 120 ms never reports background.
        if (pauseCheckRunnable != null) {
            handler.removeCallbacks(pauseCheckRunnable);
        }

        if (wasBackground) {
            logger.info("went foreground");
            for (Listener l : listeners) {
                // A failing listener is logged and skipped so the rest are still notified.
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    logger.error("Listener threw exception!", exc);
                }
            }
        } else {
            logger.info("still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Only the latest pause's check stays scheduled.
        if (pauseCheckRunnable != null) {
            handler.removeCallbacks(pauseCheckRunnable);
        }

        handler.postDelayed(pauseCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Both flags are read again when the check runs, as a resume may have happened
                // since.
                if (foreground && paused) {
                    foreground = false;
                    logger.info("went background");
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            logger.error("Listener threw exception!", exc);
                        }
                    }
                } else {
                    logger.info("still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
