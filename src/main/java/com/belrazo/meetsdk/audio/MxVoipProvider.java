package com.belrazo.meetsdk.audio;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.internal.OnSessionConnectionListener;

/**
 * Also receives session connection events, so audio can be torn down on disconnect and rejoined on
 * reconnect.
 */
public interface MxVoipProvider extends VoipProvider, OnSessionConnectionListener {

    /**
     * Registered apart from the join listener so the owner still hears about a leave even when
     * joinVoip was never called with a listener.
     */
    public interface OnVoipLeftListener {
        void onVoipLeft(@NonNull VoipProvider audioProvider);
    }

    /**
     * Initialize {@link MxVoipProvider}
     *
     * @param sdk                   the binder sdk
     * @param liveSessionInteractor the live session interactor
     */
    void initWith(MxBinderSdk sdk, LiveSessionInteractor liveSessionInteractor);

    /**
     * Destroy {@link MxVoipProvider}
     */
    void cleanup();

    /**
     * Replaces any earlier listener; cleanup() clears it to null.
     */
    void setOnLeftListener(OnVoipLeftListener listener);
}
