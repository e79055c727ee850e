package com.belrazo.binder.ui.transfer;

/**
 * Thrown by a TransferAPI when it cannot start the request.
 */
public class TransferGetFileListException extends Exception {
    public TransferGetFileListException(String message) {
        // message says why the listing could not start.
        super(message);
    }
}
