/*
 * Runs the video part of a live session: it creates and joins the process-wide audio/video engine,
 * keeps video tracks keyed by roster id, and turns engine callbacks into listener events. initWith
 * must run before use, since it creates the camera controller and the track map. joinVideo parks a
 * callback that onAVStatusNotification completes when the engine reports joined. Broadcast,
 * self-video and roster-left callbacks add and remove tracks, while block, size, speaker and
 * spotlight callbacks update existing ones. leaveVideo and cleanup remove all tracks and release
 * the engine singleton.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.InternalErrors;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.OnServerLogListener;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MxVideoProviderImp implements
        SessionProvider.OnRosterEventsListener,
        MxVideoProvider,
        IAVProviderSink,
        OnServerLogListener {

    private static final String logTag = MxVideoProviderImp.class.getSimpleName();

    /**
     * Non-null from a successful create in joinVideoConference until the release in
     * leaveVideoConference; other methods treat null as "not joined".
     */
    private IAVProvider avProvider;

    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSession;

    private VideoEventListener listener;
    /**
     * joinCallback stays parked until the engine reports joined or the join fails; leaveCallback
     * is completed synchronously by leaveVideo.
     */
    private ApiCallback<Void> joinCallback;
    private ApiCallback<Void> leaveCallback;

    /**
     * Reused across joins and refilled from session properties right before each join.
     */
    private IMXAVConfig.MXAVVideoConfConfig videoConfConfig = new IMXAVConfig.MXAVVideoConfConfig();
    private IMXAVConfig.MXNetworkProxy networkProxy = new IMXAVConfig.MXNetworkProxy();

    private VideoTrackImp spotlightTrack;

    private CameraCaptureImp cameraCapture;

    /**
     * One track per roster id, including the local camera track under the local participant's id.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracksByRosterId;

    private Context context;

    public MxVideoProviderImp(Context context) {
        this.context = context;
    }

    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor session) {
        this.binderSdk = binderSdk;
        this.liveSession = session;

        cameraCapture = new CameraCaptureImp(this);
        videoTracksByRosterId = new ConcurrentHashMap<>();
    }

    @Override
    public void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    @Override
    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        return spotlightTrack;
    }

    @Override
    public Collection<VideoTrack> getVideoTracks() {
        return videoTracksByRosterId.values();
    }

    @Override
    public void joinVideo(ApiCallback<Void> callback) {
        Log.w(logTag, "joinVdieo");
        // With an existing engine and a callback, the request is failed instead of joining again.
        if (avProvider != null && callback != null) {
            callback.onFailed(SessionErrorImp.getError(1025));
            Log.e(logTag, "Already joined video");
            return;
        }

        joinCallback = callback;
        joinVideoConference();
    }

    @Override
    public void leaveVideo(ApiCallback<Void> callback) {
        Log.w(logTag, "leaveVideo");
        // Completion does not wait for the engine: leaveVideoConference runs synchronously, then
        // the callback is completed.
        leaveCallback = callback;
        leaveVideoConference();
        if (leaveCallback != null) {
            leaveCallback.onCompleted(null);
            leaveCallback = null;
        }
    }

    @Override
    public void setSpotlight(VideoTrack track, ApiCallback<Void> callback) {
        if (avProvider == null) {
            Log.e(logTag, "setSpotlight, Has not joined the video conference");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.APP_ERROR_NOT_JOIN_CONFERENCE, "Has not joined video conference yet"));
            }
            return;
        }

        if (track != null) {
            // The track is expected to come from this provider; whether the engine is told depends
            // on finding its participant id in the map.
            VideoTrackImp trackImp = (VideoTrackImp) track;
            if (!videoTracksByRosterId.containsKey(trackImp.getParticipant().getParticipantId())) {
                Log.e(logTag, "setSpotlight, Can not find such track");
                if (callback != null) {
                    // An unknown track still completes the callback and leaves the spotlight
                    // unchanged.
                    callback.onCompleted(null);
                }
            } else {
                avProvider.setSpotlight(trackImp.getParticipant().getParticipantId());
                Log.d(logTag, "setSpotlight, Set spotlight to rosterID " + trackImp.getParticipant().getParticipantId());
                spotlightTrack = trackImp;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        } else {
            // A null track clears the spotlight both in the engine and locally.
            avProvider.setSpotlight(null);
            Log.d(logTag, "setSpotlight, Cancle the spotlight");
            spotlightTrack = null;
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcast) {
        Log.d(logTag, "onAVStatusNotification, status=" + status);
        // Only the joined status completes the parked join and announces the join to the server;
        // every status is forwarded to the listener.
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == status) {
            if (joinCallback != null) {
                joinCallback.onCompleted(null);
                joinCallback = null;
            }
            notifyVideoJoined(broadcast);
        }

        if (listener != null) {
            // Maps by using the engine status value as an index into VideoStatus.values(), so both
            // enums must keep the same order.
            listener.onVideoStatusChanged(this,
                VideoStatus.values()[status.getValue()]);
        }

    }

    @Override
    public void onAVStatusErrorNotification(int code, int codeType) {
        Log.d(logTag, "onAVStatusErrorNotification, code=" + code + " codeType=" + codeType);

        // Only codeType APPLICATION_ERROR (10) with code APP_ERROR_CAPTURE_DEVICE_NOT_FOUND (31) is
        // passed to the camera as an error; other errors are only logged.
        if (codeType == InternalErrors.APPLICATION_ERROR && code == InternalErrors.APP_ERROR_CAPTURE_DEVICE_NOT_FOUND)
        {
            if (cameraCapture != null) {
                cameraCapture.onCameraError(code, codeType);
            }
        }
    }


    @Override
    public void onAVVideoBroadcasted(boolean broadcasted, String rosterID) {
        Log.d(logTag, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);
        // A roster id with no participant is dropped unless a track exists for it; in that case
        // the peer path can still remove that track.
        Participant roster = liveSession.getParticipantByRosterId(rosterID);
        if(roster == null){
            Log.w(logTag, "onAVVideoBroadcasted and participant = null");
            if(!videoTracksByRosterId.containsKey(rosterID)){
                return;
            }
        }

        // E.g. the local roster id goes to onSelfVideoBroadcasted, while a departed participant
        // that has a track and broadcasted=false loses the track in onPeerVideoBroadcasted.
        if (roster != null && roster.isMyself()) {
            onSelfVideoBroadcasted(broadcasted, rosterID);
        } else {
            onPeerVideoBroadcasted(broadcasted, rosterID);
        }
    }

    @Override
    public VideoStatus getVideoStatus() {
        // Uses the same index mapping as onAVStatusNotification; reports Unspecified while no
        // engine exists.
        return avProvider == null ? VideoStatus.VideoStatusUnspecified :
                VideoStatus.values()[avProvider.getVideoStatus().getValue()];
    }

    @Override
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        Log.d(logTag, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        // Block, size and speaker events for roster ids without a track are ignored.
        if (!videoTracksByRosterId.containsKey(rosterID)) {
            Log.w(logTag, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrackImp track = (VideoTrackImp) videoTracksByRosterId.get(rosterID);
        track.setVideoBlocked(isBlocked);
        if (listener != null) {
            listener.onVideoBlockStatusChanged(this, track, isBlocked);
        }
    }

    @Override
    public void onAVVideoSizeChanged(int width, int height, String rosteID) {
        Log.d(logTag, "onAVVideoSizeChanged, rosterID=" + rosteID + " width=" + width + " height=" + height);
        if (!videoTracksByRosterId.containsKey(rosteID)) {
            Log.w(logTag, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrackImp track = (VideoTrackImp) videoTracksByRosterId.get(rosteID);
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;

        // A fresh dimension object is stored on the track and the same object goes to the
        // listener.
        track.setVideoDimension(dimension);

        if (listener != null) {
            listener.onVideoDimensionChanged(this, track, dimension);
        }
    }

    @Override
    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        Log.d(logTag, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        if (!videoTracksByRosterId.containsKey(rosterID)) {
            Log.w(logTag, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImp track = (VideoTrackImp) videoTracksByRosterId.get(rosterID);
        if (listener != null) {
            listener.onActiveSpeakerTrackChanged(this, track);
        }
    }

    @Override
    public void onAVVideoSpotlightChanged(String rosterID) {
        Log.d(logTag, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        VideoTrackImp track = null;
        // A null rosterID means the spotlight was cleared, so spotlightTrack and the listener both
        // get null; an unknown non-null id is ignored and the old spotlight stays.
        if (rosterID != null) {
            if (!videoTracksByRosterId.containsKey(rosterID)) {
                Log.w(logTag, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }

            track = (VideoTrackImp) videoTracksByRosterId.get(rosterID);
        }

        spotlightTrack = track;
        if (listener != null) {
            listener.onSpotlightTrackChanged(this, track);
        }

    }

    @Override
    public void onAVVideoSelfVideoEnabled(boolean enabled) {
        Log.d(logTag, "onAVVideoSelfVideoEnabled, isEnabled=" + enabled);
        // Both branches need the local roster entry, whose participant id keys the local track.
        Participant roster = liveSession.getMyRoster();

        if (enabled) {
            // Reuses the camera's current track if there is one; otherwise it creates a local
            // track and replaces any map entry under the local participant id.
            VideoTrackImp track = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            if (track == null) {
                track = new VideoTrackImp(this);
                track.setVideoTrackType(VideoTrack.E_AVVideoTrackType.kAVLocalVideoTrack);
                track.setParticipant(roster);
                if (videoTracksByRosterId.containsKey(roster.getParticipantId())) {
                    videoTracksByRosterId.remove(roster.getParticipantId());
                }
                videoTracksByRosterId.put(roster.getParticipantId(), track);
            }
            // Setting a non-null track completes a pending turnOnVideo callback in the camera
            // controller.
            cameraCapture.setLocalVideoTrack(track);

            if (listener != null) {
                Log.d(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + roster.getParticipantId());
                // Track added is reported even when an existing local track was reused.
                listener.onVideoTrackAdded(this, track);
            }

            // New local video starts out blocked; onSelfVideoBroadcasted unblocks it once the
            // engine reports broadcasting.
            track.setVideoBlocked(true);
            if (listener != null) {
                Log.d(logTag, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + roster.getParticipantId());
                listener.onVideoBlockStatusChanged(this, track, true);
            }
        } else {
            if (cameraCapture.getLocalVideoTrack() == null) {
                Log.e(logTag, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }

            VideoTrackImp track = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            // Clearing the track completes a pending turnOffVideo callback.
            cameraCapture.setLocalVideoTrack(null);

            // The removal event and track cleanup happen only if the map still holds the local
            // entry.
            if (videoTracksByRosterId.containsKey(roster.getParticipantId())) {
                videoTracksByRosterId.remove(roster.getParticipantId());
                if (listener != null) {
                    Log.d(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + roster.getParticipantId());
                    listener.onVideoTrackRemoved(this, track);
                }
                track.cleanup();
            }
        }
    }

    @Override
    public void onOutputServerLog(int level, String log) {
    }

    @Override
    public IAVProvider getAvProvider() {
        return avProvider;
    }

    public void cleanup() {
        Log.d(logTag, "cleanup");
        // Leaving runs before the session is dropped because the leave notification reads the
        // session's binder id.
        leaveVideoConference();
        liveSession = null;
        binderSdk = null;
        listener = null;
    }

    private void joinVideoConference() {
        if (liveSession != null) {

            // These checks run only when initWith supplied a session.
            if (!liveSession.isVideoConfReady()) {
                Log.e(logTag, "Can not join video because video conference is not available for now");
                failJoin("Video conference is not available for now");
                return;
            }

            if (liveSession.getMyRoster() == null) {
                Log.e(logTag, "Can not join video conference because can not find my roster");
                failJoin("Can not find my roster");
                return;
            }
        }

        if (avProvider == null) {
            try {
                // The engine is a process-wide singleton: create it, then fetch it; creation
                // failure fails the pending join callback.
                if (!MXAVProvider.createInst(context, this)) {
                    failJoin("Can not create video engine");
                    return;
                }
                avProvider = MXAVProvider.getInst();
                // Server log output from the engine is routed to onOutputServerLog, which discards
                // it.
                avProvider.setOnServerLogListener(this);
            } catch (Exception e) {
                e.printStackTrace();
                failJoin("Can not create video engine");
                return;
            }
        }

        // Properties are read again on every join, so the current conference id, address, token
        // and ports are used.
        fillVideoConfConfig();
        // joinCallback is completed only from onAVStatusNotification once the engine reports
        // joined.
        avProvider.joinVideo(videoConfConfig, null);
    }

    private void failJoin(String message) {
        if (joinCallback != null) {
            // Failure reaches the caller only through a parked join callback; without one, the
            // failure is only logged.
            joinCallback.onFailed(SessionErrorImp.getError(3, message));
            joinCallback = null;
        }
    }

    private void removeAllVideoTracks() {
        // Removing entries while iterating the ConcurrentHashMap key set is permitted, because its
        // iterator is weakly consistent.
        Set<String> keySet = ((AbstractMap<String, VideoTrack>) videoTracksByRosterId).keySet();
        for (String rosterID : keySet) {
            VideoTrackImp track = (VideoTrackImp) videoTracksByRosterId.get(rosterID);
            videoTracksByRosterId.remove(rosterID);
            if (track != null) {
                // For the local track, clearing it first completes any pending turn-off;
                // turnOffVideo(null) then asks the engine to stop, which still works because
                // leaveVideoConference has not yet dropped the engine.
                if (track.getParticipant().isMyself() && cameraCapture.getLocalVideoTrack() != null) {
                    cameraCapture.setLocalVideoTrack(null);
                    cameraCapture.turnOffVideo(null);
                }

                if (listener != null) {
                    listener.onVideoTrackRemoved(this, track);
                }

                track.cleanup();
            }
        }

        // Guarantees an empty map even if entries arrived during the loop.
        videoTracksByRosterId.clear();
    }

    private void leaveVideoConference() {
        // Tracks are removed while the engine still exists, so the camera stop in
        // removeAllVideoTracks reaches it.
        removeAllVideoTracks();
        if (avProvider != null) {
            if (listener != null) {
                // Listeners see Leaving and then Left, but only when an engine existed.
                listener.onVideoStatusChanged(this, VideoStatus.VideoStatusLeaving);
            }
            notifyVideoLeft();
            avProvider.leaveVideo();
            // Releasing the singleton means the next join creates a fresh engine.
            MXAVProvider.releaseInst();
            avProvider = null;

            if (listener !=null) {
                listener.onVideoStatusChanged(this, VideoStatus.VideoStatusLeft);
            }
        }

        // The spotlight is dropped without a listener event.
        if (spotlightTrack != null) {
            // TODO fire a spotlight changed event?
            spotlightTrack = null;
        }

    }

    private void notifyVideoLeft() {
        // The server request runs without waiting; its response is only logged.
        JsonRequest request = new JsonRequest("LEAVE_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        // A random UUID gives each request its own id.
        request.setRequestId(UUID.randomUUID().toString());
        if(binderSdk != null)
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String rid) {
                    if (response.isRequestSuccess()) {
                        Log.d(logTag, "notifyVideoLeftStatus, notifyVideoLeftStatus successfully!");
                    } else if (response.isRequestDone()) {
                        Log.e(logTag, "notifyVideoLeftStatus, fail to notifyVideoLeftStatus...");
                    }
                }
            });
    }

    private void notifyVideoJoined(boolean broadcast) {
        JsonRequest request = new JsonRequest("JOIN_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        // Carries the broadcast flag, sent on join and again whenever the local broadcast state
        // changes.
        request.addDataItem("broadcast", broadcast);
        if(binderSdk != null)
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String strRequestId) {
                    if (response.isRequestSuccess()) {
                        Log.d(logTag, "notifyVideoJoinedStatus, notifyVideoJoinedStatus successfully!");
                    } else if (response.isRequestDone()) {
                        Log.e(logTag, "notifyVideoJoinedStatus, fail to notifyVideoJoinedStatus...");
                    }
                }

            });
    }

    private void fillVideoConfConfig() {
        // Every value is read by name from the session binder's properties.
        videoConfConfig.meetId = binderSdk.getPropertyStringValue(liveSession.getBinderId(),"","video_conf_id");
        videoConfConfig.serverAddr = binderSdk.getPropertyStringValue(liveSession.getBinderId(),"","video_conf_address");
        videoConfConfig.token = binderSdk.getPropertyStringValue(liveSession.getBinderId(),"","video_conf_token");
        videoConfConfig.rosterId = liveSession.getMyRoster().getParticipantId();
        // Ports are stored as longs and narrowed to int.
        videoConfConfig.udpPort = (int)binderSdk.getPropertyLongValue(liveSession.getBinderId(),"","video_udp_port");
        videoConfConfig.tcpPort = (int)binderSdk.getPropertyLongValue(liveSession.getBinderId(),"","video_tcp_port");
        // Broadcasting starts off; the local broadcast state is reported later through
        // onAVVideoBroadcasted.
        videoConfConfig.isBroadcast = false;
        videoConfConfig.isPresenter = binderSdk.getPropertyBoolValue(liveSession.getBinderId(),"","is_presenter");
        videoConfConfig.quality = IMXAVConfig.MXAVMeetVideoQuality.High;
    }


    private void onSelfVideoBroadcasted(boolean broadcasted, String userId) {
        // Only a broadcast start changes the track, unblocking it; the server is told the new
        // state either way.
        if (cameraCapture.getLocalVideoTrack() != null) {
            if (broadcasted) {
                VideoTrackImp videotrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                videotrack.setVideoBlocked(false);
                if (listener != null) {
                    Log.d(logTag, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                    listener.onVideoBlockStatusChanged(this, videotrack, false);
                }
            }
        }
        notifyVideoJoined(broadcasted);
    }

    private void onPeerVideoBroadcasted(boolean broadcasted, String userId) {
        if (broadcasted) {
            // Repeated broadcast starts for a known id are ignored, and stops for an unknown id do
            // nothing.
            if (!videoTracksByRosterId.containsKey(userId)) {
                VideoTrackImp xtrack = new VideoTrackImp(this);
                xtrack.setVideoTrackType(VideoTrack.E_AVVideoTrackType.kAVRemoveVideoTrack);
                xtrack.setParticipant(liveSession.getParticipantByRosterId(userId));
                videoTracksByRosterId.put(userId, xtrack);
                if (listener != null) {
                    Log.d(logTag, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + userId);
                    listener.onVideoTrackAdded(this, xtrack);
                }
            }
        } else {
            if (videoTracksByRosterId.containsKey(userId)) {
                VideoTrackImp xtrack = (VideoTrackImp) videoTracksByRosterId.get(userId);
                videoTracksByRosterId.remove(userId);
                if (listener != null) {
                    Log.d(logTag, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + userId);
                    listener.onVideoTrackRemoved(this, xtrack);
                }
                xtrack.cleanup();
            }
        }
    }

    @Override
    public void onRosterEnter(Participant entity) {

    }

    @Override
    public void onRosterUpdate(Participant entity) {

    }

    @Override
    public void onRosterLeft(Participant roster) {
        // Only remote participants' tracks are dropped here; the local track is handled by the
        // self-video and leave paths.
        if (roster != null && !roster.isMyself() && videoTracksByRosterId.containsKey(roster.getParticipantId())) {
            VideoTrackImp xtrack = (VideoTrackImp) videoTracksByRosterId.get(roster.getParticipantId());
            videoTracksByRosterId.remove(roster.getParticipantId());
            if (listener != null) {
                Log.d(logTag, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + roster.getParticipantId());
                listener.onVideoTrackRemoved(this, xtrack);
            }
            xtrack.cleanup();
        }
    }
}
