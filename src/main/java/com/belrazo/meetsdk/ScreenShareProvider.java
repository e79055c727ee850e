package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Screen sharing interface of a session.
 */
public interface ScreenShareProvider {

    /**
     * Screen share state; getValue() is the code sent with the sharing status and pushed back in
     * MEET_DS_STATUS_UPDATED.
     */
    enum ScreenShareStatus {
        /**
         * The codes are not contiguous, so send and match getValue(), never ordinal().
         */
        Stopped(0),
        Started(10),
        Paused(20),
        Resumed(25);

        private final int value;

        ScreenShareStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    interface OnScreenShareEventListener {
        void onScreenShareStarted(ScreenShareProvider provider);

        void onScreenSharePaused(ScreenShareProvider provider);

        void onScreenShareResumed(ScreenShareProvider provider);

        void onScreenShareStopped(ScreenShareProvider provider);
    }

    void startShare(ApiCallback<Void> callback);

    void joinShare(ApiCallback<Void> callback);

    void stopShare(ApiCallback<Void> callback);

    void pauseShare(ApiCallback<Void> callback);

    void resumeShare(ApiCallback<Void> callback);

    /**
     * The view whose content the screen share sends.
     */
    void updateTargetView(View v);

    Fragment createScreenShareFragment();

    ScreenShareStatus getScreenShareStatus();

    void setScreenShareEventListener(OnScreenShareEventListener listener);
}
