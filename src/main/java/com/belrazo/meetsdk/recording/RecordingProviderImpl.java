/*
 * Turns recording commands for the live session into "SET_RECORDING_STATE" JSON requests sent
 * through the binder SDK, and reads the current recording state back from the session interactor.
 * Start, pause, stop and resume each pass a different RecordingStatus to setRecordingState, whose
 * response listener reports success or a final failure to the caller's optional callback. The SDK
 * and interactor come from the constructor, and cleanup drops both, so commands must be sent
 * before cleanup.
 */
package com.belrazo.meetsdk.recording;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.UUID;

public class RecordingProviderImpl implements RecordingProvider {

    private static final String logTag = RecordingProviderImpl.class.getSimpleName();

    private MxBinderSdk sdk;
    private LiveSessionInteractor sessionInteractor;

    public RecordingProviderImpl(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor) {
        this.sdk = sdk;
        this.sessionInteractor = sessionInteractor;
    }

    public void init() {}

    /**
     * Drops both collaborators; after this getRecordingStatus takes its no-interactor branch and
     * reports STOPPED.
     */
    public void cleanup() {
        sdk = null;
        sessionInteractor = null;
    }

    @Override
    public void startRecording(final ApiCallback<Void> callback) {
        Log.w(logTag, "startRecording callback=" + callback);
        setRecordingState(RecordingStatus.STARTED, callback);
    }

    @Override
    public void pauseRecording(final ApiCallback<Void> callback) {
        Log.w(logTag, "pauseRecording callback=" + callback);
        setRecordingState(RecordingStatus.PAUSED, callback);
    }

    @Override
    public void stopRecording(final ApiCallback<Void> callback) {
        Log.w(logTag, "stopRecording callback=" + callback);
        setRecordingState(RecordingStatus.STOPPED, callback);
    }

    @Override
    public void resumeRecording(final ApiCallback<Void> callback) {
        Log.w(logTag, "resumeRecording callback=" + callback);
        setRecordingState(RecordingStatus.RESUMED, callback);
    }

    @Override
    public RecordingStatus getRecordingStatus() {
        RecordingStatus status;
        // What status shall be returned when session is not started?
        if (sessionInteractor == null) {
            status = RecordingStatus.STOPPED;
        } else {
            final int state = sessionInteractor.getRecordingState();
            status = RecordingStatus.valueOf(state);
        }
        return status;
    }

    /**
     * Addresses the request to the session's binder id and sends the status as its integer value
     * under "state". A response that is neither successful nor done is ignored, so the callback
     * fires at most once, on the final reply. The callback may be null: success is then silent and
     * failure is only logged.
     */
    private void setRecordingState(final RecordingStatus recState, final ApiCallback<Void> callback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(sessionInteractor.getBinderId());
        // A fresh random id for every call keeps concurrent requests distinct.
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", recState.value());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response));
                    } else {
                        Log.e(logTag, "setRecordingState failed. response=" + response);
                    }
                }

            }
        });
    }

}
