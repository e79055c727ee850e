/*
 * Tracks which activity is currently resumed and whether the app's process is in the foreground,
 * and reports both to a single listener. Callers set the application and listener before calling
 * register, which does nothing without an application. Resume records the activity and announces
 * it. Then both resume and stop ask ActivityManager for the process state, and notify only when
 * the background flag actually flips. Destroy clears the tracked activity only when it is the one
 * being destroyed.
 */
package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static Logger logger = LoggerFactory
            .getLogger(ActivityTracker.class);

    private static ActivityTracker instance;

    /**
     * Creation happens under the class lock so concurrent first calls share one instance.
     */
    public static ActivityTracker getInstance() {
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    private Application application;

    private AppStateListener listener;

    private Activity currentActivity;
    /**
     * Starts false, so a first resume that finds the app in the foreground sends no state change;
     * the first check finding it in the background reports true.
     */
    protected boolean appInBackground;

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setListener(AppStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("onActivityResumed activity=" + activity);
        currentActivity = activity;
        if (listener != null) {
            listener.onActivityChanged(currentActivity);
        }
        // Example: if the last state was background (true) and this check finds the process
        // foreground, the flag becomes false and the listener hears onAppStateChanged(false).
        boolean isAppBackground = !isAppForeground();
        logger.debug("onActivityResumed isAppBackground=" + isAppBackground);
        if (appInBackground != isAppBackground) {
            appInBackground = isAppBackground;
            if (listener != null) {
                listener.onAppStateChanged(appInBackground);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stop is where a process leaving the foreground is noticed, because no activity resume
        // follows it.
        boolean isAppBackground = !isAppForeground();
        logger.debug("onActivityStopped isAppBackground=" + isAppBackground + " activity=" + activity);
        if (appInBackground != isAppBackground) {
            appInBackground = isAppBackground;
            if (listener != null) {
                listener.onAppStateChanged(appInBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.debug("onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.debug("onActivityDestroyed activity=" + activity);
        // Compares by reference, so destroying an older activity after a newer one has resumed
        // leaves the newer one tracked and sends no callback.
        if (currentActivity == activity) {
            currentActivity = null;
            if (listener != null) {
                listener.onActivityChanged(currentActivity);
            }
        }
    }

    /**
     * Returns false when no application is set or the system returns no process list. Only a
     * process whose name equals the package name exactly and whose importance is
     * IMPORTANCE_FOREGROUND counts; any other process name never matches.
     */
    private boolean isAppForeground() {
        if (application != null) {
            ActivityManager am = (ActivityManager) application
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null)
                return false;
            Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.processName.equals(application.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * onActivityChanged may receive null after the tracked activity is destroyed; isBackground is
     * true when the app is not in the foreground.
     */
    public interface AppStateListener {
        void onActivityChanged(Activity activity);

        void onAppStateChanged(boolean isBackground);
    }

}
