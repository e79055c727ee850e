package com.belrazo.meetsdk;

/**
 * One participant's video stream.
 */
public interface VideoTrack {

    enum E_AVVideoTrackType {
        kAVLocalVideoTrack,
        kAVRemoveVideoTrack
    }

    enum E_AVVideoQuality {
        kAVVideoLowQuality,
        kAVVideoStandardQuality,
        KAVVideoHighQuality
    }

    /**
     * Pixel size of the stream as last reported; public fields, no checks.
     */
    class VideoDimension {
        public int width;
        public int height;
    }

    E_AVVideoTrackType getVideoTrackType();

    VideoDimension getVideoDimension();

    boolean isVideoBlocked();

    /**
     * Renders the track into the view at the asked quality; undo with detach on the same view.
     */
    void attach(RenderViewGroup view, E_AVVideoQuality videoQuality);

    void detach(RenderViewGroup view);

    Participant getParticipant();
}
