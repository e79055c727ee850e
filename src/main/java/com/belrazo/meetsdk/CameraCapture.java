package com.belrazo.meetsdk;

/**
 * The local camera of a video session.
 */
public interface CameraCapture {

    /**
     * Which camera captures; getValue() is the camera id handed to the AV engine (Android's
     * CameraInfo facing: back 0, front 1).
     */
    enum E_AVVideoCaptureSource {
        kAVVideoCaptureSourceFront(1),
        kAVVideoCaptureSourceBack(0);

        private final int value;

        E_AVVideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    E_AVVideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void turnOnVideo(E_AVVideoCaptureSource captureSource, ApiCallback<Void> callback);

    void turnOffVideo(ApiCallback<Void> callback);
}
