/*
 * Tracks the application's topmost resumed Activity and whether the app is in the background by
 * registering for Activity lifecycle callbacks on the Application passed to initialize. A single
 * shared instance is created lazily by getInstance and dropped by releaseInstance; cleanup
 * unregisters the callbacks. On resume and on stop, the foreground state is recomputed by asking
 * ActivityManager about this app's process. The one registered OnActivityChangeListener hears
 * about top-activity changes, and it hears about background/foreground transitions only when the
 * flag actually flips.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static MxActivityMonitor instance;

    /**
     * Last computed background flag; it starts false, so the first recomputation that finds the
     * app backgrounded counts as a change and notifies the listener.
     */
    protected boolean mIsAppBackground;
    /**
     * Most recently resumed Activity; it is cleared only when that same Activity is destroyed.
     */
    protected Activity mTopActivity;
    protected Application mApp;
    protected OnActivityChangeListener mListener;

    public static MxActivityMonitor getInstance() {
        if (instance == null) {
            instance = new MxActivityMonitor();
        }

        return instance;
    }

    /**
     * Detaches the listener before dropping the reference, so an old instance still registered
     * with the Application stops delivering events; registration itself stays in place unless
     * cleanup ran first.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.setOnActivityChangeListener(null);
        }

        instance = null;
    }

    // empty constructor for singleton
    private MxActivityMonitor() {
    }

    /**
     * mApp is assigned before the null check, so a failed call leaves it null and a later cleanup
     * does nothing.
     */
    public void initialize(Application app) throws Exception {
        mApp = app;
        if (mApp != null) {
            mApp.registerActivityLifecycleCallbacks(this);
        } else {
            throw new Exception("Invalid Application Instance!");
        }
    }

    /**
     * Unregisters only after a successful initialize; clearing mApp makes a second cleanup a
     * no-op.
     */
    public void cleanup() {
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(this);
            mApp = null;
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        mListener = listener;
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public boolean isAppBackground() {
        return mIsAppBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // onActivityChanged fires before the background flag is recomputed, so it reports the flag
        // as it stood before this resume.
        mTopActivity = activity;
        if (mListener != null) {
            mListener.onActivityChanged(mIsAppBackground, mTopActivity);
        }

        // Recomputed on resume because resuming can bring the app back to the foreground;
        // onAppStateChanged fires only when the value differs from the stored one.
        boolean isAppBackground = !isAppOnForeground();
        if (mIsAppBackground != isAppBackground) {
            mIsAppBackground = isAppBackground;
            if (mListener != null) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping the last visible Activity can drop the process below foreground importance,
        // which flips the flag to true here.
        boolean isAppBackground = !isAppOnForeground();
        if (mIsAppBackground != isAppBackground) {
            mIsAppBackground = isAppBackground;
            if (mListener != null) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked top Activity clears the reference; destroying any other Activity leaves
        // it untouched and fires nothing.
        if (mTopActivity == activity) {
            mTopActivity = null;
            if (mListener != null) {
                mListener.onActivityChanged(mIsAppBackground, null);
            }
        }
    }

    /**
     * Returns true if this application is in the foreground, false otherwise.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        if (mApp != null) {
            ActivityManager activityManager = (ActivityManager) mApp.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as background.
            if (appProcesses == null) {
                return false;
            }

            // Only the process named exactly after the package counts, and only at
            // IMPORTANCE_FOREGROUND; the same process at a lower importance, such as visible,
            // yields false.
            for (RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(mApp.getPackageName())
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * onActivityChanged reports top-activity changes, with a null activity after the top one is
     * destroyed; onAppStateChanged reports only background/foreground flips.
     */
    public interface OnActivityChangeListener {
        public void onActivityChanged(boolean isAppBackground, Activity activity);

        public void onAppStateChanged(boolean isAppBackground, Activity activity);
    }


}
