package com.alritro.nest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用的Activity栈管理: each BasicActivity adds itself on create; screens are started and
 * finished through here. The title argument of the start methods is the caller's title (the
 * text of the back button on the next screen).
 */
public class AppManager {

    /**
     * Static, so every AppManager handle shares one stack. The last element is treated as the
     * current screen.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    private static AppManager instance;

    private AppManager() {
    }

    /**
     * Lazy singleton. Synchronized so two threads cannot each create an instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** 添加Activity到栈 */
    public void addActivity(Activity activity) {
        // Finished activities are dropped first so the stack only holds live screens.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Walks from the top down, so removing index i does not shift the entries still to be
            // checked.
            if (activityStack.get(i).isFinishing()) {
                activityStack.remove(i);
            }
        }
        activityStack.add(activity);
    }

    /** 当前Activity(栈顶) */
    public Activity currentActivity() {
        // Returns null on an empty stack. Both callers in this class check for that.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void startActivity(Context context, Intent intent, String title) {
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startActivity(Context context, Intent intent, int title) {
        startActivity(context, intent, context.getString(title));
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode, String title) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** 结束当前Activity(栈顶) */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            finishActivity(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed from the stack first. The finish() call is skipped if the activity is
            // already finishing, so calling this twice does no harm.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 结束指定类名的Activity */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from the stack during the
        // loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** 结束除此之外的所有Activity */
    public void finishOtherActivity(Activity keep) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != keep) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        // Finishes every screen from a copy, then clears the stack in one step.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /** 退出应用程序 */
    public void AppExit(Context context) {
        finishAllActivity();
    }

    /** 判断该Activity的应用是否在前台 */
    public boolean isForeground(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null. That case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked. The first match
            // decides the result.
            if (process.processName.equals(activity.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
