package com.belrazo.meetsdk;

/**
 * The local camera of a video session.
 */
public interface CameraCapture {

    /**
     * Which camera captures; getValue() is the camera id handed to the AV engine (Android's
     * CameraInfo facing: back 0, front 1), and the order is that of the ids, as the meet's
     * presenter picks a source by the phone's camera id.
     */
    enum E_AVVideoCaptureSource {
        kAVVideoCaptureSourceBack(0),
        kAVVideoCaptureSourceFront(1);

        private final int value;

        /**
         * The value is fixed per constant, so the ids keep their meaning if constants are added.
         */
        E_AVVideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    E_AVVideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    /**
     * The source picks the camera that captures; getCaptureSource() reports it afterwards.
     */
    void turnOnVideo(E_AVVideoCaptureSource captureSource, ApiCallback<Void> callback);

    void turnOffVideo(ApiCallback<Void> callback);
}
