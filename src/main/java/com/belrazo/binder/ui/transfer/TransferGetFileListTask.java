/*
 * Turns one folder request, a path plus the source's own original entry object, into a call to
 * TransferAPI.getFileList, with the threading chosen by the API's file list mode. On the
 * Synchronous path the background step writes fileList or errorMessage, and onPostExecute reads
 * them on the UI thread before calling the listener. cancel reaches only that path, because task
 * stays null otherwise.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Loads one folder listing. In Synchronous mode it runs on an AsyncTask and reports to the
 * listener. In Asynchronous mode the API is only started here, and its result is not passed to the
 * listener by this class; only a failure to start is.
 */
public class TransferGetFileListTask {
    private TransferAPI api;
    private String requestPath;
    private Object originalEntry;
    private OnGetFileListTaskListener listener;
    /**
     * Stays null on the Asynchronous path, so cancel does nothing there.
     */
    private AsyncTask<Void, Long, Boolean> task = null;

    /**
     * Starts empty and is replaced by the API's result.
     */
    ArrayList<TransferFileEntry> fileList = new ArrayList<TransferFileEntry>();
    private String errorMessage;

    public TransferGetFileListTask(TransferAPI api, String requestPath, Object orginalEntry,
            OnGetFileListTaskListener listener) {
        this.api = api;
        this.requestPath = requestPath;
        this.listener = listener;
        this.originalEntry = orginalEntry;
    }

    public void execute() {
        // With a null api nothing runs and the listener is never called.
        if (api != null) {
            if (api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {

                task = new AsyncTask<Void, Long, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return loadList();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        deliverResult(result);
                    }

                    // Runs on the background thread; the exception message is kept for
                    // deliverResult.
                    protected Boolean loadList() {
                        try {
                            fileList = api.getFileList(requestPath, originalEntry);
                            return true;
                        } catch (TransferGetFileListException ex) {
                            errorMessage = ex.getMessage();
                            return false;
                        }
                    }

                    // Runs on the UI thread: success passes fileList, and failure passes the
                    // stored message.
                    protected void deliverResult(Boolean result) {
                        if (listener != null) {
                            if (isCancelled()) {
                                listener.onGetListFailed("Cancel");
                            }
                            if (result) {
                                listener.onGetListCompleted(fileList);
                            } else {
                                listener.onGetListFailed(errorMessage);
                            }
                        }
                    }
                }.execute();

            } else if (api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {
                // An error here is stored in errorMessage and sent to the listener.
                try {
                    // The returned list is not used on this path.
                    api.getFileList(requestPath, originalEntry);
                } catch (TransferGetFileListException ex) {
                    errorMessage = ex.getMessage();
                    if (listener != null) {
                        listener.onGetListFailed(errorMessage);
                    }
                }
            }
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Callbacks for one listing; the fragment implements both.
     */
    public interface OnGetFileListTaskListener {
        void onGetListCompleted(ArrayList<TransferFileEntry> list);

        void onGetListFailed(String msg);
    }
}
