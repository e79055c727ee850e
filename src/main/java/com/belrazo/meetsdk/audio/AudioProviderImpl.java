/*
 * Connects a live session to an RTC audio engine and mirrors the audio state to the server through
 * JSON requests. initWith must run first: it stores the SDK and session interactor and subscribes
 * to session voice events, which route host mute, host unmute, conference update and conference
 * end into muteSelf, unmuteSelf and leaveVoip. joinVoip fills the shared conference config from
 * session properties, creates the engine if none is held, installs an engine callback and starts
 * the join. The engine's joined, error and left callbacks then answer the caller's callback, send
 * JOIN_AUDIO and notify listeners. The joined and muted fields outlive a disconnect, so
 * onSessionReconnected can rejoin in the same mute state.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.InternalErrors;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXNetworkProxyInfo;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

public class AudioProviderImpl implements MxVoipProvider {
    private static final String logTag = AudioProviderImpl.class.getSimpleName();
    private MxBinderSdk sdk;
    private LiveSessionInteractor liveSessionInteractor;
    private LiveSessionEvents liveSessionEvents;
    private OnVoipLeftListener onLeftListener;
    private OnVoipEventsListener voipEventsListener;
    private Context context;

    /// Audio RTC operating space
    private MXRTCMediaModel rtcMediaModel;
    /**
     * Set when the engine reports joined and cleared only by leaveVoip, not by a disconnect, so
     * onSessionReconnected can tell whether to rejoin.
     */
    private boolean joined;
    /// Is it muted
    private boolean muted;
    /// Audio configuration
    private MXAudioConfConfig audioConfConfig = new MXAudioConfConfig();
    /**
     * Nothing in this class sets its fields; it is passed to every join as constructed.
     */
    private MXNetworkProxyInfo networkProxyInfo = new MXNetworkProxyInfo();
    /// For voice configuration
    private VoipConfig joinConfig;

    /**
     * The context is used to create the engine and to supply the package name passed with each
     * join.
     */
    public AudioProviderImpl(Context appcontext) {
        this.context = appcontext;
    }

    /**
     * Must run before joinVoip, which fails with ERR_INTERNAL_SDK_NOT_INIT while no interactor is
     * set. Voice events are subscribed for the interactor's binder id.
     */
    @Override
    public void initWith(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor) {
        Log.d(logTag, "initWith sessionInteractor=" + sessionInteractor);
        this.sdk = sdk;
        this.liveSessionInteractor = sessionInteractor;

        liveSessionEvents = new LiveSessionEvents(this.sdk, liveSessionInteractor.getBinderId());
        liveSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
            @Override
            public void onAudioConfStarted() {

            }

            // An update to the conference drops local audio through leaveVoip, which also notifies
            // listeners; no rejoin is started here.
            @Override
            public void onAudioConfUpdated() {
                AudioProviderImpl.this.leaveVoip();
            }

            @Override
            public void onAudioConfEnded() {
                Log.w(logTag, "onAudioConfEnded");
                AudioProviderImpl.this.leaveVoip();
            }

            @Override
            public void onAudioMutedByHost() {
                // A host mute goes through the same MUTE round trip as a user mute, so the engine
                // is muted only if the server accepts the request.
                Log.d(logTag, "onAudioMutedByHost audio muted by host!");
                AudioProviderImpl.this.muteSelf(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.d(logTag, "onAudiounmutedByHost audio unmuted by host!");
                AudioProviderImpl.this.unmuteSelf(null);
            }
        });
        liveSessionEvents.subscribeEvents();
    }

    @Override
    public void cleanup() {
        Log.d(logTag, "cleanup");
        // Listeners are cleared before leaveVoip runs, so its left notification reaches no one.
        this.voipEventsListener = null;
        this.onLeftListener = null;

        if (liveSessionEvents != null) {
            this.liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        // leaveVoip must run while the interactor is still set, because the LEAVE_AUDIO request it
        // sends is skipped when the interactor is null.
        leaveVoip();
        this.liveSessionInteractor = null;
    }

    @Override
    public void setOnLeftListener(OnVoipLeftListener listener) {
        this.onLeftListener = listener;
    }

    /**
     * Checks run in order: a missing interactor, then conference readiness; each fails the
     * callback and returns without touching the engine. Success is reported later from
     * onACStreamStatusJoined, not when this method returns.
     */
    @Override
    public void joinVoip(VoipConfig cfg, OnVoipEventsListener listener, final ApiCallback<Boolean> callback) {
        Log.d(logTag, "joinVoip cfg=" + cfg + " callback=" + callback);
        if (liveSessionInteractor == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_INTERNAL_SDK_NOT_INIT, "Internal sdk is not ready"));
            }
            Log.e(logTag, "joinVoip mLiveSessionInteractor");
            return;
        }
        if (!liveSessionInteractor.isAudioConfReady()) {
            Log.e(logTag, "joinVoip audio conference is not ready yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_AUDIO_CONF_ISNOT_READY, "Audio Conference isn't ready, something is wrong with backend mms server!"));
            }
            return;
        }

        this.voipEventsListener = listener;
        // Refills the shared audioConfConfig from session properties on every call, so a rejoin
        // after reconnect reads the values current at that time.
        queryAudioConfInfo();
        // Kept for onACStreamStatusJoined, which applies the requested mute once the engine is in
        // the conference.
        this.joinConfig = cfg;

        // The RTC engine is created only when no instance is held; the callback passed to this
        // call is registered on every join.
        if (rtcMediaModel == null) {
            try {
                if (MXRTCMediaModel.createInst(context)) {
                    rtcMediaModel = MXRTCMediaModel.getInst();
                }
            } catch (MXRTCMediaModel.MXRTCExcpetion mxrtcExcpetion) {
                mxrtcExcpetion.printStackTrace();
            }
        }

        // Covers both a false return from createInst and a caught exception; the error code
        // reported here is 0.
        if (rtcMediaModel == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(0, "Audio engine could not be created"));
            }
            return;
        }
        // The callback is installed before the join starts, so status events from this join reach
        // this call's callback.
        setRtcCallback(callback);
        rtcMediaModel.joinAudioConference(audioConfConfig, networkProxyInfo, context.getPackageName());
    }

    /**
     * With no engine, cleanupAudio only logs, yet joined is still cleared and listeners are still
     * told onVoipLeft.
     */
    @Override
    public void leaveVoip() {
        Log.d(logTag, "leaveVoip mRtcMode=" + rtcMediaModel);
        // no matter success or fail, then the local sdk data needs to be cleaned up
        cleanupAudio();
        this.joined = false;
        notifyVoipLeft();
    }

    /**
     * Sends LEAVE_AUDIO with the engine's SSRC before leaving, then detaches the engine callback
     * and drops the reference, so the next join creates a fresh engine. Called alone on
     * disconnect, it leaves joined and muted untouched.
     */
    private void cleanupAudio() {
        if (rtcMediaModel != null) {
            updateVoipConfState(rtcMediaModel.getSSRC(), false, false);
            rtcMediaModel.leaveAudioConference();
            rtcMediaModel.setCallback(null);
            rtcMediaModel = null;
        } else {
            Log.w(logTag, "cleanupAudio it doesn't joinAudio at all!");
        }
    }

    /**
     * Mutes through the roster entry the interactor reports for the current user; without an
     * interactor the callback completes as if the mute had succeeded.
     */
    @Override
    public void muteSelf(ApiCallback<Void> callback) {
        Log.w(logTag, "muteSelf callback=" + callback);
        if (liveSessionInteractor != null) {
            mute(liveSessionInteractor.getMyRoster(), callback);
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Unmutes through the roster entry the interactor reports for the current user.
     */
    @Override
    public void unmuteSelf(ApiCallback<Void> callback) {
        Log.w(logTag, "unmuteSelf");
        if (liveSessionInteractor != null) {
            unmute(liveSessionInteractor.getMyRoster(), callback);
        }
    }

    /**
     * A null participant fails the callback with code 0 and an empty message.
     */
    @Override
    public void mute(Participant participant, final ApiCallback<Void> callback) {
        Log.w(logTag, "mute participant=" + participant + " callback=" + callback);
        if (participant == null) {
            Log.w(logTag, "mute(), participant cannot be null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(0, ""));
            }
            return;
        }

        // For oneself the MUTE request carries no roster_id. Only after the server confirms is the
        // engine muted and muted set, so a rejected request leaves local audio on; with no engine
        // the flag is still set and onSessionReconnected rejoins with it.
        if (participant.isMyself()) {
            updateVoipMuteState(true, null, new ApiCallback<Void>() {
                public void onCompleted(Void result) {
                    if (rtcMediaModel != null) {
                        rtcMediaModel.muteAudio();
                    }
                    muted = true;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            return;
        }
        // Assumes every non-self participant is a SessionRoster; another Participant type throws
        // ClassCastException. The caller's callback is answered with the server's result.
        String id = ((SessionRoster) participant).getId();
        updateVoipMuteState(true, id, callback);
    }

    /**
     * Mirrors mute: for oneself an UNMUTE request without roster_id is sent, and the flag and
     * engine change only after the server confirms. A null participant is only logged.
     */
    @Override
    public void unmute(Participant participant, final ApiCallback<Void> callback) {
        if (participant == null) {
            Log.w(logTag, "unmute(), participant cannot be null!");
            return;
        }

        if (participant.isMyself()) {
            updateVoipMuteState(false, null, new ApiCallback<Void>() {
                public void onCompleted(Void result) {
                    muted = false;
                    if (rtcMediaModel != null) {
                        rtcMediaModel.unmuteAudio();
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            return;
        }

        Log.w(logTag, "unmute others");
        // As with mute, the caller's callback is answered with the server's result for others.
        String id = ((SessionRoster) participant).getId();
        updateVoipMuteState(false, id, callback);
    }

    /**
     * Sends one MUTE_ALL request for the session binder and leaves the local engine and muted flag
     * alone. Responses reporting neither success nor completion trigger no callback.
     */
    @Override
    public void muteOthers(final ApiCallback<Void> callback) {
        Log.d(logTag, "muteOthers()");
        JsonRequest request = new JsonRequest("MUTE_ALL");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.d(logTag, "muteOthers muteOthers successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    Log.e(logTag, "onResponse, fail to muteOthers...");
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    }
                }
            }
        });
    }

    /**
     * Reads the engine's own mute state rather than the muted field; None means no engine is held,
     * as before a join or after a disconnect.
     */
    @Override
    public VoipStatus getVoipStatus() {
        return rtcMediaModel != null ? rtcMediaModel.isMuted() ? VoipStatus.Muted : VoipStatus.Unmuted : VoipStatus.None;
    }

    /**
     * Each value is a property of the session binder read with an empty second key; ports are read
     * as longs and narrowed to int. The roster id is the current user's participant id.
     */
    private void queryAudioConfInfo() {
        this.audioConfConfig.meetId = this.sdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_id");
        this.audioConfConfig.token = this.sdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_token");
        this.audioConfConfig.serverAddr = this.sdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_address");
        this.audioConfConfig.rosterId = this.liveSessionInteractor.getMyRoster().getParticipantId();
        this.audioConfConfig.udpPort = (int) this.sdk.getPropertyLongValue(liveSessionInteractor.getBinderId(), "", "audio_udp_port");
        this.audioConfConfig.tcpPort = (int) this.sdk.getPropertyLongValue(liveSessionInteractor.getBinderId(), "", "audio_tcp_port");
        this.audioConfConfig.zone = this.sdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "user_zone");

        // The property is parsed as a JSON array of objects with availability_Zone, server_addr,
        // port and tcp_port, where port feeds udpPort. Parsing stops at the first malformed entry
        // or missing key and keeps entries already added; with three entries where the second
        // lacks tcp_port, only the first is added.
        String edgeServersInfo = this.sdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_edge_servers");
        // A new instance is created for each entry, so each addEdgeServer call receives its own
        // values.
        try {
            JSONArray jsonEdges = new JSONArray(edgeServersInfo);
            for (int i = 0; i < jsonEdges.length(); i++) {
                JSONObject jsonEdge = jsonEdges.getJSONObject(i);
                MXEdgeServerInfo edgeServerInfo = new MXEdgeServerInfo();
                edgeServerInfo.avaiabilityZone = jsonEdge.getString("availability_Zone");
                edgeServerInfo.serverAddr = jsonEdge.getString("server_addr");
                edgeServerInfo.udpPort = jsonEdge.getInt("port");
                edgeServerInfo.tcpPort = jsonEdge.getInt("tcp_port");
                audioConfConfig.addEdgeServer(edgeServerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "queryAudioConfInfo edgeServersInfo=" + edgeServersInfo + ", meetId=" + audioConfConfig.meetId + ", zone=" + audioConfConfig.zone);
    }

    /**
     * The engine callback captures this join's ApiCallback, so a later join replaces it and an
     * earlier caller receives no further results.
     */
    private void setRtcCallback(final ApiCallback<Boolean> callback) {
        if (rtcMediaModel == null) {
            Log.w(logTag, "<mRtcMode> cannot be null!");
            return;
        }

        rtcMediaModel.setCallback(new MXRTCMediaModelCallback() {
            // Each SSRC is mapped to a participant in order, so speakers {a, b} yield a
            // two-element array. Unlike the QoS path, results are kept as getParticipantBySSRC
            // returns them, without dropping any. Null or empty reports are ignored.
            public void onACStreamActivedSpeakers(long[] speakers) {
                Log.d(logTag, "");
                if (null != speakers && speakers.length != 0) {
                    if (voipEventsListener != null) {
                        Participant[] activeSpeakers = new Participant[speakers.length];
                        for (int i = 0; i < speakers.length; i++) {
                            activeSpeakers[i] = liveSessionInteractor.getParticipantBySSRC(speakers[i]);
                        }
                        voipEventsListener.onActiveSpeakers(AudioProviderImpl.this, activeSpeakers);
                    }
                }
            }

            // The caller hears success before the join mute is applied. When the join config asks
            // for mute, the engine is muted, joinConfig is cleared and JOIN_AUDIO reports mute
            // true; otherwise JOIN_AUDIO reports unmuted. Both send the engine's SSRC.
            public void onACStreamStatusJoined() {
                Log.w(logTag, "onACStreamStatusJoined mJoinCfg= " + AudioProviderImpl.this.joinConfig);
                joined = true;

                if (callback != null)
                    callback.onCompleted(true);

                if (AudioProviderImpl.this.joinConfig != null
                        && AudioProviderImpl.this.joinConfig.isMuted) {
                    rtcMediaModel.muteAudio();
                    muted = true;
                    joinConfig = null;
                    updateVoipConfState(rtcMediaModel.getSSRC(), true, true);
                } else {
                    updateVoipConfState(rtcMediaModel.getSSRC(), true, false);
                }
                if (voipEventsListener != null) {
                    voipEventsListener.onVoipStatusChanged(AudioProviderImpl.this);
                }

                Log.d(logTag, "onACStreamStatusJoined");
            }

            public void onACStreamStatusJoining() {
                Log.d(logTag, "onACStreamStatusJoining");
            }

            // Unlike leaveVoip, this only notifies listeners; the engine reference and joined flag
            // stay as they are.
            public void onACStreamStatusLeft() {
                Log.d(logTag, "onACStreamStatusLeft");
                // leave an audio conference.
                notifyVoipLeft();
            }

            // The join callback fails with the engine's code, then listeners hear onVoipLeft.
            public void onACStreamStatusError(int code, int codeType) {
                Log.d(logTag, "onACStreamStatusError code=" + code + " codeType=" + codeType);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(code, "Join audio failed and code/codeType is " + code + "/" + codeType));
                }
                notifyVoipLeft();
            }

            public void onACNetworkIndication(int connType, int lantancy, int loss) {
                Log.d(logTag, "onACNetworkIndication connType= " + connType + " latency=" + lantancy + " lossRate=" + loss);
            }

            public void onACDeviceVolumeLevel(long speaker, long micphone) {
                Log.d(logTag, "onACDeviceVolumeLevel speaker= " + speaker + " micphone=" + micphone);
            }

            // Reports whose SSRC maps to no participant are dropped; with three reports and one
            // unknown SSRC, listeners get a two-entry list. Engine quality is mapped by integer
            // value, and a value outside 0 to 3 becomes Good.
            public void onACRostersNetwork(MXRosterNetwork[] MXRostersNetworks) {
                Log.d(logTag, "onACNetworkIndication mxRosterNetworks size= " + (MXRostersNetworks == null ? 0 : MXRostersNetworks.length));
                if (MXRostersNetworks == null || MXRostersNetworks.length <= 0)
                    return;

                ArrayList<VoipQoSData> lstParticipantsAudioQoS = new ArrayList<>();
                for (int i = 0; i < MXRostersNetworks.length; i++) {
                    VoipQoSData qos = new VoipQoSData();
                    Participant participant = AudioProviderImpl.this.liveSessionInteractor
                            .getParticipantBySSRC(MXRostersNetworks[i].ssrc);
                    if (participant != null) {
                        qos.participant = participant;
                        qos.quality = VoipQuality.valueOf(MXRostersNetworks[i].quality.getValue());
                        lstParticipantsAudioQoS.add(qos);
                    } else
                        Log.e(logTag, "onACRostersNetwork can't find the participant! ssrc=" + MXRostersNetworks[i].ssrc);
                }
                if (voipEventsListener != null) {
                    voipEventsListener.onParticipantsQoSUpdated(AudioProviderImpl.this, lstParticipantsAudioQoS);
                }
            }
        });
    }

    /**
     * The type starts as UNMUTE and becomes MUTE when isMuted; a null rosterId sends no roster_id,
     * which callers use for the current user. Responses reporting neither success nor completion
     * trigger no callback.
     */
    private void updateVoipMuteState(final boolean isMuted, String rosterId, final ApiCallback<Void> callback) {
        if (this.sdk == null) {
            Log.e(logTag, "updateVoipMuteState InternSDK isn't initialized!");
            return;
        }

        JsonRequest request = new JsonRequest("UNMUTE");
        if (isMuted)
            request.setType("MUTE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        if (rosterId != null) {
            request.addDataItem("roster_id", rosterId);
        }
        Log.d(logTag, "updateVoipMuteState(), request=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.d(logTag, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                    if (callback != null)
                        callback.onCompleted(null);
                } else if (response.isRequestDone()) {
                    Log.e(logTag, "onResponse, fail to updateWithEmail my Voip state");
                    if (callback != null)
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }

    /**
     * JOIN_AUDIO carries mute and ssrc, while LEAVE_AUDIO carries neither, so both arguments are
     * ignored on leave. The outcome is only logged and reaches no caller.
     */
    private void updateVoipConfState(long ssrc, boolean isJoin, final boolean isMuted) {
        if (this.sdk == null || this.liveSessionInteractor == null) {
            Log.w(logTag, "updateVoipConfState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("JOIN_AUDIO");
        if (!isJoin)
            request.setType("LEAVE_AUDIO");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        if (isJoin) {
            request.addDataItem("mute", isMuted);
            request.addDataItem("ssrc", ssrc);
        }

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.d(logTag, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                } else if (response.isRequestDone()) {
                    Log.e(logTag, "onResponse, fail to updateWithEmail my Voip state");
                }
            }
        });
    }

    /**
     * The session-level left listener is told before the app's event listener.
     */
    private void notifyVoipLeft() {
        if (onLeftListener != null) {
            onLeftListener.onVoipLeft(this);
        }

        if (voipEventsListener != null) {
            voipEventsListener.onVoipLeft(this);
        }
    }

    /**
     * Only the engine is released, with LEAVE_AUDIO attempted through cleanupAudio; joined and
     * muted remain so onSessionReconnected can rejoin.
     */
    @Override
    public void onSessionDisconnected() {
        cleanupAudio();
    }

    /**
     * Rejoins only if a join had completed and no leaveVoip followed; the config restores the last
     * mute state and reuses the current event listener, with no callback.
     */
    @Override
    public void onSessionReconnected() {
        if (this.joined) {
            VoipConfig cfg = new VoipConfig();
            cfg.isMuted = muted;
            // no matter what the result is, we always try to rejoin audio conference.
            joinVoip(cfg, voipEventsListener, null);
        }
    }
}
