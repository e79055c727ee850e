package com.belrazo.binder.ui.transfer;

/**
 * Receives the progress of one file being downloaded, in bytes.
 */
public interface TransferDownloadProgressInterface {
    /**
     * value is the bytes done so far, total the size of the file.
     */
    void onDownloadProgress(long value, long total);
}
