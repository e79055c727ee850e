/*
 * Shows the meeting's shared video screen view inside this fragment's MXVideoFrame container. It
 * does this by making the frame the view's owner when a video session is joined, and clearing that
 * ownership when the fragment's views are torn down. The hosting activity or parent fragment must
 * implement OnVideoFragmentActionListener, and single taps on the frame are forwarded to it.
 * Helper methods turn on a camera, leave video, reattach the window and toggle the start progress
 * bar.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {

    private MXVideoFrame videoFrame;
    private OnVideoFragmentActionListener listener;
    private boolean needAttachVideoWindow = false;
    private ProgressBar progressBar;

    /* vars to control the video */
    private MxVideoProvider videoProvider = (MxVideoProvider) LiveMeetManager.getInst()
            .getSessionProvider().getVideoProvider();
    private MxVoipProvider voipProvider = (MxVoipProvider) LiveMeetManager.getInst()
            .getSessionProvider().getVoipProvider();

    public interface OnVideoFragmentActionListener {
        void onVideoSingleTapped();
    }

    /**
     * Is read in onViewCreated, so it must be set before the view is created to affect the first
     * attach. Later attaches go through attachVideoWindow.
     */
    public void setNeedAttachVideoWindow(boolean bNeedAttach) {
        needAttachVideoWindow = bNeedAttach;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //video
        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);
        // Attaches only when requested and when a video session is joined with a screen view
        // present. The window mode is then reset to normal.
        if (needAttachVideoWindow) {
            if (LiveMeetManager.getInst().isVideoSessionJoined()
                    && LiveMeetManager.getInst().getVideoScreenView() != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
                LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
            }
        }
        // progressBar stays null until this line, so showStartProgress before view creation does
        // nothing.
        progressBar = (ProgressBar) view.findViewById(R.id.pb_startvideo);
    }

    @Override
    public void onDestroyView() {
        // Ownership is released only when the frame has child views. An empty frame leaves the
        // shared view's owner unchanged.
        if(videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked first and then the parent fragment. Any other host makes
        // attaching throw.
        if (activity instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) getParentFragment();
        } else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps arriving after detach reach no one.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* Video Functions */

    public void autoJoinVideo() {
        if (!LiveMeetManager.getInst().isVideoSessionJoined()) {

        }
    }

    /**
     * Maps streamId to a camera: 1 selects the back camera, and 2 or any other value, such as 0,
     * selects the front camera.
     */
    public void startVideoWithCamera(int streamId) {
        CameraCapture.E_AVVideoCaptureSource cameraSource;
        switch (streamId) {
            case 1:
                cameraSource = CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceBack;
                break;
            case 2:
                cameraSource = CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront;
                break;
            default:
                cameraSource = CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront;
                break;
        }

        videoProvider.getCameraCapture().turnOnVideo(cameraSource, null);
    }

    public void leaveVideo() {
        LiveMeetManager.getInst().leaveVideo(null);
    }

    public void attachVideoWindow() {
        // Unlike onViewCreated, this ignores needAttachVideoWindow and leaves the window mode
        // unchanged. It does nothing before the view exists because videoFrame is still null then.
        if (LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null
                && videoFrame != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }

    public void showStartProgress(boolean bShow) {
        if (progressBar != null) {
            progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSingleTapped(MXVideoFrame v) {
        // The listener is null after onDetach, so late taps are dropped.
        if (listener != null) {
            listener.onVideoSingleTapped();
        }
    }

}
