package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.meet.LiveMeetManager;

/**
 * Ends a meet's start or join for a presenter: hides the progress, then opens the meet in the
 * presenter's view, or shows the failure's message. {@link #view()} hands the view back as it is
 * then (null once it is gone).
 */
public abstract class OpenMeetCallback implements LiveMeetManager.OnMeetStartCallback, LiveMeetManager.OnMeetJoinCallback {
    /** A view that a started or joined meet opens in. */
    public interface View extends MvpView {
        /**
         * sessionKey is the id that the meet's start or join hands back.
         */
        void navigateToMeet(String sessionKey);
    }

    /**
     * Asked anew on each result, so a view that is gone by then gets nothing. A null return is
     * allowed.
     */
    protected abstract View view();

    @Override
    public void onMeetStarted(String sessionId) {
        // A started meet opens just as a joined one does.
        onMeetJoined(sessionId);
    }

    @Override
    public void onMeetStartFailed(int errorCode, String message) {
        // A failed start is shown the same way as a failed join.
        onMeetJoinFailed(errorCode, message);
    }

    @Override
    public void onMeetJoined(String sessionId) {
        View view = view();
        if (view != null) {
            // Progress comes down first on both paths.
            view.hideProgress();
            view.navigateToMeet(sessionId);
        }
    }

    @Override
    public void onMeetJoinFailed(int errorCode, String message) {
        View view = view();
        if (view != null) {
            view.hideProgress();
            view.showError(message);
        }
    }
}
