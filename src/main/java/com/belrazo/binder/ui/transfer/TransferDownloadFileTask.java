/*
 * Downloads a list of transfer entries into a local folder, showing a horizontal progress dialog
 * and reporting the outcome through OnTransferDownloadFileListener. execute chooses a path from
 * the API's file list mode. In Synchronous mode a DownloadAsyncTask walks the list on a background
 * thread, calling downloadFile for each entry and sending percent values to the UI thread through
 * publishPercent. In Asynchronous mode a queue is drained one entry at a time, and the next file
 * starts only when onDownloadSingleFileCompleted is called from outside. Both paths share the
 * progress dialog, the failed file name, the cancelled flag and the list of target paths, while
 * the API reports byte progress back through onDownloadProgress.
 */
package com.belrazo.binder.ui.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.binder.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

public class TransferDownloadFileTask implements DialogInterface.OnCancelListener,
        TransferDownloadProgressInterface {
    public interface OnTransferDownloadFileListener {
        public void onDownloadFileComplete(List<String> filePath);

        public void onDownloadFileFailed(String msg);
    }

    private OnTransferDownloadFileListener listener;
    /**
     * Entries to fetch; both paths read it, and in Asynchronous mode its size is the denominator
     * of the dialog's progress.
     */
    private List<TransferFileEntry> downloadList;
    private String downloadFolder;
    private TransferAPI api;
    private Context context;
    /**
     * Each local path is added before the API is asked to download it, so a path is recorded even
     * when api.downloadFile then throws; the listener receives this list only on Synchronous
     * completion.
     */
    private List<String> downloadedPaths;
    private final Bundle args;

    /**
     * Both counts drive the "Downloading n/total" title in updateUi; the remaining count starts at
     * the list size and is lowered when the percent drops.
     */
    private int totalFileCount;
    private int remainingFileCount;
    /**
     * Percent values from 0 to 100; lastProgress holds the value last shown, so a drop reveals
     * that a new file has started.
     */
    private long lastProgress;
    private long currentProgress;
    private ProgressDialog progressDialog = null;
    /**
     * Name reported to the listener on Synchronous failure; it is set to "Cancel" when the
     * background loop sees cancellation.
     */
    private String failedFileName = "";
    /**
     * Once set, the queued path starts no further files.
     */
    private boolean cancelled = false;

    private DownloadAsyncTask downloadTask = null;

    /**
     * Created only on the Asynchronous path; onDownloadSingleFileCompleted dereferences it, so
     * that method must only be called after execute has taken that path.
     */
    private Queue<TransferFileEntry> pendingFiles = null;
    private boolean indeterminateProgress = false;

    public TransferDownloadFileTask(Context context, TransferAPI api, String appDataFolder,
            List<TransferFileEntry> downloadList, OnTransferDownloadFileListener listener,
            Bundle args) {
        this.api = api;
        this.downloadFolder = appDataFolder;
        this.downloadList = downloadList;
        this.listener = listener;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.args = args;
    }

    public void setIndeterminateProgress(boolean isIndeterminate) {
        this.indeterminateProgress = isIndeterminate;
    }

    /**
     * Does nothing when api is null or its mode is neither value; the Synchronous task runs on a
     * new cached thread pool instead of AsyncTask's default serial executor.
     */
    public void execute() {
        if (api != null) {
            if (api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {
                downloadTask = new DownloadAsyncTask();
                downloadTask.executeOnExecutor(Executors.newCachedThreadPool());

            } else if (api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {
                pendingFiles = new LinkedList<TransferFileEntry>();
                pendingFiles.addAll(downloadList);
                // With an empty list no dialog is shown and the listener is never called.
                if (!pendingFiles.isEmpty()) {
                    lastProgress = 0;
                    currentProgress = 0;
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setIndeterminate(indeterminateProgress);
                    progressDialog.setTitle(context.getString(R.string.Downloading));
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(this);
                    progressDialog.show();
                    // A first file that cannot be started is treated as a finished, failed file,
                    // so the chain moves on to the next queued entry.
                    if (!downloadFile(pendingFiles.poll())) {
                        onDownloadSingleFileCompleted(true);
                    }

                }
            }
        }
    }

    /**
     * Returns true when the API accepted the request, which on the Asynchronous path means the
     * download has started, not that it has finished; a name whose canonical path leaves the
     * folder, such as "../x", is refused and recorded in failedFileName.
     */
    private boolean downloadFile(TransferFileEntry entry) {
        String path = downloadFolder + '/' + entry.mFileName;
        if (!isInsideFolder(downloadFolder, path)) {
            failedFileName = entry.mFileName;
            return false;
        }
        downloadedPaths.add(path);
        try {
            // This object is passed as the progress receiver, so the API's byte counts arrive in
            // onDownloadProgress.
            api.downloadFile(entry, path, this, args);
            return true;
        } catch (TransferDownloadFileException ex) {
            failedFileName = entry.mFileName;
            return false;
        }
    }

    /**
     * Compares canonical paths; the trailing separator on the base keeps "/d/f" from matching
     * "/d/f2/x". Example: folder "/d/f" and path "/d/f/../g" resolve to "/d/g", which does not
     * start with "/d/f/", so the result is false; any IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + '/').getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        lastProgress = 0;
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.publishPercent(-1);
            downloadTask.cancel(true);
        }
        listener.onDownloadFileFailed("Cancel");

    }

    @Override
    public void onDownloadProgress(long value, long total) {
        // Example: value 512 of total 2048 gives 512 * 100 / 2048 = 25. Only the Synchronous task
        // shows this value; the Asynchronous dialog moves per file.
        currentProgress = value * 100 / total;
        if (downloadTask != null) {
            downloadTask.publishPercent(currentProgress);
        }
    }

    /**
     * Cancels without dismissing the dialog or calling the listener.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Progress counts the dequeued entries: with 4 entries and 1 still queued it is (4 - 1) * 100
     * / 4 = 75. The failed flag of the call that finds the queue empty, or sees cancellation,
     * picks which listener method runs; success passes null instead of paths.
     */
    public void onDownloadSingleFileCompleted(boolean failed) {
        progressDialog.setProgress(
                (downloadList.size() - pendingFiles.size()) * 100 / downloadList.size());
        if (!pendingFiles.isEmpty() && !cancelled) {
            if (!downloadFile(pendingFiles.poll())) {
                onDownloadSingleFileCompleted(true);
            }
        } else {
            progressDialog.dismiss();
            if (!failed) {
                listener.onDownloadFileComplete(null);
            } else {
                listener.onDownloadFileFailed("");
            }
        }
    }

    /**
     * Runs the whole list in one background pass; dialog updates arrive through publishPercent and
     * onProgressUpdate.
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Long, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the counts and the dialog exist
            // before any progress is published.
            totalFileCount = downloadList.size();
            remainingFileCount = downloadList.size();
            lastProgress = 0;
            currentProgress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(TransferDownloadFileTask.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Cancellation is checked before each file, and the loop stops at the first entry that
            // downloadFile rejects.
            for (int i = 0; i < downloadList.size(); ++i) {
                if (isCancelled()) {
                    failedFileName = "Cancel";
                    return false;
                }
                TransferFileEntry entry = downloadList.get(i);
                if (!downloadFile(entry)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Exposes the protected publishProgress so callbacks on the outer class can route values
         * to the UI thread.
         */
        public void publishPercent(long percent) {
            publishProgress(percent);
        }

        @Override
        protected void onProgressUpdate(Long... value) {
            updateUi(value);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        /**
         * Success and failure are sent as sentinel progress values, so closing the dialog happens
         * in updateUi; on failure the listener gets failedFileName.
         */
        protected void showResult(Boolean result) {
            if (listener != null) {
                if (isCancelled()) {
                    listener.onDownloadFileFailed("Cancel");
                }
                if (result) {
                    publishProgress(DOWNLOAD_COMPLETE);
                } else {
                    publishProgress(DOWNLOAD_FAILURE);
                    listener.onDownloadFileFailed(failedFileName);
                }
            }
        }

        /**
         * Negative sentinels are told apart from percents. A drop from lastProgress to
         * currentProgress, such as 97 then 3, counts as the next file, and remaining never goes
         * below 1. The bar shows the currentProgress field, not value[0]. Example: total 3 and
         * remaining 2 give "Downloading 2/3".
         */
        protected void updateUi(Long... value) {
            if (lastProgress > currentProgress) {
                if (remainingFileCount > 1) {
                    remainingFileCount--;
                }
            }
            if (value[0].equals(DOWNLOAD_COMPLETE)) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                listener.onDownloadFileComplete(downloadedPaths);
            } else if (value[0].equals(DOWNLOAD_CANCELLED)
                    || value[0].equals(DOWNLOAD_FAILURE)) {
                progressDialog.dismiss();
            } else {
                progressDialog.setTitle(context.getString(R.string.Downloading) + " "
                        + String.valueOf(totalFileCount - remainingFileCount + 1) + "/"
                        + String.valueOf(totalFileCount));
                progressDialog.setProgress((int) currentProgress);
                lastProgress = currentProgress;
            }

        }
    }

    /**
     * Negative so they never collide with percents 0 to 100.
     */
    private static final Long DOWNLOAD_CANCELLED = Long.valueOf(-1);
    private static final Long DOWNLOAD_COMPLETE = Long.valueOf(-2);
    private static final Long DOWNLOAD_FAILURE = Long.valueOf(-3);
}
