package com.belrazo.mxvideo;

import android.view.ViewGroup;

import com.belrazo.util.OnServerLogListener;

/**
 * The AV (video) engine of a meet: join and leave the video conference, the local camera, and
 * the remote videos rendered into views.
 */
public interface IAVProvider {
    void setOnServerLogListener(OnServerLogListener l);

    boolean joinVideo(IMXAVConfig.MXAVVideoConfConfig cfg, IMXAVConfig.MXNetworkProxy proxyCfg);

    boolean leaveVideo();

    boolean previewCapture(long pwindow);

    /**
     * Takes a camera id as CameraCapture.E_AVVideoCaptureSource.getValue() gives it.
     */
    boolean startMyVideo(int camerId);

    boolean stopMyVideo();

    boolean pauseMyVideo();

    boolean resmueMyVideo();

    boolean isMyVideoStarted();

    /**
     * A remote video is keyed by roster id and view, so unRequestVideo needs the same pair.
     */
    boolean requestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality videoQuality, ViewGroup attachedView);

    boolean unRequestVideo(String rosterID, ViewGroup attachedView);

    IMXAVConfig.MXAVVideoStatus getVideoStatus();

    boolean setSpotlight(String rosterID);

    boolean appRosterJoined(IMXAVConfig.MXRoster roster);

    boolean appRosterUpdated(IMXAVConfig.MXRoster roster);

    boolean appRosterLeft(IMXAVConfig.MXRoster roster);

    int getCurrentCameraType();

    boolean setCurrentCameraType(int cameraId);
}
