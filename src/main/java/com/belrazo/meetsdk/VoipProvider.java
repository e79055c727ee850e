package com.belrazo.meetsdk;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Audio interface of a session
 *
 */
public interface VoipProvider {
    /**
     * Audio	Streaming delay Quality
     */
    public enum VoipQuality
    {
        /**
         * Each constant carries a fixed integer code that valueOf(int) maps back to it, so the
         * codes must stay unique; reordering the constants does not change the mapping.
         */
        Good (0), ///<	Good Streaming.
        Medium (1),///< Medium Streaming
        Weak (2),///< Weak Streaming
        Bad (3); ///< Bad Streaming
        VoipQuality(int value) {
            this.value = value;
        }
        private int value;

        public int getValue() {
            return value;
        }
        /**
         * Overloads the generated valueOf(String). An unknown code such as 7 falls back to Good
         * instead of throwing, so a bad report reads as good quality.
         */
        public static VoipQuality valueOf(int value) {
            for (VoipQuality audioQuality: VoipQuality.values()){
                if (audioQuality.getValue() == value){
                    return audioQuality;
                }
            }
            return Good;
        }
    }

    /**
     * Audio status
     *
     */
    public enum VoipStatus{
        /**
         * None means there is no active audio conference; Muted and Unmuted apply only while
         * joined.
         */
        None,
        Muted,
        Unmuted
    }
    /**
     * joinVoip configuration data structure
     */
    public class VoipConfig {
        @Override
        public String toString() {
            return "isMute=" + isMuted;
        }

        public VoipConfig() {}
        /**
         * Read once when the join completes: if true, the local microphone is muted right after
         * joining and the server is told the user joined muted.
         */
        public boolean isMuted; /// Identification of whether to join audio conference at mute state or not.
    }
    /**
     * Audio QoS data structure
     *
     */
    public class VoipQoSData {
        /**
         * Set only when the reported stream could be matched to a session member, so listeners
         * receive entries with a non-null participant.
         */
        public Participant participant; /// Participant
        public VoipQuality quality;     /** Audio quality */
    }
    /**
     * Audio callback interface
     *
     */
    public interface OnVoipEventsListener {

        /**
         * Active speakers report
         * @param audioProvider       Audio interface
         * @param activeSpeakers    List of reported speakers
         */
        void onActiveSpeakers(@NonNull VoipProvider audioProvider, Participant []  activeSpeakers);

        /**
         * Audio QoS Feedback
         * @param audioProvider       Audio interface
         * @param voipQoSDatas      List of member audio QoS information
         */
        void onParticipantsQoSUpdated(@NonNull VoipProvider audioProvider,   List<VoipQoSData> voipQoSDatas );

        /**
         * Receiving a status callback
         * @param audioProvider       Audio interface
         */
        void onVoipStatusChanged(@NonNull VoipProvider audioProvider);

        /**
         * Terminate audio conference
         * @param audioProvider       Audio interface
         */
        void onVoipLeft(@NonNull VoipProvider audioProvider);
    }

    /**
     * Join the audio conference with {@code cfg}
     * @param cfg           Audio configuration information, please refer to {@link VoipConfig}
     * @param listener      Audio status notification
     * @param callback      Join the audio conference and call back
     */
    void joinVoip(@NonNull VoipConfig cfg, @NonNull OnVoipEventsListener listener, @NonNull ApiCallback<Boolean> callback);

    /**
     * Quit the current audio conference
     */
    void leaveVoip();
    /**
     * Local mute
     */
    public void muteSelf (ApiCallback<Void> callback);
    /**
     * Local unmute
     */
    public void unmuteSelf (ApiCallback<Void> callback);
    /**
     * Mute a participant
     */
    public void mute (@NonNull  Participant participant, ApiCallback<Void> callback);
    /**
     * Cancel mute audio participants
     */
    public void unmute (@NonNull  Participant participant, ApiCallback<Void> callback);
    /**
     * Mute all other participants
     */
    public void muteOthers (ApiCallback<Void> callback);
    /**
     * Get audio status
     */
    public VoipStatus getVoipStatus ();
}
