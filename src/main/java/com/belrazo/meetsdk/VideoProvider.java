package com.belrazo.meetsdk;

import java.util.Collection;

/**
 * Video interface of a session.
 */
public interface VideoProvider {

    /**
     * Video status, in the order of the AV engine's status codes.
     */
    enum VideoStatus {
        /**
         * The order stands for the engine's codes, so new constants go at the end.
         */
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    interface VideoEventListener {
        void onVideoStatusChanged(VideoProvider provider, VideoStatus status);

        void onVideoTrackAdded(VideoProvider provider, VideoTrack track);

        void onVideoTrackRemoved(VideoProvider provider, VideoTrack track);

        void onVideoBlockStatusChanged(VideoProvider provider, VideoTrack track, boolean isBlocked);

        void onVideoDimensionChanged(VideoProvider provider, VideoTrack track, VideoTrack.VideoDimension dimension);

        void onSpotlightTrackChanged(VideoProvider provider, VideoTrack track);

        void onActiveSpeakerTrackChanged(VideoProvider provider, VideoTrack track);
    }

    void setListener(VideoEventListener listener);

    CameraCapture getCameraCapture();

    /**
     * The track now in the spotlight, as reported by onSpotlightTrackChanged.
     */
    VideoTrack getSpotlightVideoTrack();

    Collection<VideoTrack> getVideoTracks();

    void joinVideo(ApiCallback<Void> callback);

    void leaveVideo(ApiCallback<Void> callback);

    /**
     * The listener's onSpotlightTrackChanged reports the change as well.
     */
    void setSpotlight(VideoTrack track, ApiCallback<Void> callback);

    VideoStatus getVideoStatus();
}
