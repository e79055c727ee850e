package com.belrazo.meetsdk;

/**
 * Error reported by a failed meet call.
 */
public interface SessionError {
    int getErrorCode();

    String getErrorMessage();
}
