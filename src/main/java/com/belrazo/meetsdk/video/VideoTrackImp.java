/*
 * Represents one participant's video as a track that can be shown in several render views at once.
 * `attach` records a view and asks the joined session's AV provider to render that participant's
 * video into it at a mapped quality. `detach` and `cleanup` reverse this through `unRequestVideo`.
 * `setParticipant` has to be called before any non-null view is attached or detached, because both
 * read the participant id. The track starts as the local type at 640x360 until its setters replace
 * these values.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;

import java.util.ArrayList;

public class VideoTrackImp implements VideoTrack {

	private static final String logTag = VideoTrackImp.class.getSimpleName();
	/**
	 * Supplies the AV provider through getAvProvider(), which is read on every attach, detach and
	 * cleanup; a null result is treated as not having joined a session, and the call then only
	 * logs.
	 */
	private  MxVideoProviderImp videoProvider;
	
	private  E_AVVideoTrackType trackType;
	private  VideoDimension videoDimension;
	private  Participant participant;
	/**
	 * Views for which requestVideo has been issued; attach checks this list first, so the same
	 * view is never requested twice for this track.
	 */
	private  ArrayList<RenderViewGroup> renderViews;
	private  boolean videoBlocked = false;

	/**
	 * Defaults are the local track type and a 640x360 dimension object, which callers may later
	 * replace through the setters.
	 */
	public  VideoTrackImp(MxVideoProviderImp videoProvider) {
		this.videoProvider = videoProvider;
		this.trackType = E_AVVideoTrackType.kAVLocalVideoTrack;
		this.videoDimension = new VideoDimension();
		this.renderViews = new ArrayList<RenderViewGroup>();
		this.videoDimension.width = 640;
		this.videoDimension.height = 360;
	}
	
	@Override
	public E_AVVideoTrackType getVideoTrackType() {
		return trackType;
	}

	public void setVideoTrackType(E_AVVideoTrackType videoTrackType) {
		this.trackType = videoTrackType;
	}

	@Override
	public VideoDimension getVideoDimension() {
		return videoDimension;
	}

	public void setVideoDimension(VideoDimension videoDimension) {
		this.videoDimension = videoDimension;
	}

	@Override
	public boolean isVideoBlocked() {
		return this.videoBlocked;
	}
	
	public void setVideoBlocked(boolean blocked){
		this.videoBlocked = blocked;
	}

	@Override
	public void attach(RenderViewGroup view, E_AVVideoQuality videoQuality) {
		if (view == null) {
			Log.e(logTag, "attach, view is null");
		} else {
			// The participant id is read here before any other check, so a participant must
			// already be set whenever a non-null view is passed.
			android.util.Log.d(logTag, "attach, rosterID=" + participant.getParticipantId() + " view=" + view);
			if (renderViews.contains(view)) {
				Log.w(logTag, "attach, view already attached");
			} else if (videoProvider.getAvProvider() == null) {
				Log.e(logTag, "attach, has not joined session");
			} else {
				// The view is listed before the request is sent, and the boolean result of
				// requestVideo is not inspected, so the list reflects requests made rather than
				// requests that succeeded.
				renderViews.add(view);
				videoProvider.getAvProvider().requestVideo(participant.getParticipantId(), toInternalVideoQuality(videoQuality), view);
			}
		}
	}
	
	@Override
	public void detach(RenderViewGroup view) {
		if (view == null) {
			Log.e(logTag, "detach, view is null");
		} else {
			android.util.Log.d(logTag, "detach, rosterID=" + this.participant.getParticipantId() + " view=" + view);
			// Only views previously added by attach can be detached; any other view is logged and
			// left alone.
			if (renderViews.isEmpty() || !renderViews.contains(view)) {
				Log.e(logTag, "detach, does not contain the view");
			} else if (videoProvider.getAvProvider() == null) {
				Log.e(logTag, "detach, has not joined session");
			} else {
				// The provider is told to stop rendering before the view leaves the list, so a
				// view is never unlisted while still requested.
				videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), view);
				renderViews.remove(view);
			}
		}
	}
	
	/**
	 * Unrequests every attached view and empties the list; when no session is joined the list is
	 * kept as it is, so a later cleanup can still release those views.
	 */
	public void cleanup() {
		if (videoProvider.getAvProvider() == null) {
			Log.e(logTag, "cleanup, has not joined session");
		} else {
			for (ViewGroup view : renderViews) {
				videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), view);
			}
			renderViews.clear();
		}
	}

	@Override
	public Participant getParticipant() {
		return participant;
	}

	public void setParticipant(Participant participant) {
		this.participant = participant;
	}
	
	private IMXAVConfig.MXAVMeetVideoQuality toInternalVideoQuality(E_AVVideoQuality videoQuality) {
		// Low is the starting value, so any quality without its own case keeps Low; HD is never
		// produced by this mapping.
		IMXAVConfig.MXAVMeetVideoQuality internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
		switch (videoQuality) {
		default:
			break;
		case kAVVideoLowQuality:
			internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
			break;
		case KAVVideoHighQuality:
			internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.High;
			break;
		case kAVVideoStandardQuality:
			internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Standard;
			break;
		}
		
		return internalVideoQuality;
	}

}
