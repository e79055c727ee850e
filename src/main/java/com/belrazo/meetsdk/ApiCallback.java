package com.belrazo.meetsdk;

/**
 * Result of an asynchronous meet call: exactly one of the two methods is called.
 */
public interface ApiCallback<T> {
    /**
     * result is null for ApiCallback<Void>.
     */
    void onCompleted(T result);

    void onFailed(SessionError error);
}
