/*
 * Drives the floating meeting view from meeting events on the event bus. initialize registers on
 * the bus and takes the session provider, onViewCreate attaches a view and pushes the full state,
 * and cleanup unregisters. Share events trigger a full refresh; recording, chat and meeting-end
 * events update only their part. Every event handler checks that a view is attached first.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatingPresenterImpl.class);
    private MeetFloatingView view;
    private MxSessionProvider sessionProvider;

    @Override
    public void initialize(Void args) {
        //register event bus
        MxMeetBusProvider.register(this);

        // Taken once at initialize; if it is null, updateBriefView does nothing for the
        // presenter's whole life.
        sessionProvider = LiveMeetManager.getInst().getSessionProvider();
    }

    @Override
    public void cleanup() {
        //unregister event bus
        MxMeetBusProvider.unregister(this);
    }

    /**
     * Each attach immediately pushes the current state, so a re-created view is never blank.
     */
    @Override
    public void onViewCreate(MeetFloatingView view) {
        this.view = view;

        updateBriefView();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        int eId = event.getId();
        switch (eId) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated: // recording state changed
                if (view != null) {
                    view.setRecordingState((RecordingProvider.RecordingStatus) event.getTag());
                }
                break;

        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        int eId = event.getId();
        switch (eId) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated: // unread chat count changed
                if (view != null) {
                    view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
                break;

        }
    }

    /**
     * Any change to a page, file share or screen share triggers the full refresh.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        int eId = event.getId();
        switch (eId) {
            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped:
                updateBriefView();
                break;

        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        int eId = event.getId();
        switch (eId) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded: // meet ended
                if (view != null) {
                    view.onMeetEnd();
                }
                break;

        }
    }

    private void updateBriefView() {
        if (sessionProvider == null) {
            logger.warn("updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }

        if (view == null) {
            logger.warn("updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> rosters = LiveMeetManager.getInst().getAllParticipants();
        // Exactly two participants means a 1-on-1 meeting, and the view shows the other person's
        // avatar; otherwise, or when no peer is found, it shows the meeting ID.
        if (rosters != null && rosters.size() == 2) {
            SessionRoster peer = null;
            for (Participant p : rosters) {
                if (!p.isMyself()) {
                    peer = (SessionRoster) p;
                    break;
                }
            }

            if (peer != null) {
                view.showPeerAvatar(peer);
            } else {
                // The session id is shown only when the invite-participants flag is set; otherwise
                // null is sent, and the view keeps its topic as it was.
                view.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? sessionProvider.getSessionId() : null);
            }
        } else {
            view.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? sessionProvider.getSessionId() : null);
        }

        // Runs after the avatar or ID step, so sharing content replaces it. The person sharing
        // sees a message, while a viewer sees the shared page or screen itself.
        if (sessionProvider.isPresenter()) {
            if (sessionProvider.isScreenSharing()) {
                if (view != null) {
                    view.showSharingMessage(R.string.screen_is_sharing);
                }
            } else if (sessionProvider.isFilePresenting()) {
                if (view != null) {
                    view.showSharingMessage(R.string.page_is_sharing);
                }
            }
        } else {
            if (sessionProvider.isScreenSharing() || sessionProvider.isFilePresenting()) {
                view.showFrameBorder(sessionProvider.isPresenter());
                BinderPage page = sessionProvider.getLiveSessionInteractor().getSharingPage();
                view.showSharingPage(page);
            }
        }

        // The badge, audio icon and recording dot are refreshed on every call, whatever content
        // was chosen above.
        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());

        view.showAudioStatus((SessionRoster) sessionProvider.getMyRoster());
        view.setRecordingState(sessionProvider.getRecordingProvider().getRecordingStatus());
    }

}
