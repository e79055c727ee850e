package com.belrazo.binder.model.interactor;

/**
 * Base of the model's interactors; {@link Callback} carries the result of one asynchronous action.
 */
public interface Interactor {

    interface Callback<T> {
        /**
         * The action finished; response is its result (null for Void).
         */
        void onCompleted(T response);

        /**
         * Reports a failed action with its error code and message.
         */
        void onError(int errorCode, String errorMessage);
    }
}
