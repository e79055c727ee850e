package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A source of remote files (a paired desktop agent): lists folders, fetches thumbnails and
 * downloads (imports) files. Each call is Synchronous (returns its result) or Asynchronous (reports
 * to the file list fragment or the listener later), as its *Model method says.
 */
public interface TransferAPI {

    enum TransferAPIMode {
        Synchronous,
        Asynchronous
    }

    interface OnDownloadListener {
        /**
         * bytes is the amount done so far out of totalBytes; requestId ties each callback to its
         * request.
         */
        void onProgressUpdate(String requestId, long bytes, long totalBytes);

        void onError(String requestId, int errorCode, String errorMsg);

        void onComplete(String requestId, String path);
    }

    ArrayList<TransferFileEntry> getFileList(String path, Object originalObject) throws TransferGetFileListException;

    /**
     * Check this before calling getFileList to know whether its return value holds the listing.
     */
    TransferAPIMode getFileListModel();

    void downloadFile(TransferFileEntry file, String toPath, TransferDownloadProgressInterface progress, Bundle args)
            throws TransferDownloadFileException;

    TransferAPIMode getDownloadFileModel();

    void getThumbnail(TransferFileEntry file, String toLocalPath, OnDownloadListener listener)
            throws TransferGetThumbnailException;

    TransferAPIMode getThumbnailModel();

    /**
     * attach hands the source a Context, and detach lets it go.
     */
    void attach(Context context);

    void detach();
}
