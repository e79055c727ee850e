package com.belrazo.meetsdk;

/**
 * Recording interface of a session.
 */
public interface RecordingProvider {

    /**
     * Recording state; value() is the code of the session's "recording_status" property and of
     * the SET_RECORDING_STATE request, 0 (no recording) being STOPPED.
     */
    enum RecordingStatus {
        STOPPED(0),
        STARTED(1),
        PAUSED(2),
        RESUMED(3);

        private final int value;

        RecordingStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Maps a status code to a status; an unknown code falls back to STOPPED rather than null.
         */
        public static RecordingStatus valueOf(int value) {
            for (RecordingStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            // STOPPED is also the state of a session with no recording at all.
            return STOPPED;
        }
    }

    void startRecording(ApiCallback<Void> callback);

    void pauseRecording(ApiCallback<Void> callback);

    void stopRecording(ApiCallback<Void> callback);

    void resumeRecording(ApiCallback<Void> callback);

    RecordingStatus getRecordingStatus();
}
