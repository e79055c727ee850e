package com.belrazo.meetsdk;

/**
 * The local camera of a video session.
 */
public interface CameraCapture {

    enum E_AVVideoCaptureSource {
        kAVVideoCaptureSourceFront,
        kAVVideoCaptureSourceBack
    }

    E_AVVideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void turnOnVideo(E_AVVideoCaptureSource captureSource, ApiCallback<Void> callback);

    void turnOffVideo(ApiCallback<Void> callback);
}
