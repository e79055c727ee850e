package com.belrazo.binder.model.interactor;

/**
 * Result of a public view url request of a binder resource, page, file or folder.
 */
public interface OnRequestPublicViewUrlCallback {
    /**
     * All three urls of the resource arrive in one success call.
     */
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    /**
     * Failure of the request, with its error code and message.
     */
    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
