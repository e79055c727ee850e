/*
 * Watches the ringing meeting's status for the ring screen. initialize creates a
 * MeetStatusInteractor for the meeting. onViewCreate then attaches the view, subscribes, and
 * schedules a dismiss for one minute later. When a user roster enters or the meeting ends, it asks
 * the view to stop ringing. onViewDestroy detaches the view so later callbacks and the timeout do
 * nothing, and cleanup unsubscribes.
 */
package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.MeetStatusInteractorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetRingPresenterImpl implements MeetStatusInteractor.OnMeetStatusCallback, MeetRingPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetRingPresenterImpl.class);
    private MeetStatusInteractor statusInteractor;
    private MeetRingView view;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the presenter, so the
     * timeout runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void initialize(UserBinder data) {
        statusInteractor = new MeetStatusInteractorImpl();
        statusInteractor.init(data, this);
    }

    @Override
    public void cleanup() {
        if (statusInteractor != null) {
            statusInteractor.unsubscribe();
            statusInteractor = null;
        }
    }

    @Override
    public void onViewCreate(MeetRingView view) {
        this.view = view;
        statusInteractor.subscribe();
        // postDelayed takes milliseconds, so 60000 closes the ring screen 60 seconds after
        // onViewCreate unless the view has been detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MeetRingPresenterImpl.this.view != null)
                    MeetRingPresenterImpl.this.view.dismiss();
            }
        }, 60000);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onSubscribeMeetFailed(int code, String message) {
        logger.error("onSubscribeMeetFailed(), code={}, message={}", code, message);
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        logger.info("onUserRosterEnter()");
        // On the ring activity, stopRing sends it a stop intent, and that intent finishes it.
        if (view != null) {
            view.stopRing();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        logger.info("onUserRosterLeft()");
    }

    @Override
    public void onUserNotJoin() {
        logger.info("onUserNotJoin()");
    }

    @Override
    public void onMeetEnded() {
        logger.info("onMeetEnded()");
        if (view != null) {
            view.stopRing();
        }
    }
}
