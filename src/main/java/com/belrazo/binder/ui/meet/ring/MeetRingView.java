package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.ui.base.MvpView;

/**
 * View side of the incoming meet ring screen.
 */
public interface MeetRingView extends MvpView {
    /**
     * Closes the ring screen; stopRing silences the ringing on its own.
     */
    void dismiss();

    void stopRing();
}
