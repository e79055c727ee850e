/*
 * Client callback that receives a meet recording URL; the interface has no failure method.
 */
package com.obvivex.betalksdk.customization;

public interface BTOnRequestMeetRecordingUrlCallback {
    void onRequestUrlSuccess(String url);
}
