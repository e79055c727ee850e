/*
 * Turns the local camera on and off through the video engine and reports completion
 * asynchronously. turnOnVideo and turnOffVideo park their callback and ask the engine to start or
 * stop. The owning video provider later calls setLocalVideoTrack with a track or null, which
 * finishes the matching parked callback. It may instead call onCameraError, which fails a parked
 * turn-on. Both requests fail at once when the provider has no engine yet.
 */
package com.belrazo.meetsdk.video;

import android.util.Log;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.InternalErrors;
import com.belrazo.meetsdk.error.SessionErrorImp;

public class CameraCaptureImp implements CameraCapture {

    private static final String logTag = CameraCaptureImp.class.getSimpleName();

    private MxVideoProvider videoProvider;

    private E_AVVideoCaptureSource captureSource = E_AVVideoCaptureSource.kAVVideoCaptureSourceFront;
    private VideoTrack localVideoTrack;

    /**
     * At most one parked callback per direction; a newer request overwrites an older one without
     * calling it.
     */
    private ApiCallback<Void> pendingTurnOnCallback;
    private ApiCallback<Void> pendingTurnOffCallback;

    public CameraCaptureImp(MxVideoProvider component) {
        videoProvider = component;
    }

    @Override
    public E_AVVideoCaptureSource getCaptureSource() {
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    // Call by VideoProvider
    public void setLocalVideoTrack(VideoTrack videoTrack) {
        localVideoTrack = videoTrack;

        // A non-null track means the camera started, so only a waiting turn-on is completed here.
        if (localVideoTrack != null && pendingTurnOnCallback != null) {
            pendingTurnOnCallback.onCompleted(null);
            pendingTurnOnCallback = null;
        }

        if (localVideoTrack == null && pendingTurnOffCallback != null) {
            pendingTurnOffCallback.onCompleted(null);
            pendingTurnOffCallback = null;
        }

    }

    @Override
    public void turnOnVideo(E_AVVideoCaptureSource captureSource, ApiCallback<Void> callback) {
        if (videoProvider.getAvProvider() == null) {
            Log.e(logTag, "Has not joined the video conference yet");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.APP_ERROR_NOT_JOIN_CONFERENCE, "Has not joined video conference"));
            }
            return;
        }

        // Stored before starting so getCaptureSource reports the requested camera while the start
        // is still pending.
        this.captureSource = captureSource;
        // Parked before startMyVideo so that a track arriving during or after that call finds the
        // callback.
        pendingTurnOnCallback = callback;
        videoProvider.getAvProvider().startMyVideo(this.captureSource.getValue());
    }

    @Override
    public void turnOffVideo(ApiCallback<Void> callback) {
        if (videoProvider.getAvProvider() == null) {
            Log.e(logTag, "Has not joined the video conference yet");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.APP_ERROR_NOT_JOIN_CONFERENCE, "Has not joined video conference"));
            }
            return;
        }

        pendingTurnOffCallback = callback;
        videoProvider.getAvProvider().stopMyVideo();
    }

    // Called by MxVideoProvider
    public void onCameraError(int code, int codeType) {
        // Only a pending turn-on is failed; a pending turn-off keeps waiting.
        if (pendingTurnOnCallback != null) {
            pendingTurnOnCallback.onFailed(SessionErrorImp.getError(InternalErrors.APP_ERROR_CAPTURE_DEVICE_NOT_FOUND, "Camera device has issue or has no camera device"));
            pendingTurnOnCallback = null;
        }
    }
}
