package com.belrazo.binder.ui.transfer;

/**
 * Thrown by a TransferAPI when it cannot start the request.
 */
public class TransferGetThumbnailException extends Exception {
    public TransferGetThumbnailException(String message) {
        // message says why the thumbnail could not be fetched.
        super(message);
    }
}
