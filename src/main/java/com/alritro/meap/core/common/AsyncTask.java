package com.alritro.meap.core.common;

/**
 * SDK 的后台任务，即 Android 的 {@link android.os.AsyncTask}
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
