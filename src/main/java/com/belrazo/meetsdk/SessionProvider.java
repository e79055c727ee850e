package com.belrazo.meetsdk;

/**
 * A joined meet session and its feature providers.
 */
public interface SessionProvider {

    /**
     * How to join: an empty sessionId starts a new meet with the topic, any other joins it.
     */
    class SessionConfig {
        /**
         * The session to join; see the class comment for when a new meet starts.
         */
        public String sessionId;
        public String topic;
        public boolean autoRecordEnabled;

        /**
         * Used for logging the join request.
         */
        @Override
        public String toString() {
            return "sessionId=" + sessionId + " topic=" + topic + " autoRecordEnabled=" + autoRecordEnabled;
        }
    }

    interface OnSessionEventListener {
        void onSessionUpToDate(SessionProvider provider);

        /**
         * The time elapsed, in seconds.
         */
        void onSessionTimeElapsed(SessionProvider provider, long timeInSeconds);

        void onSessionExpired(SessionProvider provider);

        void onSessionDisconnected(SessionProvider provider);

        void onSessionReconnected(SessionProvider provider);

        /**
         * Takes only the new status, unlike the other events, which pass the provider.
         */
        void onSessionRecordStatusChanged(RecordingProvider.RecordingStatus status);

        void onScreenShareStarted(SessionProvider provider);

        void onFileShareStarted(SessionProvider provider);

        void onSessionEnded(SessionProvider provider);
    }

    interface OnRosterEventsListener {
        void onRosterEnter(Participant participant);

        void onRosterUpdate(Participant participant);

        void onRosterLeft(Participant participant);
    }

    void leaveSession(ApiCallback<Void> callback);

    /**
     * leaveSession takes only this participant out, while endSession ends the session itself.
     */
    void endSession(ApiCallback<Void> callback);

    String getSessionId();

    Participant getMyRoster();

    VoipProvider getVoipProvider();

    VideoProvider getVideoProvider();

    TelephonyProvider getTelephonyProvider();

    ChatProvider getChatProvider();

    ScreenShareProvider getScreenShareProvider();

    FilePresentingProvider getFilePresentingProvider();

    RecordingProvider getRecordingProvider();

    /**
     * The three checks below give the current state without a listener.
     */
    boolean isFilePresenting();

    boolean isScreenSharing();

    boolean isSessionRecording();
}
