package com.belrazo.binder.sdk;

/**
 * Only a success method exists, so failures are never reported here.
 */
public interface OnRequestMeetRecordingUrlCallback {
    /**
     * url is the recording's address, given once the request succeeds.
     */
    void onRequestUrlSuccess(String url);
}
