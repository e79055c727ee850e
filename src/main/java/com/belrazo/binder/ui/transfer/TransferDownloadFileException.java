package com.belrazo.binder.ui.transfer;

/**
 * Thrown by a TransferAPI when it cannot start the request.
 */
public class TransferDownloadFileException extends Exception {
    public TransferDownloadFileException(String message) {
        // message says why the download could not start.
        super(message);
    }
}
